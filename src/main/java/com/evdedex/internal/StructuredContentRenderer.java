/*
 * Walks a structured-content tree as a visitor and builds Android views for it inside a container.
 * visitBubble swaps the shared container field for a freshly inflated nested layout, visits each
 * child element, adds separators (and equal weights when horizontal), then attaches the layout and
 * restores the previous container. The text, button, image and map visits each inflate one view
 * into whichever container is current, wire optional click actions through the shared action
 * handler, and append an accessibility phrase. Those phrases collect in one builder for the whole
 * lifetime of this renderer. Maps are sized and configured later, from a pre-draw listener and an
 * asynchronous map-ready callback.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.ConnectionErrorMessages;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONArray;

/**
 * Structured Content Renderer
 */
public class StructuredContentRenderer implements StructuredContentVisitor {

    public static final String TAG = "ctq";

    /**
     * Used to inflate layouts, read resources and strings, and create click handlers.
     */
    private Context context;

    /**
     * The ViewGroup new element views go into. visitBubble replaces it with the nested bubble
     * layout while children are visited, so element visits always target the innermost bubble.
     */
    private ViewGroup container;

    /**
     * Receives an element's metadata on click, before that element's click actions run.
     */
    private JsonActionHandler actionHandler;

    /**
     * Passed to every ClickAction when its handler is created.
     */
    private String sessionId;

    /**
     * Only ever appended to, so its text covers every element rendered by this instance, across
     * all bubbles.
     */
    private StringBuilder descriptionBuilder;

    /**
     * The given layout becomes the outermost container and must already exist, because nested
     * bubbles are added to it and it receives the combined description.
     */
    public StructuredContentRenderer(Context context, String sessionId, LinearLayout container, JsonActionHandler actionHandler) {
        this.container = container;
        this.context = context;
        this.actionHandler = actionHandler;
        this.sessionId = sessionId;
        descriptionBuilder = new StringBuilder();
    }

    @Override
    public final void visitBubble(final BubbleContent bubble) {
        // The vertical flag alone picks the vertical or horizontal bubble layout.
        int layout = bubble.vertical ? ResourceIds.LayoutRes.lpmessaging_ui_chat_bubble_sc_layout_vertical : ResourceIds.LayoutRes.lpmessaging_ui_chat_bubble_sc_layout_horizontal;

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the current container for layout params but not attached; it is added
        // only after its children and separators are in place.
        final LinearLayout layoutContainer = (LinearLayout) inflater.inflate(layout, container, false);
        ViewGroup previousContainer = container;
        // Children visited next land in the new layout. Nested bubbles save and restore the
        // container the same way, on the call stack.
        container = layoutContainer;
        // Each accept call dispatches back to the matching visit method on this renderer.
        for (BaseElement element : bubble.elements) {
            element.accept(this);
        }

        /** Add line separators between the elements
         *  And set weight for the views in horizontal layout direction
         */
        int i = 0;
        // addSeparator returns the separator's index if it inserted one, or the unchanged index
        // otherwise, and +1 moves to the next element. Example: [text, button]: at i=0 a separator
        // is inserted at 1, giving [text, sep, button], and i becomes 2. At i=2 nothing follows,
        // so i becomes 3 and the loop ends. The child count is re-read on each pass as it grows.
        if (bubble.vertical) {
            while (i < container.getChildCount()) {
                i = addSeparator(inflater, i, false) + 1;
            }
        } else {
            // Only element views reach this point, because each separator's index is skipped by
            // the returned index, so separators keep their own layout params.
            while (i < container.getChildCount()) {
                View viewElement = container.getChildAt(i);
                // The cast holds because children were inflated against the LinearLayout bubble.
                // Weight 1 on every element gives each an equal share of the row.
                LinearLayout.LayoutParams buttonLayout = (LinearLayout.LayoutParams) viewElement.getLayoutParams();
                buttonLayout.weight = 1;
                viewElement.setLayoutParams(buttonLayout);
                i = addSeparator(inflater, i, true) + 1;
            }
        }

        // Attached only after the layout is complete, then the outer container is restored for the
        // remaining siblings.
        previousContainer.addView(layoutContainer);
        container = previousContainer;
        // The outer container gets the combined text of every element described so far.
        container.setContentDescription(descriptionBuilder.toString());

    }

    @Override
    public final void visitText(TextElement textElement) {
        LayoutInflater inflater = LayoutInflater.from(context);
        TextView view = (TextView) inflater.inflate(ResourceIds.LayoutRes.lpmessaging_ui_chat_bubble_sc_element_text_view, container, false);
        view.setText(textElement.text);

        TextStyle style = textElement.style;

        // Maps the two style flags onto one Typeface style; when both are set, BOLD_ITALIC wins.
        int typeFace = Typeface.NORMAL;
        if (style.bold && style.italic) {
            typeFace = Typeface.BOLD_ITALIC;
        } else if (style.bold) {
            typeFace = Typeface.BOLD;
        } else if (style.italic) {
            typeFace = Typeface.ITALIC;
        }

        // Keeps the view's current font family and applies only the chosen style.
        view.setTypeface(view.getTypeface(), typeFace);

        int id = ResourceIds.DimenRes.regular_text_size;
        // small maps to regular, medium to large and large to xlarge. Any other value keeps the
        // regular size set above.
        switch (style.size) {
            case small:
                id = ResourceIds.DimenRes.regular_text_size;
                break;
            case medium:
                id = ResourceIds.DimenRes.large_text_size;
                break;
            case large:
                id = ResourceIds.DimenRes.xlarge_text_size;
                break;
            default:
        }

        // getDimension returns pixels, which is why the size is applied in COMPLEX_UNIT_PX, so it
        // is not scaled a second time.
        float textSize = context.getResources().getDimension(id);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); //font size
        view.setTextColor(style.color);    // Text color

        // The last child before this text is added; for an empty container getChildAt(-1) returns
        // null, so no padding change.
        View previousView = container.getChildAt(container.getChildCount() - 1);
        if (previousView != null && (previousView instanceof Button || previousView instanceof ImageView || previousView instanceof MapView)) {
            // A text directly after a button, image or map gets three times its top padding, for
            // example 8px becoming 24px.
            view.setPadding(view.getPaddingLeft(),
                    view.getPaddingTop() * 3,
                    view.getPaddingRight(),
                    view.getPaddingBottom());
        }

        // The resulting phrase has the form "<localized 'text' label>, <description>" plus a
        // newline.
        setAccessibleDescription(view, context.getString(ResourceIds.StringRes.lp_accessibility_sc_text), textElement.getDescription());

        container.addView(view);

    }

    @Override
    public final void visitButton(final ButtonElement element) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final Button view = (Button) inflater.inflate(ResourceIds.LayoutRes.lpmessaging_ui_chat_bubble_sc_element_button, container, false);
        view.setText(element.text);

        // A click listener is attached only when the element has an action list.
        setClickAction(element, view);

        //Accessibility
        String accessibilityDescription = element.getDescription();
        // Announced as the localized button label followed by the element's description.
        setAccessibleDescription(view, context.getString(ResourceIds.StringRes.lp_accessibility_sc_button), accessibilityDescription);

        container.addView(view);

    }

    @Override
    public final void visitImage(final ImageElement element) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ImageView view = (ImageView) inflater.inflate(ResourceIds.LayoutRes.lpmessaging_ui_chat_bubble_sc_element_image, container, false);
        // The image is requested from the element's URL into this view, with no completion
        // callback.
        ImageLoader.with(view.getContext())
                .load(element.url)
                .into(view, null);

        // As with buttons, tapping runs the element's metadata and actions, if any.
        setClickAction(element, view);

        setAccessibleDescription(view, context.getString(ResourceIds.StringRes.lp_accessibility_sc_image), element.getDescription());

        container.addView(view);
    }

    @Override
    public final void visitMap(final MapElement element) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final MapView mapView = (MapView) inflater.inflate(ResourceIds.LayoutRes.lpmessaging_ui_chat_bubble_sc_element_map, container, false);

        // When inflation does not yield a MapView, nothing is added for this element.
        if (mapView != null) {
            // Create the map with disk access permitted; if no map delegate is available,
            // show the Google Play services error message (and a resolution button when possible)
            StrictMode.ThreadPolicy originalPolicy = StrictMode.getThreadPolicy();
            // Delegate creation runs under a copy of the current thread policy with every check
            // permitted. The finally block restores the original policy even if creation throws.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(originalPolicy).permitAll().build());
            try {
                MapViewLifecycle.of(mapView).createDelegate();
                // A null delegate means no map can be shown, so an error message is built inside
                // the MapView instead. It shows the Play services status message, plus a
                // resolution button when an intent exists.
                if (MapViewLifecycle.of(mapView).delegate == null) {
                    GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                    Context mapContext = mapView.getContext();
                    int statusCode = availability.isGooglePlayServicesAvailable(mapContext);
                    String errorMessage = ConnectionErrorMessages.getErrorMessage(mapContext, statusCode);
                    String buttonText = ConnectionErrorMessages.getErrorDialogButtonMessage(mapContext, statusCode);
                    LinearLayout errorLayout = new LinearLayout(mapView.getContext());
                    errorLayout.setOrientation(LinearLayout.VERTICAL);
                    errorLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    mapView.addView(errorLayout);
                    TextView messageView = new TextView(mapView.getContext());
                    messageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    messageView.setText(errorMessage);
                    errorLayout.addView(messageView);
                    // A null intent means no resolution is offered, and only the message text is
                    // shown.
                    Intent resolutionIntent = availability.getErrorResolutionIntent(mapContext, statusCode, (String) null);
                    if (resolutionIntent != null) {
                        Button resolveButton = new Button(mapContext);
                        resolveButton.setId(android.R.id.button1);
                        resolveButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        resolveButton.setText(buttonText);
                        errorLayout.addView(resolveButton);
                        // Tapping the button starts the resolution intent through
                        // ErrorResolutionClickListener, using the map's context.
                        resolveButton.setOnClickListener(new ErrorResolutionClickListener(mapContext, resolutionIntent));
                    }
                }
            } finally {
                StrictMode.setThreadPolicy(originalPolicy);
            }


            //callback
            MapReadyCallback callback = new MapReadyCallback() {
                @SuppressWarnings("ResourceType")
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Runs only when the map becomes ready, possibly after this visit has
                    // returned; the maps library is initialized with the application context
                    // first.
                    MapsInitializer.initialize(context.getApplicationContext());

                    try {
                        // Each delegate call can throw RemoteException, which is rethrown
                        // unchecked as MapRuntimeException so it leaves the callback.
                        googleMap.delegate.reset();
                    } catch (RemoteException e) {
                        throw new MapRuntimeException(e);
                    }
                    UiSettings uiSettings = googleMap.getUiSettings();
                    try {
                        // UI settings are reset to defaults after the map itself is reset.
                        uiSettings.delegate.applyDefaults();
                    } catch (RemoteException e) {
                        throw new MapRuntimeException(e);
                    }
                    // A single marker is placed at the element's latitude and longitude, titled
                    // with the localized destination string.
                    LatLng markerLatLng = new LatLng(element.latitude, element.longitude);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position = markerLatLng;
                    Marker marker = googleMap.addMarker(markerOptions);

                    String title = mapView.getResources().getString(ResourceIds.StringRes.lp_accessibility_sc_destination);
                    try {
                        marker.delegate.setTitle(title);
                    } catch (RemoteException e) {
                        throw new MapRuntimeException(e);
                    }

                    // Zoom into the location
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(markerLatLng,
                            context.getResources().getInteger(ResourceIds.IntegerRes.structured_content_map_zoom));
                    try {
                        googleMap.delegate.moveCamera(cameraUpdate.delegate);
                    } catch (RemoteException e) {
                        throw new MapRuntimeException(e);
                    }

                    // With a null action list, no map action listener is registered.
                    final List<ClickAction> actions = element.getActions();
                    if (actions != null) {
                        GoogleMap.OnMapActionListener listener = new GoogleMap.OnMapActionListener() {
                            @Override
                            public void onAction() {
                                // On each map action, the metadata is handled first, then every
                                // action in list order, each with a newly created handler.
                                JSONArray metadata = element.getMetadata();
                                if (null != metadata) {
                                    actionHandler.handle(metadata);
                                }

                                for (ClickAction action : actions) {
                                    ClickHandler handler = action.createClickHandler(context, sessionId);
                                    handler.onClick();
                                }

                            }
                        };

                        try {
                            googleMap.delegate.setOnMapActionListener(new MapActionListenerWrapper(listener));
                        } catch (RemoteException e) {
                            throw new MapRuntimeException(e);
                        }
                    }

                    // The map's own description always ends with a newline; a null description
                    // becomes the text "null".
                    String description = element.getDescription() + "\n";
                    try {
                        googleMap.delegate.setContentDescription(description);
                    } catch (RemoteException e) {
                        throw new MapRuntimeException(e);
                    }
                }
            };

            // Hand the callback to the map delegate if it exists, otherwise queue it
            Preconditions.checkMainThread("getMapAsync() must be called on the main thread");
            // With a live delegate, the callback is passed on right away; otherwise it is stored
            // in the lifecycle helper's pendingCallbacks list.
            MapViewLifecycle lifecycleHelper = MapViewLifecycle.of(mapView);
            if (lifecycleHelper.delegate != null) {
                lifecycleHelper.getMapAsync(callback);
            } else {
                lifecycleHelper.pendingCallbacks.add(callback);
            }

            Logger.log(TAG);

            ViewTreeObserver vto = mapView.getViewTreeObserver();
            // Runs before the first draw, once width is known: height becomes two-thirds of the
            // width with integer division, so width 900 gives 600 and width 1000 gives 666.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams params = mapView.getLayoutParams();
                    new StringBuilder("onGlobalLayout: map dimensions: Height= ").append(mapView.getHeight()).append(", Width=").append(mapView.getWidth());
                    Logger.log(TAG);

                    // Set Height to be 2:3 of the width ( map measurement)
                    params.height = 2 * mapView.getWidth() / 3;

                    new StringBuilder("onGlobalLayout: map dimensions (after change): Height= ").append(mapView.getHeight()).append(", Width=").append(mapView.getWidth());
                    Logger.log(TAG);

                    mapView.setLayoutParams(params);
                    // The listener removes itself, so resizing happens only once. Returning true
                    // lets that draw proceed.
                    mapView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });

            // Announced as the localized map label followed by the element's description.
            setAccessibleDescription(mapView, context.getString(ResourceIds.StringRes.lp_accessibility_sc_map), element.getDescription());

            container.addView(mapView);
        }

    }

    /**
     * This method will set the accessibility for a view.
     * It will first set the default contentDescription which will be {name, description} to the view.
     * Afterwards, it will insert the same description to a general description string, which will be
     * the announced once the SC layout will be focused on.
     *
     * @param view                 - the view which will be announced separately
     * @param name                 - view name, will be put before the description
     * @param viewDesc             - view description, will be put after the name
     */
    private void setAccessibleDescription(View view, String name, String viewDesc) {
        // A null viewDesc still yields "name, " plus a newline. For example, name "Image" with
        // description "Logo" gives "Image, Logo" and a newline.
        String description = name + ", ";

        if (viewDesc != null) {
            description += viewDesc;
        }

        description += "\n";
        view.setContentDescription(description);
        // The phrase is added to the shared builder, so the current container, which may be a
        // nested bubble, is described by everything rendered so far.
        descriptionBuilder.append(description);
        container.setContentDescription(descriptionBuilder.toString());
    }

    /**
     * This method adds a separator between the every two elements in the SC layout
     * @param inflater - layout inflater
     * @param index - the current view index in the SC layout
     * @param horizontalDirection - a boolean to indicate direction
     * @return the current index value
     */
    private int addSeparator(LayoutInflater inflater, int index, boolean horizontalDirection) {
        // Horizontal bubbles get the vertical separator layout and vertical bubbles the horizontal
        // one, so the line runs across the layout's direction.
        int separator = horizontalDirection ? ResourceIds.LayoutRes.lpmessaging_ui_chat_bubble_sc_vertical_separator : ResourceIds.LayoutRes.lpmessaging_ui_chat_bubble_sc_horizontal_separator;
        // Looks at the view after index. A separator is inserted only when that view is a button,
        // map, image or nested LinearLayout, so two texts in a row stay unseparated.
        View previousView = container.getChildAt(index + 1);
        if (previousView != null && (previousView instanceof Button || previousView instanceof MapView || previousView instanceof ImageView || previousView instanceof LinearLayout)) {
            View viewSeparator = inflater.inflate(separator, container, false);
            // The empty description keeps the separator from adding anything to what is announced.
            viewSeparator.setContentDescription("");
            container.addView(viewSeparator, index + 1);
            // Pointing at the inserted separator lets the caller's +1 land on the following
            // element.
            index++;
        }
        return index;
    }

    /**
     * This method sets the click actions on the SC element
     * @param element - the clickable element
     * @param view - the ui element-in case it will have a click action
     */
    private void setClickAction(final ClickableElement element, View view) {
        // A null list leaves the view without a click listener.
        final List<ClickAction> actions = element.getActions();
        if (actions != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Metadata and actions are read and run on every click, with a new handler for
                    // each action.
                    JSONArray metadata = element.getMetadata();
                    if (null != metadata) {
                        actionHandler.handle(metadata);
                    }
                    for (ClickAction action : actions) {
                        ClickHandler handler = action.createClickHandler(context, sessionId);
                        handler.onClick();
                    }
                }
            });
        }
    }
}
