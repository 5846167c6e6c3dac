/*
 * Runs one brand's chat screen. It reads a brand id, auth key, read-only flag and feature map from
 * its arguments, builds the message list, input view and attachment menu, and connects them to the
 * shared controller returned by SdkHolder. The lifecycle sets the order of wiring: onCreate
 * chooses the contextual menu handler, onViewCreated finds the views, onActivityCreated
 * initializes the list and the inline messages helper, onResume registers broadcast receivers and
 * brings the brand to the foreground, and onPause undoes those registrations. Gallery and camera
 * picks go through runtime permission checks and startActivityForResult, then open a caption
 * preview activity. Conversation broadcasts and host callbacks add or remove a secure form and a
 * feedback screen in a child container.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.evdedex.infra.messaging_ui.fragment.ConnectionStatusController;
import com.evdedex.infra.messaging_ui.screens.CaptionPreviewActivity;
import com.evdedex.infra.messaging_ui.uicomponents.AttachmentMenu;
import com.evdedex.infra.messaging_ui.uicomponents.ScrollDownIndicator;
import com.evdedex.infra.messaging_ui.uicomponents.list.ChatMessageListRecyclerView;
import com.evdedex.internal.CsatInfo.CsatShowState;
import com.evdedex.messaging.background.BackgroundActionsService;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The overridden methods after the lifecycle callbacks are how child screens, the connection
 * status view and timed events call back into this fragment. Most of them forward to hostListener
 * or to the controller from SdkHolder.
 */
public class ConversationFragment extends BaseFragment implements ConversationActions, PciFormCallbacks, TimedEventListener {
    /**
     * Log tag for most of this fragment's Logger calls; some calls use the tag of the helper class
     * involved instead.
     */
    public static final String TAG = "csx";
    /**
     * Storage permissions requested with request code 1 before the gallery opens. The camera path
     * builds its own local array with the same name, so this field is not used there.
     */
    static String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static {
        // Runs once when the class is loaded, before any instance exists.
        ClassLoadHook.onLoad();
    }

    /**
     * Taken from the "auth_key" argument. It is passed to moveToForeground on resume, to connect
     * in setAuthKey, and to the caption preview intent as AUTH_KEY.
     */
    protected ContactInfo auth_key;
    protected ChatMessageListRecyclerView messageListView;
    /**
     * Built lazily on the first onResume and kept across pause/resume cycles. onPause unregisters
     * its receiver, so onPause assumes onResume has already run.
     */
    protected ReceiverRegistration socketReadyReceiver;
    /**
     * Built once and reused. Later resumes only call registerActions on it, and onPause
     * unregisters it again.
     */
    protected ReceiverRegistration csatReceiver;
    protected RelativeLayout messageContainer;
    /**
     * Set in onActivityCreated to the activity when it implements UpdateListener, otherwise to a
     * no-op listener. Code that calls it must run after that point.
     */
    protected UpdateListener hostListener;
    private AttachmentMenu attachmentMenu;
    /**
     * Listens for form URL broadcasts that open the secure form child fragment. It is unregistered
     * in onPause like the other receivers.
     */
    protected ReceiverRegistration formUrlReceiver;
    private ConnectionStatusController connectionStatusController;
    protected OverlayFragment overlayFragment;
    /**
     * Starts from the "read_only" argument and can be replaced by the saved-state value in
     * onCreateView. When true, the input view is hidden.
     */
    private boolean readOnly = false;
    /**
     * Remains null when onActivityCreated returns early because the SDK is not initialized, which
     * is why onResume, onPause and onDestroyView check it first.
     */
    protected InlineMessagesController conversationHelper;
    /**
     * A null or empty map makes the code use boolean resources for contextual_menu_on_toolbar and
     * show_feedback. A non-empty map that lacks a key counts as false for that key.
     */
    protected HashMap<String, Boolean> featuresConfiguration;
    protected MessageActionHandler2 contextualMenu;
    protected EnterMessageView enterView;
    protected BrandIdProvider brandIdProvider;
    /**
     * Set only in onCreate. brandIdProvider also returns it as the site name, so brand id and
     * target id are the same string throughout this class.
     */
    protected String brandId;
    /**
     * Recorded by hideKeyboard when feedback is shown, and saved and restored through the instance
     * state bundle. sendConversationRating reads it, so a rating sent before either step uses
     * null.
     */
    protected String conversationId;

    /**
     * Packs every value into the arguments Bundle under the keys onCreate reads, so the values
     * survive fragment recreation. The feature map is stored as a Serializable HashMap and cast
     * back on read.
     */
    public static ConversationFragment newInstance(String brandId, ContactInfo authKey, HashMap<String, Boolean> featuresConfiguration, boolean readOnly)
    {
        Bundle args = new Bundle();
        args.putString("brand_id", brandId);
        args.putParcelable("auth_key", authKey);
        args.putBoolean("read_only", readOnly);
        args.putSerializable("features_configuration", featuresConfiguration);
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Reads the fragment arguments and picks the contextual menu handler
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The reads below assume the fragment was built through newInstance, because
        // getArguments() is dereferenced without a check.
        super.onCreate(savedInstanceState);
        brandId = getArguments().getString("brand_id");
        auth_key = getArguments().getParcelable("auth_key");
        readOnly = getArguments().getBoolean("read_only");
        featuresConfiguration = (HashMap<String, Boolean>) getArguments().getSerializable("features_configuration");

        // Example: {"contextual_menu_on_toolbar": true} selects SelectableMessageHandler.
        // {"other": true} is non-empty but lacks the key, so Boolean.TRUE.equals(null) is false
        // and ContextMenuMessageHandler is chosen without reading the resource. A null or empty
        // map defers to the resource flag.
        if (featuresConfiguration != null && featuresConfiguration.size() > 0) {
            if (Boolean.TRUE.equals(featuresConfiguration.get("contextual_menu_on_toolbar"))) {
                contextualMenu = new SelectableMessageHandler();
            } else {
                contextualMenu = new ContextMenuMessageHandler();
            }
        } else {
            if (getResources().getBoolean(ResourceIds.BoolRes.contextual_menu_on_toolbar)) {
                contextualMenu = new SelectableMessageHandler();
            } else {
                contextualMenu = new ContextMenuMessageHandler();
            }
        }
        Logger.debug(TAG);
        // Reads the same argument again; the value is identical to the one stored above.
        brandId = getArguments().getString("brand_id");
        // Both methods return the brandId field, so the socket receiver filter, the CSAT receiver
        // filter, BrandRegistry and the caption preview TARGET_ID all compare against the same
        // string.
        brandIdProvider = new BrandIdProvider()
        {
            @Override
            public String getBrandId()
            {
                return brandId;
            }

            @Override
            public String getSiteName()
            {
                return brandId;
            }
        };
    }

    @Override
    public final void onStart()
    {
        // The provider calls getActivity() at each use instead of capturing the activity, so the
        // handler always sees the current host while the fragment is started.
        super.onStart();
        // Set activity provider to message handler
        ActivityProvider activityProvider = new ActivityProvider()
        {
            @Override
            public Activity getActivity()
            {
                return ConversationFragment.this.getActivity();
            }
        };
        contextualMenu.setActivityProvider(activityProvider);
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        // Clears the provider set in onStart, so the handler has no way back to the activity
        // between stop and the next start.
        contextualMenu.setActivityProvider(null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        new StringBuilder("onCreateView = ").append(brandId);
        Logger.debug(TAG);
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(ResourceIds.LayoutRes.lpmessaging_ui_fragment_conversation, container, false);

        // Reads the theme values from the cache. When the map is empty, the layout's own
        // background stays in place.
        HashMap<Marker2.MarkerType, String> valsFromConfig = KeyValueCache.getInstance().values;
        if (!valsFromConfig.isEmpty()) {
            // set conversation background
            ViewStyler mv = new ViewStyler(view);
            mv.setBackground(ResourceIds.ViewId.lpui_list_enter_msg_container, valsFromConfig.get(ThemeAttributes.ThemeKey.CONVERSATION_BACKGROUND));
        }

        // onCreateView runs after onCreate, so a saved readOnly value overrides the one from the
        // arguments. conversationId is restored only from here.
        if (savedInstanceState != null)
        {
            conversationId = savedInstanceState.getString("bundle_conversation_id");
            readOnly = savedInstanceState.getBoolean("read_only");
        }

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // These lookups assume the inflated layout contains all these ids. The casts fail on any
        // other layout.
        messageContainer = (RelativeLayout) view.findViewById(ResourceIds.ViewId.lpui_list_enter_msg_container);
        attachmentMenu = (AttachmentMenu) view.findViewById(ResourceIds.ViewId.attachment_menu);
        messageListView = (ChatMessageListRecyclerView) view.findViewById(ResourceIds.ViewId.lpui_recycler_view);

        // The number of off-screen item views the RecyclerView keeps before recycling them comes
        // from an integer resource.
        int cacheSize = getResources().getInteger(ResourceIds.IntegerRes.recycler_view_cache_size);
        messageListView.setItemViewCacheSize(cacheSize);
        "onViewCreated: Set RecyclerView cache size to ".concat(String.valueOf(cacheSize));
        Logger.debug(TAG);

        enterView = (EnterMessageView) view.findViewById(ResourceIds.ViewId.lpui_enter);
        enterView.setBrandIdProvider(brandIdProvider);
        enterView.setMessageSentListener(new MessageSentListener()
        {
        });
        // GONE rather than INVISIBLE, so a read-only screen gives the input row no space at all.
        enterView.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        // The enter view controls the attachment menu as its overflow. The listener below reacts
        // to the choice made in that menu.
        enterView.setOverflowMenu(attachmentMenu);
        attachmentMenu.setListener(new AttachmentMenu.Listener()
        {
            // On API 23 and later the storage grant is checked at runtime. When it is missing, a
            // STORAGE retry event is broadcast and PERMISSIONS is requested with code 1, and the
            // gallery opens later from onRequestPermissionsResult. Below API 23 permissions are
            // granted at install, so the gallery opens at once.
            @Override
            public void onGallerySelected()
            {
                attachmentMenu.hide();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        SdkHolder.getInstance().getController().eventBroadcaster.onRetry(PermissionType.STORAGE);
                        ConversationFragment.this.requestPermissions(PERMISSIONS, 1);
                        return;
                    }
                }
                openGallery();
            }

            // The camera permission is checked and requested only when the app's manifest declares
            // it; otherwise it counts as granted. Example: CAMERA declared, write granted, camera
            // denied leads to a request for both with code 2, and the camera opens from
            // onRequestPermissionsResult.
            @Override
            public void onCameraSelected()
            {
                attachmentMenu.hide();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FragmentActivity activity = getActivity();
                    boolean cameraDeclared = hasPermission(activity, "android.permission.CAMERA");
                    int permissionWrite = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                    int permissionCamera = PackageManager.PERMISSION_GRANTED;
                    if (cameraDeclared)
                    {
                        permissionCamera = ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA");
                    }
                    if (permissionWrite != PackageManager.PERMISSION_GRANTED ||
                            permissionCamera != PackageManager.PERMISSION_GRANTED) {
                        SdkHolder.getInstance().getController().eventBroadcaster.onRetry(PermissionType.STORAGE);
                        // This local array shadows the static PERMISSIONS field. Write storage is
                        // always first, so grantResults[0] in the result handler refers to
                        // storage.
                        String[] PERMISSIONS;
                        if (cameraDeclared) {
                            PERMISSIONS = new String[] {
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    "android.permission.CAMERA" };
                        } else {
                            PERMISSIONS = new String[] {
                                    "android.permission.WRITE_EXTERNAL_STORAGE" };
                        }
                        ConversationFragment.this.requestPermissions(PERMISSIONS, 2);
                        return;
                    }
                }
                openCamera();
            }
        });

        // Used by onResume and onPause to attach and detach its receiver and callbacks.
        connectionStatusController = (ConnectionStatusController) view.findViewById(ResourceIds.ViewId.lpmessaging_ui_connection_status_view);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        Logger.debug(TAG);
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Falls back to a no-op listener, so later onUpdate calls need no instanceof checks.
        hostListener = (activity instanceof UpdateListener) ? (UpdateListener) activity
                : new UpdateListener.NoOpUpdateListener();

        boolean isInitialized = SdkManager.getInstance().isInitialized();
        "onActivityCreated isInitialized = ".concat(String.valueOf(isInitialized));
        Logger.debug(TAG);

        // When the SDK is not initialized, the fragment removes itself and returns. The list, the
        // inline helper and the scroll indicator are then never set up.
        if (!isInitialized)
        {
            // Not initialized: remove this fragment from its activity
            Logger.debug(TAG);
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        // After recreation the child manager may already hold a restored feedback fragment. The
        // host is told so its state matches what is on screen.
        if (savedInstanceState != null)
        {
            FeedbackFragment feedbackFragment = getFeedbackFragment2();
            if (feedbackFragment != null)
            {
                hostListener.onUpdate(true, feedbackFragment);
            }
        }

        ChatViewActions scrollIndicator;

        // When the indicator is disabled, a do-nothing implementation is passed so the list can
        // call it without checks.
        if (getResources().getBoolean(ResourceIds.BoolRes.scroll_down_indicator_enabled))
        {
            scrollIndicator = (ScrollDownIndicator) getView().findViewById(ResourceIds.ViewId.lpui_scroll_down_indicator);
        } else
        {
            scrollIndicator = new ChatViewActions.NullChatViewActions();
        }

        ConversationController controller = SdkHolder.getInstance().getController();
        String currentBrandId = brandIdProvider.getBrandId();
        new StringBuilder("isAttachedToWindow = ").append(messageListView.isAttachedToWindow());
        Logger.debug(ChatMessageListRecyclerView.TAG);
        // Initialize the list once it is attached to the window
        if (!messageListView.isAttachedToWindow() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            messageListView.getViewTreeObserver().addOnWindowAttachListener(
                    new ChatMessageListRecyclerView.InitOnWindowAttach(messageListView, controller, currentBrandId, scrollIndicator, contextualMenu, this));
        } else
        {
            messageListView.init(controller, currentBrandId, scrollIndicator, contextualMenu, this);
        }
        // Built here because it needs getView(), which is non-null only after onCreateView has
        // returned.
        conversationHelper = new InlineMessagesController(getActivity(), getResources(), getView(), brandIdProvider, featuresConfiguration);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Written before super so both values are in the bundle that onCreateView reads back after
        // recreation.
        outState.putString("bundle_conversation_id", conversationId);
        outState.putBoolean("read_only", readOnly);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends one connection state to the input view, the list, the host activity and any feedback
     * fragment. On connect it also marks the brand ACTIVE, with brandId as both arguments, and
     * reloads the latest conversation on the background executor. It assumes onViewCreated has set
     * enterView.
     */
    private void onConnectionChanged(boolean isConnected)
    {
        "onConnectionChanged isConnected = ".concat(String.valueOf(isConnected));
        Logger.debug(TAG);
        enterView.updateEnabledState(isConnected);
        if (messageListView != null)
        {
            messageListView.onConnectionChanged(isConnected);
        }
        if (isConnected)
        {
            SdkHolder.getInstance().getController().onResult(brandId, brandId, ChatState.ACTIVE);
            ConversationStore conversationStore = SdkHolder.getInstance().getController().conversationStore;
            BackgroundExecutor.execute(new ConversationStore.ReloadLatestConversation(conversationStore, brandId));
        }
        if (getActivity() instanceof InputStateListener) {
            ((InputStateListener) getActivity()).updateEnabledState(isConnected);
        }
        FeedbackFragment feedbackFragment = getFeedbackFragment2();
        if (feedbackFragment != null)
        {
            feedbackFragment.onConnectionChanged(isConnected);
        }
    }

    /**
     * Reports whether the app's manifest requests the permission, not whether it is granted. It
     * returns false when the package lookup fails or the manifest requests no permissions.
     * Example: a manifest listing only storage permissions makes the CAMERA query return false.
     */
    static boolean hasPermission(Context context, String permission) {
        String[] requestedPermissions = null;
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
            requestedPermissions = packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (requestedPermissions != null) {
            for (String requestedPerm : requestedPermissions) {
                if (requestedPerm.equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Code 1 opens the gallery and code 2 opens the camera, but only when every result is granted.
     * Denials and unknown codes fall through to the storage rationale check below.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                new StringBuilder("permission result = ").append(Arrays.toString(grantResults));
                Logger.debug(TAG);
                if (allGranted(grantResults))
                {
                    openGallery();
                    return;
                }
                break;
            case 2:
                if (allGranted(grantResults)) {
                    openCamera();
                    return;
                }
                break;
            default:
                break;
        }

        // Rationale is shown after a plain denial, so that case broadcasts false. A false
        // rationale together with a denied first result usually means the user chose not to be
        // asked again, so true is broadcast. Example: camera results [GRANTED, DENIED] fail
        // allGranted, but grantResults[0] is granted, so no event follows when rationale is false.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            SdkHolder.getInstance().getController().eventBroadcaster.onStateChanged(PermissionType.STORAGE, false);
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Logger.debug(TAG);
                SdkHolder.getInstance().getController().eventBroadcaster.onStateChanged(PermissionType.STORAGE, true);
            }
        }
    }

    /**
     * Returns false for an empty array, which Android delivers when a permission request is
     * interrupted. Otherwise it requires every entry to be PERMISSION_GRANTED.
     */
    private static boolean allGranted(int[] grantResults)
    {
        if (grantResults.length <= 0)
        {
            return false;
        }
        for (int i = 0; i < grantResults.length; i++)
        {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    private void openGallery()
    {
        // Picks from the shared external image store, limited to image MIME types.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        Logger.debug(TAG);
        // Passes the long background timeout resource to the controller for this brand before the
        // picker activity takes the foreground.
        SdkHolder.getInstance().getController().updateBrand(brandId, getResources().getInteger(ResourceIds.IntegerRes.background_timeout_long_ms));
        // Request code 1545 is the gallery branch of onActivityResult.
        startActivityForResult(photoPickerIntent, 1545);
    }

    /**
     * Does nothing when no activity can handle image capture. An IOException while creating the
     * file URI is printed, and the camera does not start.
     */
    public final void openCamera()
    {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePhotoIntent.resolveActivity(getActivity().getPackageManager()) != null)
        {
            try
            {
                Uri imageUri = ImageUtils.createCameraUri(getContext(), brandId);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                LpPreferences.getInstance();
                // The URI is stored under the brand key because onActivityResult reads it back
                // from preferences, not from the returned intent.
                LpPreferences.putString("pref_lp_photo", brandId, imageUri.toString());

                Logger.debug(TAG);
                SdkHolder.getInstance().getController().updateBrand(brandId, getResources().getInteger(ResourceIds.IntegerRes.background_timeout_long_ms));

                // Before Lollipop, access to the EXTRA_OUTPUT URI is granted explicitly to every
                // package that can handle the capture intent. onActivityResult revokes those
                // grants after the photo returns.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    List<ResolveInfo> resInfoList = getContext().getPackageManager()
                            .queryIntentActivities(takePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList)
                    {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getContext().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }

                "startCamera: imageUri = ".concat(String.valueOf(imageUri));
                Logger.debug(TAG);
                // Request code 1546 is the camera branch of onActivityResult.
                startActivityForResult(takePhotoIntent, 1546);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        Logger.debug(TAG);
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        "onActivityResult: resultCode = ".concat(String.valueOf(resultCode));
        Logger.debug(TAG);

        // Results other than RESULT_OK, such as a cancelled pick, match neither branch and are
        // ignored.
        if (requestCode == 1545 && resultCode == Activity.RESULT_OK)
        {
            if (imageReturnedIntent == null)
            {
                return;
            }

            // The gallery image's path gives its rotation. The boolean passed here is false for
            // gallery images and true for camera images.
            int orientation = ImageUtils.getImageRotation(ImageUtils.getImagePath(getActivity(), imageReturnedIntent.getData()), false);
            openCaptionPreview(imageReturnedIntent.getData(), orientation, false);
        } else if (requestCode == 1546 && resultCode == Activity.RESULT_OK)
        {
            LpPreferences.getInstance();
            // A null here means no URI was stored for this brand, so nothing opens and only a
            // warning is logged.
            String imageUri = LpPreferences.getString("pref_lp_photo", brandId, null);
            if (imageUri != null)
            {
                Uri imageFileUri = Uri.parse(imageUri);
                int orientation = ImageUtils.getImageRotation(ImageUtils.getImagePath(getActivity(), imageFileUri), true);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    getContext().revokeUriPermission(imageFileUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The URI is parsed again from the stored string; it is the same value as
                // imageFileUri.
                openCaptionPreview(Uri.parse(imageUri), orientation, true);
            } else
            {
                Logger.warn(TAG, "onActivityResult: image URI from preferences is null");
            }
        }
    }

    /**
     * Hands the image to the caption preview activity with brand, target, orientation, source flag
     * and auth key. TARGET_ID equals brandId because the provider returns brandId as the site
     * name. The activity starts through the host activity, so no result comes back to this
     * fragment.
     */
    private void openCaptionPreview(Uri imageUri, int orientation, boolean imageFromCamera)
    {
        Intent intent = new Intent(getContext(), CaptionPreviewActivity.class);
        intent.putExtra("BRAND_ID", brandId);
        intent.putExtra("TARGET_ID", brandIdProvider.getSiteName());
        intent.putExtra("IMAGE_URI", imageUri.toString());
        intent.putExtra("IMAGE_ORIENTATION", orientation);
        intent.putExtra("IMAGE_FROM_CAMERA", imageFromCamera);
        intent.putExtra("AUTH_KEY", auth_key);

        Logger.debug(TAG);
        // Switches to the short background timeout, while the pickers use the long one.
        SdkHolder.getInstance().getController().updateBrand(brandId, getResources().getInteger(ResourceIds.IntegerRes.background_timeout_short_ms));
        getActivity().startActivity(intent);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        Logger.debug(TAG);
        // Each receiver is built once and then reused. A socket-ready broadcast for another brand
        // is ignored. Example: BROADCAST_KEY_BRAND_ID "b2" against brandId "b1" changes nothing.
        if (socketReadyReceiver == null)
            socketReadyReceiver = new ReceiverRegistration.Builder().addAction("BROADCAST_KEY_SOCKET_READY_ACTION").build(new ReceiverRegistration.ReceiverListener()
            {
                @Override
                public void onReceive2(Context context, Intent intent)
                {
                    String targetId = intent.getStringExtra("BROADCAST_KEY_BRAND_ID");
                    if (brandId.equals(targetId))
                    {
                        boolean isConnected = intent.getBooleanExtra("BROADCAST_KEY_SOCKET_READY_EXTRA", false);
                        onConnectionChanged(isConnected);
                    }
                }
            });
        socketReadyReceiver.registerActions();

        if (csatReceiver == null)
            csatReceiver = new ReceiverRegistration.Builder().addAction("BROADCAST_UPDATE_CSAT_CONVERSATION").build(new ReceiverRegistration.ReceiverListener()
            {
                @Override
                public void onReceive2(Context context, Intent intent)
                {
                    String siteName = intent.getStringExtra("KEY_CONVERSATION_TARGET_ID");
                    "Got update on brand ".concat(String.valueOf(siteName));
                    Logger.debug(ConversationFragment.TAG);
                    // Broadcasts for other targets return here. The state is decoded as an ordinal
                    // index into DialogState.values(), and the CSAT flag defaults to NO_VALUE when
                    // the extra is absent.
                    if (!brandIdProvider.getSiteName().equals(siteName))
                    {
                        return;
                    }
                    String conversationId = intent.getStringExtra("KEY_CONVERSATION_ID");
                    DialogState state = DialogState.values()[intent.getIntExtra("KEY_CONVERSATION_STATE", -1)];
                    CsatShowState isShown = CsatShowState.fromValue(intent.getIntExtra("KEY_CONVERSATION_SHOWED_CSAT", CsatShowState.NO_VALUE.value));
                    String assignedAgent = intent.getStringExtra("KEY_CONVERSATION_ASSIGNED_AGENT");

                    handleConversationUpdate(conversationId, state, isShown, assignedAgent);
                }
            });
        else
            csatReceiver.registerActions();

        if (formUrlReceiver == null)
            formUrlReceiver = new ReceiverRegistration.Builder().addAction("BROADCAST_UPDATE_FORM_URL").build(new ReceiverRegistration.ReceiverListener() {
                @Override
                public void onReceive2(Context context, Intent intent)
                {
                    Logger.debug(ConversationFragment.TAG);
                    // Null intents and empty URLs add nothing. Otherwise a new PciFormFragment
                    // gets the url, invitation id and title, and slides into the child container
                    // on the back stack under PciFormFragment.TAG.
                    if (intent == null) {
                        return;
                    }
                    String formUrl = intent.getStringExtra("url");
                    String invitationId = intent.getStringExtra("invitation_id");
                    String formTitle = intent.getStringExtra("form_title");
                    if ((formUrl.isEmpty())) {
                        return;
                    }
                    // An existing form fragment that reports isVisible() makes this URL a no-op. One that
                    // does not report isVisible() is removed, and the stack is popped before the new form
                    // is added.
                    PciFormFragment secureFormFragment = getSecuredFormFragment();
                    if ((secureFormFragment != null && secureFormFragment.isVisible())) {
                        return;
                    }
                    if ((secureFormFragment != null) && (!secureFormFragment.isVisible())) {

                        FragmentTransaction navigator = getChildFragmentManager().beginTransaction();
                        navigator.remove(secureFormFragment);
                        navigator.commit();
                        // Runs the removal now, so the findFragmentByTag lookup and the add below
                        // never see the old form.
                        getChildFragmentManager().executePendingTransactions();
                    }

                        Bundle args = new Bundle();
                        args.putString("url", formUrl);
                        args.putString("invitation_id",invitationId);
                        args.putString("form_title", formTitle);
                        PciFormFragment fragment = new PciFormFragment();
                        fragment.setArguments(args);
                        FragmentTransaction navigator = getChildFragmentManager().beginTransaction();
                        navigator.setCustomAnimations(ResourceIds.AnimRes.lpmessaging_ui_slide_in, ResourceIds.AnimRes.lpmessaging_ui_slide_out, ResourceIds.AnimRes.lpmessaging_ui_slide_in, ResourceIds.AnimRes.lpmessaging_ui_slide_out);
                        navigator.add(ResourceIds.ViewId.lpui_fragment_child_container, fragment, PciFormFragment.TAG);
                        navigator.addToBackStack(PciFormFragment.TAG);
                        navigator.commit();


                }
            });
        else
            formUrlReceiver.registerActions();

        ConnectionStatusController statusController = connectionStatusController;
        // Makes this fragment the status view's callback. The receiver is re-registered if it
        // still exists, or built for the five connection actions after onPause has cleared it.
        statusController.callback = this;
        if (statusController.receiverRegistration != null) {
            statusController.receiverRegistration.registerActions();
        } else {
            statusController.receiverRegistration = new ReceiverRegistration.Builder().addAction("BROADCAST_START_CONNECTING")
                    .addAction("BROADCAST_KEY_SOCKET_READY_ACTION").addAction("CONNECTION_DISCONNECTED")
                    .addAction("BROADCAST_CONNECTING_TO_SERVER_ERROR").addAction("BROADCAST_SOCKET_OPEN_ACTION")
                    .build(new ConnectionStatusController.ShowConnectionStatus(statusController));
        }

        // Registers the brand and its target id, then moves the brand to the foreground with the
        // stored auth key.
        BrandRegistry.getInstance().register(brandId, brandIdProvider.getSiteName());
        SdkHolder.getInstance().getController().moveToForeground(brandId, auth_key);

        // Opening the chat clears this brand's unread state: both per-brand maps lose their entry,
        // the notification is cancelled, and the brand's push notifications are cleared.
        UnreadBroadcaster notifications = UnreadBroadcaster.instance;
        FragmentActivity activity = getActivity();
        Logger.debug(UnreadBroadcaster.TAG, "Clearing notification messages for brand ".concat(String.valueOf(brandId)));
        notifications.messagesByBrand.remove(brandId);
        notifications.countsByBrand.remove(brandId);
        UnreadBroadcaster.cancelNotification(activity);
        PushNotificationUtils.clear(activity, brandId);

        // Applies the stored connection state now, so the screen reflects it without waiting for a
        // broadcast.
        boolean isConnected = SdkHolder.getInstance().getController().brandStore.isConnected(brandId);
        onConnectionChanged(isConnected);

        BrandConnection brand = SdkHolder.getInstance().getController().brandStore.getBrand(brandId);
        // A missing brand counts as socket not ready, and the value only affects how the
        // disconnected state is shown.
        boolean isSocketConnected = (brand != null) && brand.isSocketReady();
        if (isConnected) {
            connectionStatusController.showConnected();
        } else {
            connectionStatusController.showDisconnected(isSocketConnected);
        }
        if (conversationHelper != null) {
            conversationHelper.startListening(brandId);
        }

        // Restores the list position that onPause saved when the user was not at the bottom.
        if (messageListView != null && messageListView.adapter != null) {
            PositionTracker tracker = messageListView.adapter.positionTracker;
            tracker.restorePosition(tracker.savedPosition);
        }
    }

    @Override
    public final void setAuthKey()
    {
        // Connects the brand with the auth key from the arguments.
        SdkHolder.getInstance().getController().connect(brandId, auth_key);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        Logger.debug(TAG);
        // Removes the brand id, then removes the site name from targetIds directly. Empty or
        // already absent target ids are skipped, so a repeated pause does not fail here.
        BrandRegistry.getInstance().unregister(brandIdProvider.getBrandId());
        BrandRegistry registry = BrandRegistry.getInstance();
        String targetId = brandIdProvider.getSiteName();
        Logger.debug(BrandRegistry.TAG, "unregister with target ".concat(String.valueOf(targetId)));
        if (!TextUtils.isEmpty(targetId) && registry.targetIds.contains(targetId)) {
            registry.targetIds.remove(targetId);
        }
        SdkHolder.getInstance().getController().updateBrand(brandId, getResources().getInteger(ResourceIds.IntegerRes.background_timeout_short_ms));
        // These unregister calls assume onResume built the receivers, which the fragment lifecycle
        // guarantees before any onPause.
        socketReadyReceiver.receiver.unregister();
        csatReceiver.receiver.unregister();

        ConnectionStatusController statusController = connectionStatusController;
        statusController.callback = null;
        if (statusController.receiverRegistration != null) {
            statusController.receiverRegistration.receiver.unregister();
            // Nulling the registration makes the next onResume build a fresh one. Removing the two
            // runnables stops queued status changes from firing after pause.
            statusController.receiverRegistration = null;
            statusController.removeCallbacks(statusController.pendingStatusRunnable);
            statusController.removeCallbacks(statusController.pendingHideRunnable);
        }
        formUrlReceiver.receiver.unregister();

        if (conversationHelper != null) {
            conversationHelper.stopListening();
        }

        if (messageListView != null && messageListView.adapter != null) {
            PositionTracker tracker = messageListView.adapter.positionTracker;
            // The position is saved only when the last item is off screen. Example: with 20 items,
            // index 19 not visible leads to savePosition. When the user is at the bottom, nothing
            // new is saved.
            if (!tracker.isPositionShown(tracker.items.size() - 1)) {
                tracker.savePosition();
            }
            if (tracker.timer.isRunning()) {
                tracker.timer.cancel();
            }
        }
    }

    /**
     * CLOSE dismisses any visible secure form. It then shows feedback when CSAT has NOT_SHOWN, or
     * hides feedback for any other CSAT value. OPEN hides feedback, and other states do nothing.
     */
    protected final void handleConversationUpdate(final String conversationId, DialogState state, CsatShowState isShowedCSAT, String agentId)
    {
        switch (state)
        {
            case CLOSE:
                "handle Conversation Update - conversation is closed isShowedCSAT = ".concat(String.valueOf(isShowedCSAT));
                Logger.debug(TAG);

                PciFormFragment fragment = getSecuredFormFragment();
                "hideSecuredFormFragment, fragment = ".concat(String.valueOf(fragment));
                Logger.debug(TAG);
                if ((fragment != null) && (fragment.isVisible())) {
                    fragment.dismissForm();
                }

                if (isShowedCSAT == CsatShowState.NOT_SHOWN)
                {
                    Logger.debug(TAG, "Conversation is closed.");

                    // A non-empty map without show_feedback set to TRUE stops here. Otherwise the
                    // resource is checked too. Example: {"show_feedback": true} with the resource
                    // false still returns without showing feedback.
                    if ((featuresConfiguration != null) && (featuresConfiguration.size() > 0) && (!Boolean.TRUE.equals(featuresConfiguration.get("show_feedback")))) {
                        Logger.debug(TAG, "show_feedback configuration is set to false");
                        return;
                    } else {
                        if (!SdkCore.instance.appContext.getResources().getBoolean(ResourceIds.BoolRes.show_feedback)) {
                            Logger.debug(TAG, "show_feedback configuration is set to false");
                            return;
                        }
                    }

                    ConversationController controller = SdkHolder.getInstance().getController();
                    // CSAT is marked shown before the agent lookup. An empty agentId or a null
                    // agent result therefore leaves it marked while no feedback screen appears.
                    controller.conversationStore.markCsatShown(brandId, conversationId);

                    if (!TextUtils.isEmpty(agentId))
                    {
                        controller.tokenStore.getUserByOriginatorId(agentId).setPostQueryOnUI(new Callback3.ResultCallback()
                        {
                            @Override
                            public void onResult(Object result)
                            {
                                ParticipantEntry agent = (ParticipantEntry) result;
                                if (agent != null)
                                {
                                    Logger.debug(ConversationFragment.TAG, "Agent available, showing csat screen.");
                                    // Also records conversationId, which sendConversationRating
                                    // later sends with the rating.
                                    hideKeyboard(conversationId);
                                    "Showing FeedbackFragment - agentNickname = ".concat(String.valueOf(agent.displayName));
                                    Logger.debug(ConversationFragment.TAG);

                                    // Same replacement rule as the secure form: a fragment
                                    // reporting isVisible() stops here, otherwise it is removed first.
                                    FeedbackFragment colon = getFeedbackFragment2();
                                    // Same rule as for the secure form: a visible feedback
                                    // fragment stops here, and an existing one that is not visible
                                    // is removed synchronously before the new one is added.
                                    if ((colon != null) && (colon.isVisible())) {
                                        return;
                                    }
                                    if ((colon != null) && (!colon.isVisible())) {
                                        Logger.debug(ConversationFragment.TAG);
                                        FragmentTransaction navigator = getChildFragmentManager().beginTransaction();
                                        navigator.remove(colon);
                                        navigator.commit();
                                        getChildFragmentManager().executePendingTransactions();
                                    }

                                    SdkHolder.getInstance().getController().eventBroadcaster.onDisconnect();
                                    FeedbackFragment feedbackFragment = FeedbackFragment.newInstance(agent.displayName, agent.avatarUrl, conversationId, featuresConfiguration);
                                    // The host learns about the new feedback fragment before the
                                    // transaction is committed.
                                    hostListener.onUpdate(true, feedbackFragment);

                                    FragmentTransaction navigator = getChildFragmentManager().beginTransaction();
                                    navigator.setCustomAnimations(ResourceIds.AnimRes.lpmessaging_ui_slide_in, ResourceIds.AnimRes.lpmessaging_ui_slide_out, ResourceIds.AnimRes.lpmessaging_ui_slide_in, ResourceIds.AnimRes.lpmessaging_ui_slide_out);
                                    navigator.add(ResourceIds.ViewId.lpui_fragment_child_container, feedbackFragment, FeedbackFragment.TAG);
                                    navigator.addToBackStack(FeedbackFragment.TAG);

                                    // While feedback covers the chat, the message container and
                                    // its descendants are hidden from accessibility services.
                                    // popToConversation and slideOutFragment set them back to
                                    // important.
                                    if (AccessibilityUtils.isAccessibilityTouchEnabled(getActivity()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        messageContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                                    }
                                    navigator.commit();
                                }
                            }
                        }).execute();
                    }
                }
                else
                {
                    hideFeedbackFragment();
                }
                break;
            case OPEN:
                hideFeedbackFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDestroyView()
    {
        // Hides the helper's overlay and message views before the view hierarchy is destroyed.
        // When onActivityCreated returned early, the helper is null and this is skipped.
        InlineMessagesController helper = conversationHelper;
        if (helper != null)
        {
            helper.overlayView.hide();
            helper.messagesView.hide();
        }
        Logger.debug(TAG);
        super.onDestroyView();
    }

    protected final void hideKeyboard(String conversationId)
    {
        // Stores the conversation id, so this must run before a rating is sent. It assumes
        // conversationHelper was created in onActivityCreated.
        this.conversationId = conversationId;
        conversationHelper.messagesView.hide();
        Activity activity = getActivity();
        if (activity != null)
        {
            View focusView = activity.getCurrentFocus();
            // With no focused view there is no window token to hide the keyboard from, so the
            // window's soft input mode is set to hidden instead. The string "input_method" is the
            // value of Context.INPUT_METHOD_SERVICE.
            if (focusView == null)
            {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            } else
            {
                ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Looks the fragment up by tag in the child manager and returns null when none is attached.
     */
    public final FeedbackFragment getFeedbackFragment2()
    {
        return (FeedbackFragment) getChildFragmentManager().findFragmentByTag(FeedbackFragment.TAG);
    }

    /**
     * Looks the fragment up by tag in the child manager and returns null when none is attached.
     */
    public final PciFormFragment getSecuredFormFragment()
    {
        return (PciFormFragment) getChildFragmentManager().findFragmentByTag(PciFormFragment.TAG);
    }

    private void hideFeedbackFragment()
    {
        FeedbackFragment fragment = getFeedbackFragment2();
        "CSAT_FLOW: hideFeedBackFragment, fragment = ".concat(String.valueOf(fragment));
        Logger.debug(TAG);
        // A missing feedback fragment makes this a no-op, so CLOSE and OPEN updates may call it
        // repeatedly.
        if (fragment != null)
        {
            fragment.close();
        }
    }

    @Override
    public final void sendConversationRating(int csatRate, int csatResolutionConfirmation)
    {
        ConversationController controller = SdkHolder.getInstance().getController();
        // Sends the rating to the socket URL registered for this brand, with the conversation id
        // recorded by hideKeyboard or restored from saved state.
        new CsatRateRequest(controller.brandRegistry.getSocketUrl(brandId), conversationId, csatRate, csatResolutionConfirmation).execute();
    }

    @Override
    public final void onMessageSent(String date)
    {
        // The host is updated only when a feedback fragment exists; the notice event is broadcast
        // with the date in every case.
        FeedbackFragment feedbackFragment = getFeedbackFragment2();
        if (feedbackFragment != null)
        {
            hostListener.onUpdate(feedbackFragment);
        }
        SdkHolder.getInstance().getController().eventBroadcaster.onNotice(date);
    }

    @Override
    public final void setSecureMode(String fragmentId)
    {
        // Tells the host that a secure screen is active, identified by the given fragment id.
        hostListener.onUpdate(true, fragmentId);
    }

    @Override
    public final void popToConversation()
    {
        // Tells the host the conversation is back in front before the child back stack is popped.
        // The pop is skipped when the fragment is detached.
        hostListener.onUpdate(false, (String) null);

        if (getActivity() != null) {
            getChildFragmentManager().popBackStack();
        }

        // With touch exploration on, accessibility returns to the chat and focus moves to the
        // newest message. Otherwise focus returns to the input view.
        if (AccessibilityUtils.isAccessibilityTouchEnabled(getActivity()))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                messageContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            messageListView.requestFocus();
            messageListView.focusLatestMessage();
        }
        else
        {
            enterView.requestFocus();
        }
    }

    @Override
    public final void slideOutFragment()
    {
        Logger.debug(TAG);

        // Same steps as popToConversation, except that it also broadcasts onStart and does not
        // focus the input view when accessibility is off.
        hostListener.onUpdate(false, (ChildScreen) null);

        if (getActivity() != null) {
            getChildFragmentManager().popBackStack();
        }
        new StringBuilder("CSAT_FLOW: slideOutFragment, popping back stack completed. getFeedbackFragment() = ")
                .append(getFeedbackFragment2());
        Logger.debug(TAG);

        SdkHolder.getInstance().getController().eventBroadcaster.onStart();

        if (AccessibilityUtils.isAccessibilityTouchEnabled(getActivity())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                messageContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            messageListView.requestFocus();
            messageListView.focusLatestMessage();
        }
    }

    @Override
    public final void onInterval(String overlayUrl, String imagePath, long messageRowId, long fileRowId)
    {
        // An empty overlay URL means upload the image. The upload goes through
        // BackgroundActionsService when the controller's uploadViaService is set, otherwise
        // straight to the controller's uploader. brandId is passed as both brand and target in
        // both paths.
        if (TextUtils.isEmpty(overlayUrl))
        {
            ConversationController controller = SdkHolder.getInstance().getController();
            Context context = SdkCore.instance.appContext;
            if (controller.uploadViaService)
            {
                Logger.debug(ConversationController.TAG);
                Intent intent = new Intent(context, BackgroundActionsService.class);
                intent.putExtra("extra_type", 2);
                intent.putExtra("service_extra_brand_id", brandId);
                intent.putExtra("service_extra_target_id", brandId);
                intent.putExtra("service_extra_image_uri", imagePath);
                intent.putExtra("service_extra_file_row_id", fileRowId);
                intent.putExtra("service_extra_message_row_id", messageRowId);
                context.startService(intent);
                return;
            }
            controller.uploader.upload(brandId, brandId, imagePath, messageRowId, fileRowId, new UploadErrorListener(controller));
        }
        else
        {
            // Reuses an overlay fragment found under the class's simple name, or creates one for
            // the URL. It is added to android.R.id.content through the parent fragment manager, so
            // it covers the activity's whole content area, not just this fragment.
            overlayFragment = (OverlayFragment) getFragmentManager().findFragmentByTag(OverlayFragment.class.getSimpleName());
            if (overlayFragment == null) {
                overlayFragment = OverlayFragment.newInstance(overlayUrl);
            }

            FragmentTransaction navigator = getFragmentManager().beginTransaction();
            navigator.addToBackStack(OverlayFragment.TAG);
            navigator.add(android.R.id.content, overlayFragment, OverlayFragment.TAG);
            navigator.commit();
        }
    }
}
