/*
 * Builds a round button widget from an inflated layout: a container frame holding an AppCompat
 * button and an icon, with a caption below, all stacked vertically and centered. The constructors
 * read XML attributes into fields, inflate the layout, and then pass those values through
 * setupButton into applyAll. Later callers use applyAll too, and it skips every argument left at
 * its -1 or null sentinel. Click and touch listeners go to the inner button rather than to this
 * layout. The public locked flag makes applyAll and setSize log a warning and change nothing,
 * while setToggled, setColor and the toggle listener retint the inner button's background.
 */
package com.evdedex.coapp.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatButton;

import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.ColorResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

public class CoAppButton extends LinearLayout
{
    private static final String logTag = CoAppLog.tagFor( CoAppButton.class );

    // default values
    public volatile boolean locked;
    /**
     * The three size fields are instance initializers, which run after the LinearLayout
     * constructor and before initFromAttributes, so getResources() is already usable here.
     */
    public final int smallSize = getResources().getDimensionPixelSize( CoAppResources.dimen.coapp_round_button_size_small );
    public final int mediumSize = getResources().getDimensionPixelSize( CoAppResources.dimen.coapp_round_button_size_med );
    public final int largeSize = getResources().getDimensionPixelSize( CoAppResources.dimen.coapp_round_button_size_large );
    /**
     * White is also the int -1, which applyAll treats as "skip tint". With this default, no tint
     * is applied at construction and the background drawable keeps its own colors.
     */
    private int backgroundTint = Color.WHITE;
    private int captionColor = Color.WHITE;
    private int buttonSize = getResources().getDimensionPixelSize( CoAppResources.dimen.coapp_round_button_size_large );
    private int iconResId = CoAppResources.drawable.ic_coapp;
    /**
     * -1 means no explicit padding, and applyAll then derives one from the button size through
     * computePadding. iconPaddingSet records that an explicit value arrived, so that setSize will
     * not overwrite it.
     */
    private int iconPadding = -1;
    private boolean iconPaddingSet = false;
    /**
     * Used only when no XML attributes are given. With attributes it is replaced by the caption
     * attribute, which is null when absent and then leaves the inflated caption text unchanged.
     */
    private String caption = "Hello CoApp!";
    private boolean showCaption = true;
    private int backgroundShapeResId = CoAppResources.drawable.coapp_button_solid;
    /**
     * Current toggle state, flipped by the listener from setToggleClickListener and written by
     * setToggled.
     */
    public volatile boolean toggledOn = true;
    /**
     * Passed boxed into setupButton during construction, so the elevation branch of applyAll runs
     * at start-up with false.
     */
    private boolean elevated = false;
    /**
     * Alternate icon shown by swapIcon(true); iconDrawable holds the normal icon that
     * swapIcon(false) restores.
     */
    private Drawable indicatorDrawable;
    private Drawable iconDrawable;
    /**
     * Holds this layout's own padding (left, top, right, bottom), captured right after inflation.
     */
    private int[] padding = new int[4];

    /**
     * The inner views stay null until initFromAttributes inflates the layout, and the methods that
     * touch them assume construction has finished.
     */
    private AppCompatButton button;
    private ImageView iconView;
    private TextView captionView;
    private FrameLayout buttonContainer;

    public CoAppButton( Context context )
    {
        super( context );
        initFromAttributes( null );
    }

    public CoAppButton( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initFromAttributes( attrs );
    }

    @Override
    public void setOnClickListener( OnClickListener l )
    {
        // The listener goes to the inner button, so only its clicks trigger it. This replaces any
        // toggle listener installed earlier, because both share the button's single click slot.
        button.setOnClickListener( l );
    }

    public final void setToggleClickListener( final OnClickListener clickListener )
    {
        // toggle coloring first, then react via passed clickListener
        OnClickListener toggleClickListener = new OnClickListener()
        {
            @Override public final void onClick( View v )
            {
                // The state flips before the caller's listener runs, so that listener already sees
                // the new toggledOn value. setToggled then retints to backgroundTint or to the off
                // color.
                toggledOn = !toggledOn;
                CoAppButton.this.setToggled( toggledOn );

                if ( null != clickListener )
                {
                    clickListener.onClick( v );
                }
            }
        };

        button.setOnClickListener( toggleClickListener );
    }

    @Override
    public boolean callOnClick()
    {
        // callOnClick and hasOnClickListeners report on the inner button, which is where
        // setOnClickListener stored the listener.
        return button.callOnClick();
    }

    @Override
    public boolean hasOnClickListeners()
    {
        return button.hasOnClickListeners();
    }

    @Override
    public void setOnTouchListener( OnTouchListener l )
    {
        button.setOnTouchListener( l );
    }

    /**
     * Infuse the CoAppButton with the given attributes.
     *
     * @param anchorAttrs Attributes to use as base, may be null.
     */
    private void initFromAttributes( AttributeSet anchorAttrs )
    {
        if ( null != anchorAttrs )
        {
            // Attributes missing from XML fall back to the current field values, except caption,
            // which becomes null, and iconPadding, which becomes -1.
            TypedArray typedArray = getContext().obtainStyledAttributes( anchorAttrs, CoAppResources.styleable.CoAppButton, 0, 0 );

            caption = typedArray.getString( CoAppResources.styleable.CoAppButton_co_app_button_caption );

            iconResId = typedArray.getResourceId( CoAppResources.styleable.CoAppButton_co_app_button_icon, iconResId );

            backgroundTint = typedArray.getColor( CoAppResources.styleable.CoAppButton_co_app_button_backgroundTint, backgroundTint );
            captionColor = typedArray.getColor( CoAppResources.styleable.CoAppButton_co_app_button_captionColor, captionColor );
            iconPadding = typedArray.getDimensionPixelSize( CoAppResources.styleable.CoAppButton_co_app_button_iconPadding, -1 );

            int size = typedArray.getDimensionPixelSize( CoAppResources.styleable.CoAppButton_co_app_button_buttonSize, -1 );
            // -1 means the size attribute was absent, so the large default stays.
            if ( -1 != size )
            {
                buttonSize = size;
            }

            showCaption = typedArray.getBoolean( CoAppResources.styleable.CoAppButton_co_app_button_showCaption, showCaption );
            backgroundShapeResId = typedArray.getResourceId( CoAppResources.styleable.CoAppButton_co_app_button_backgroundShape, backgroundShapeResId );

            // The TypedArray must be recycled once reading is done and must not be used
            // afterwards.
            typedArray.recycle();
        }

        // inflate
        View v = inflate( getContext(), CoAppResources.layout.coapp_button, this );

        // inflate attaches the layout to this view and returns this view, so these lookups search
        // the children just added.
        button = (AppCompatButton) v.findViewById( CoAppResources.id.coapp_btn );
        iconView = (ImageView) v.findViewById( CoAppResources.id.coapp_btn_icon );
        captionView = (TextView) v.findViewById( CoAppResources.id.coapp_btn_caption );
        buttonContainer = (FrameLayout) v.findViewById( CoAppResources.id.coapp_btn_container );

        // Children of the container, and of this layout below, may draw outside their parent's
        // bounds, which lets elevation shadows show.
        buttonContainer.setClipChildren( false );
        padding = new int[] {
            getPaddingLeft(),
            getPaddingTop(),
            getPaddingRight(),
            getPaddingBottom() };

        // prepare gravity
        setGravity( Gravity.CENTER );
        setOrientation( VERTICAL );
        setClipChildren( false );

        // this will set everything according to CoApp standards
        setupButton(
            caption,
            iconResId,
            buttonSize,
            backgroundTint,
            showCaption,
            backgroundShapeResId,
            elevated );
    }

    protected FrameLayout getButtonContainer()
    {
        return buttonContainer;
    }

    @Override
    public void setBackground( Drawable background )
    {
        // The View constructor can call setBackground for a background attribute before
        // initFromAttributes has inflated the inner button. The null check turns that early call
        // into a no-op.
        if ( null == button )
        {
            return;
        }
        // The drawable replaces the inner button's background, not this layout's.
        button.setBackgroundDrawable( background );
    }

    /**
     * Setup the button with basic parameters in one call.
     *
     * @param caption             Leave null to skip setting caption.
     * @param iconResId           Leave -1 to skip setting icon.
     * @param buttonSize          Leave -1 to skip setting button size.
     * @param backgroundTint      Leave -1 to skip setting background tint.
     * @param showCaption         Leave null to skip changing visibility of caption.
     * @param backgroundShapeResId Leave -1 to skip setting background.
     * @param elevated            Leave null to skip changing the shadow; true removes it.
     */
    public final void setupButton(
        String caption,
        int iconResId,
        int buttonSize,
        int backgroundTint,
        Boolean showCaption,
        int backgroundShapeResId,
        Boolean elevated )
    {
        // -1 skips the icon; applyAll then keeps the current drawable, because it only sets a
        // non-null icon.
        Drawable icon = -1 != iconResId ? ResourcesCompat.getDrawable( getResources(), iconResId, null ) : null;

        applyAll( caption, icon, buttonSize, backgroundTint, showCaption, backgroundShapeResId, elevated, iconPadding );
    }

    public final void setupButtonWithPadding(
        String caption,
        int iconResId,
        int buttonSize,
        int backgroundTint,
        Boolean showCaption,
        Boolean elevated,
        int iconPadding )
    {
        Drawable icon = -1 != iconResId ? ResourcesCompat.getDrawable( getResources(), iconResId, null ) : null;

        // Passes -1 as the shape, so the button keeps its current background drawable.
        applyAll( caption, icon, buttonSize, backgroundTint, showCaption, -1, elevated, iconPadding );
    }

    private void applyAll( String caption, Drawable icon, int buttonSize, int backgroundTint, Boolean showCaption, int backgroundShapeResId, Boolean elevated, int iconPadding )
    {
        // When locked, nothing is applied, not even the caption color. The caption shown in the
        // warning comes from the field only until captionView exists.
        if ( locked )
        {
            CoAppLog.logWarning( logTag, String.format( "CoAppButton '%s' (caption: '%s') is locked! initGUI() is not called!", this, null == captionView ? this.caption : captionView.getText() ) );
        }
        else
        {
            // set background
            if ( -1 != backgroundShapeResId )
            {
                button.setBackgroundDrawable( ResourcesCompat.getDrawable( getResources(), backgroundShapeResId, null ) );
            }

            // set the bg color
            if ( -1 != backgroundTint )
            {
                // A single-color list, so the tint is the same in every state, such as pressed or
                // disabled.
                ColorStateList colors = ColorStateList.valueOf( backgroundTint );

                applyTint( button, colors );

                // Storing the tint lets setToggled(true) bring it back after an off state.
                this.backgroundTint = backgroundTint;
            }

            // set caption color
            int colors = captionColor;
            // The caption color always comes from the field, which only the captionColor attribute
            // sets; no setup parameter changes it.
            captionView.setTextColor( colors );

            if ( null != icon )
            {
                iconDrawable = icon;
                setDrawable( iconDrawable );
            }

            // An explicit padding sets iconPaddingSet, so later setSize calls leave it alone. With
            // -1 the padding is derived from buttonSize, and a buttonSize of -1 falls below the
            // small size, so it resolves to the small padding.
            if ( -1 != iconPadding )
            {
                iconPaddingSet = true;
            }
            else
            {
                iconPadding = computePadding( buttonSize );
            }

            // setIconPadding stores the value into the field before padding the icon equally on
            // all four sides.
            setIconPadding( iconPadding );

            if ( -1 != buttonSize )
            {
                // Only the container's width and height change here; setSize also resizes the
                // inner button.
                ViewGroup.LayoutParams lpButton = buttonContainer.getLayoutParams();

                if ( null != lpButton )
                {
                    lpButton.width = buttonSize;
                    lpButton.height = buttonSize;

                    buttonContainer.setLayoutParams( lpButton );
                }
            }

            if ( null != caption )
            {
                captionView.setText( caption );
            }

            if ( null != showCaption )
            {
                setCaptionVisible( showCaption );
            }

            if ( null != elevated )
            {
                this.elevated = elevated;

                // Elevation and state list animators exist from Lollipop on. The shadow is only
                // removed here, when elevated is true or the tint argument is 0 (fully
                // transparent); passing false does not restore a shadow removed earlier.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                {
                    if ( this.elevated || 0 == backgroundTint )
                    {
                        // remove the shadow if requested or if the background is transparent
                        button.setStateListAnimator( null );
                        button.setElevation( 0 );
                    }
                }
            }

            // Layout params changed above, so a new layout pass and a redraw are requested.
            requestLayout();
            invalidate();
        }
    }

    /**
     * Set the padding of the icon inside the bounding box of the button view, see {@link CoAppResources.styleable#CoAppButton_co_app_button_iconPadding}.
     *
     * @param padding Leave -1 to keep the current padding.
     */
    private void setIconPadding( int padding )
    {
        // -1 reapplies the stored iconPadding unchanged.
        if ( -1 != padding )
        {
            iconPadding = padding;
        }

        iconView.setPadding( iconPadding, iconPadding, iconPadding, iconPadding );
    }

    private static void applyTint( AppCompatButton button, ColorStateList colors )
    {
        // On API 21 the framework setter is called on the view directly; every other level goes
        // through ViewCompat.
        if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP )
        {
            button.setBackgroundTintList( colors );
        }
        else
        {
            ViewCompat.setBackgroundTintList( button, colors );
        }
    }

    /**
     * Maps a button size to an icon padding by comparing against the small size alone. Below it
     * gives the small padding, equal gives the medium padding, and above gives the large padding.
     * For example, with a small size of 40 px, a size of 40 yields the medium padding and 56
     * yields the large one.
     */
    private int computePadding( int buttonSize )
    {
        Resources r = getResources();

        int small = r.getDimensionPixelSize( CoAppResources.dimen.coapp_round_button_size_small );

        if ( buttonSize < small )
        {
            return r.getDimensionPixelSize( CoAppResources.dimen.coapp_round_button_padding_small );
        }

        if ( buttonSize == small )
        {
            return r.getDimensionPixelSize( CoAppResources.dimen.coapp_round_button_padding_med );
        }

        if ( buttonSize > small )
        {
            return r.getDimensionPixelSize( CoAppResources.dimen.coapp_round_button_padding_large );
        }

        return -1;
    }
    
    /**
     * Calls invalidate() and requestLayout() internally.
     *
     * @param caption New caption.
     */
    public void setCaption( String caption )
    {
        // Unlike setupButton, this ignores locked, and a null caption is passed straight to the
        // view.
        captionView.setText( caption );

        invalidate();
        requestLayout();
    }

    /**
     * Calls invalidate() and requestLayout() internally.
     *
     * @param iconResId New icon id. Leave -1 to keep the icon.
     */
    public void setIcon( int iconResId )
    {
        if ( -1 != iconResId )
        {
            // The new icon is not stored in iconDrawable, so a later swapIcon(false) brings back
            // the icon from setup.
            iconView.setImageDrawable( ResourcesCompat.getDrawable( getResources(), iconResId, null ) );
        }

        invalidate();
        requestLayout();
    }

    /**
     * Calls invalidate() and requestLayout() internally if changes were made.
     *
     * @param size New size.
     */
    public void setSize( int size )
    {
        // Follows the same lock rule as applyAll.
        if ( locked )
        {
            CoAppLog.logWarning( logTag, String.format( "CoAppButton '%s' (caption: '%s') is locked! initGUI() is not called!", this, null == captionView ? this.caption : captionView.getText() ) );
        }
        else
        {
            // Both the container and the inner button are set to size on each side.
            ViewGroup.LayoutParams lpContainer = buttonContainer.getLayoutParams();
            if ( null != lpContainer )
            {
                lpContainer.width = size;
                lpContainer.height = size;

                buttonContainer.setLayoutParams( lpContainer );
            }

            ViewGroup.LayoutParams lpButton = button.getLayoutParams();
            if ( null != lpButton )
            {
                lpButton.width = size;
                lpButton.height = size;

                button.setLayoutParams( lpButton );
            }

            if ( !iconPaddingSet )
            {
                // if the icon padding is set explicitly, do not change it!
                iconPadding = computePadding( size );
                setIconPadding( iconPadding );
            }

            invalidate();
            requestLayout();
        }
    }

    public final void setCaptionVisible( boolean visible )
    {
        // Hiding uses GONE, so the caption takes no space. Clip-to-padding follows visibility on
        // this view and on every ancestor the loop reaches.
        showCaption = visible;

        captionView.setVisibility( visible ? VISIBLE : GONE );
        captionView.setEnabled( visible );
        setClipToPadding( visible );

        // try to set up all parents clip-to-padding
        ViewGroup p = this;
        try
        {
            while ( null != p.getParent() )
            {
                // A parent that is not a ViewGroup makes this cast throw. The catch logs it and
                // ends the walk, and the invalidation below still runs.
                p = (ViewGroup) p.getParent();

                //noinspection ConstantConditions
                p.setClipToPadding( visible );
                p.requestLayout();
            }
        }
        catch ( Exception e )
        {
            CoAppLog.logNotice( logTag, e.getLocalizedMessage() );
        }

        invalidate();
        requestLayout();
    }

    /**
     * Call with -1 to skip applying!
     *
     * @param color Color to tint the button with.
     */
    public void setColor( int color )
    {
        // -1 skips the tint. The color is not stored in backgroundTint, so setToggled(true) later
        // returns to the setup tint.
        if ( -1 != color )
        {
            applyTint(
                button,
                ColorStateList.valueOf( color ) );
        }

        invalidate();
        requestLayout();
    }

    public final void setToggled( boolean on )
    {
        toggledOn = on;

        // Off uses a fixed color resource. On reuses the stored backgroundTint, which stays white
        // unless setup applied a tint.
        @ColorInt int color = on ? backgroundTint : ColorResources.getColor( getContext(), CoAppResources.color.coapp_button_toggles_off );

        applyTint( button, ColorStateList.valueOf( color ) );

        // The icon is dimmed to 70% opacity while off.
        iconView.setAlpha( on ? 1.0f : 0.7f );

        invalidate();
    }

    public void setIndicatorDrawable( Drawable indicatorDrawable )
    {
        // The drawable is only stored here and is shown on the next swapIcon(true).
        this.indicatorDrawable = indicatorDrawable;
    }

    public final void swapIcon( boolean on )
    {
        // Either drawable may be null, in which case setDrawable leaves the current icon showing.
        setDrawable( on ? indicatorDrawable : iconDrawable );
    }

    public AppCompatButton getButton()
    {
        return button;
    }

    private void setDrawable( Drawable drawable )
    {
        // A null drawable leaves the current image in place.
        if ( null != drawable )
        {
            iconView.setImageDrawable( drawable );

            // From API 21, a high elevation draws the icon above views of lower elevation in the
            // same parent.
            if ( 21 <= Build.VERSION.SDK_INT )
            {
                iconView.setElevation( 100 );
            }
        }
    }
}
