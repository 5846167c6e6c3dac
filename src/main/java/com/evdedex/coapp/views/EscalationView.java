/*
 * Lays out an escalation prompt: a ringing avatar, caller name, status and message texts, and
 * decline and accept CoAppButtons, all inflated from one layout into this FrameLayout. Both
 * buttons stop the ringing and then notify the EscalationListener held at click time, so a
 * listener set after construction still receives clicks. The text setters hide a view whenever its
 * text is exactly the empty string. Once the first layout pass completes, adjustMargins either
 * sets the content's margins or, when the display leaves no room in either direction, resizes the
 * hosting activity's window.
 */
package com.evdedex.coapp.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdedex.internal.ColorResources;
import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.ViewHelper;

public class EscalationView extends FrameLayout
{
    public static final String logTag = CoAppLog.tagFor( EscalationView.class );

    @Deprecated
    public static Boolean visibleFlag = Boolean.FALSE;
    /**
     * Package-private so that DialogActivity can start the ringing directly.
     */
    RingingAvatarView avatarView;    private CoAppButton declineButton;
    private CoAppButton acceptButton;
    private TextView callerNameView;
    private TextView statusView;
    private TextView messageView;

    private EscalationListener escalationListener;
    private View rootView;

    public interface EscalationListener
    {
        void onDeclineEscalation();

        /**
         * Decline carries no data. Accept receives a permission string, which this view always
         * sends empty.
         */
        void onAcceptEscalation( String permissions );
    }

    public EscalationView( Context context )
    {
        super( context );
        initFromAttributes( null );
    }

    public EscalationView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initFromAttributes( attrs );
    }

    void setEscalationActionListener( EscalationListener escalationListener )
    {
        // The listener may be replaced at any time, because clicks read the field when they
        // happen.
        this.escalationListener = escalationListener;
    }

    private void initFromAttributes( AttributeSet anchorAttrs )
    {
        // Without XML attributes these texts stay null, and setContent then shows the three views
        // with no text, since only the empty string hides them.
        String caller = null;
        String msg = null;
        String status = null;

        if ( null != anchorAttrs )
        {
            TypedArray typedArray = getContext().obtainStyledAttributes( anchorAttrs, CoAppResources.styleable.EscalationView, 0, 0 );

            caller = typedArray.getString( CoAppResources.styleable.EscalationView_callerName );
            msg = typedArray.getString( CoAppResources.styleable.EscalationView_invitationMessage );
            status = typedArray.getString( CoAppResources.styleable.EscalationView_statusMessage );

            typedArray.recycle();
        }

        // inflate
        rootView = inflate( getContext(), CoAppResources.layout.coapp_escalation, this );

        avatarView = (RingingAvatarView) rootView.findViewById( CoAppResources.id.coapp_avatar_view );

        declineButton = (CoAppButton) rootView.findViewById( CoAppResources.id.declineButton );
        // The content descriptions are fixed strings, identical in every locale.
        declineButton.setContentDescription( "coapp_button_escalation_decline" );

        // CoAppButton forwards this listener to its inner button.
        declineButton.setOnClickListener(
                new OnClickListener()
                {
                    public final void onClick( View v )
                    {
                        // Ringing stops before the listener runs, so it has already stopped by the
                        // time the listener finishes the activity.
                        dismissRinging();

                        if ( null != escalationListener )
                        {
                            escalationListener.onDeclineEscalation();
                        }
                    }
                } );

        acceptButton = (CoAppButton) rootView.findViewById( CoAppResources.id.acceptButton );
        acceptButton.setContentDescription( "coapp_button_escalation_accept" );

        acceptButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public final void onClick( View v )
                    {
                        dismissRinging();

                        if ( null != escalationListener )
                        {
                            // Sends an empty permission string, which DialogActivity replaces with
                            // its computed set.
                            escalationListener.onAcceptEscalation( "" );
                        }
                    }
                } );

        callerNameView = (TextView) rootView.findViewById( CoAppResources.id.textViewCallerName );
        statusView = (TextView) rootView.findViewById( CoAppResources.id.textViewStatus );
        messageView = (TextView) rootView.findViewById( CoAppResources.id.textViewMessage );

        // Children may draw past this view's bounds and padding.
        setClipToPadding( false );
        setClipChildren( false );

        setBackground( ColorResources.getDrawable( getContext(), CoAppResources.drawable.coapp_escalation_bg ) );

        setContent(
                caller,
                status,
                msg );

        // visibly adjust the corresponding layout params
        int margin = getResources().getDimensionPixelSize( CoAppResources.dimen.fortydp );
        // Two margins from resources: the first applies in directions with room to spare, the
        // fallback elsewhere.
        int fallbackMargin = getResources().getDimensionPixelSize( CoAppResources.dimen.tendp );

        adjustMargins( margin, fallbackMargin );
    }

    public final void dismissRinging()
    {
        // Both flags false; this is the same call DialogActivity makes through onStop.
        avatarView.setRinging( false, false );
    }

    final void setContent(
            String caller,
            String status,
            String message )
    {
        // Each setter applies the empty-string hiding rule to its own view.
        setCaller( caller );
        setStatus( status );
        setMessage( message );

        invalidate();
        requestLayout();
    }

    public void setStatus( String status )
    {
        if ( null != statusView )
        {
            statusView.setText( status );
            // Only exactly "" hides the view; null shows it with no text.
            statusView.setVisibility( "".equals( status ) ? GONE : VISIBLE );
        }
    }

    public void setMessage( String message )
    {
        if ( null != messageView )
        {
            messageView.setText( message );
            messageView.setVisibility( "".equals( message ) ? GONE : VISIBLE );
        }
    }

    public void setCaller( String callerName )
    {
        if ( null != callerNameView )
        {
            callerNameView.setText( callerName );
            callerNameView.setVisibility( "".equals( callerName ) ? GONE : VISIBLE );
        }
    }

    /**
     * Sets the avatar image; null is ignored.
     *
     * @param avatar The avatar to be set.
     */
    public void setImage( Bitmap avatar )
    {
        if ( null != avatar )
        {
            avatarView.setImage( avatar );
        }
    }

    /**
     * Sets the avatar image; null is ignored.
     *
     * @param avatar The avatar to be set.
     */
    public void setImage( Drawable avatar )
    {
        if ( null != avatar )
        {
            avatarView.setImage( avatar );
        }
    }

    /**
     * Uses the given margin where the display has room for it, else the fallback margin.
     * If there is no room in either direction, the window is resized instead.
     */
    private void adjustMargins( final int margin, final int fallbackMargin )
    {
        // The listener sits on the inflated content view, but the measurement below uses this
        // whole view against the display size.
        final View l = rootView.findViewById( CoAppResources.id.coapp_escalation_view );
        l.requestLayout();

        l.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public final void onGlobalLayout()
                    {
                        // Removed first, so the margin change and requestLayout below do not
                        // trigger it again; it runs once.
                        l.getViewTreeObserver().removeOnGlobalLayoutListener( this );

                        Point p = ViewHelper.getDisplaySize();

                        int w = p.x;
                        int h = p.y;

                        // Space left after the measured view plus a margin on both sides. With a
                        // 1920 px tall display, a 1600 px tall view and 100 px margins, 1920 -
                        // (1600 + 200) = 120, so top and bottom get the full margin; a result of
                        // zero or less gets the fallback.
                        float vLeft = h - ( getMeasuredHeight() + 2 * margin );
                        float hLeft = w - ( getMeasuredWidth() + 2 * margin );

                        // signum is 1 only for a strictly positive value, so zero space counts as
                        // no room.
                        if ( Math.signum( vLeft ) >= 1.0f
                                || Math.signum( hLeft ) >= 1.0f )
                        {
                            // The content view's layout params must be margin params for this cast
                            // to succeed.
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) l.getLayoutParams();

                            int left = Math.signum( hLeft ) >= 1.0f ? margin : fallbackMargin;
                            int right = Math.signum( hLeft ) >= 1.0f ? margin : fallbackMargin;
                            int top = Math.signum( vLeft ) >= 1.0f ? margin : fallbackMargin;
                            int bottom = Math.signum( vLeft ) >= 1.0f ? margin : fallbackMargin;

                            lp.setMargins(
                                    left,
                                    top,
                                    right,
                                    bottom );

                            l.requestLayout();
                        }
                        else
                        {
                            // With no room either way, the window copies its current attributes
                            // and takes wrap width and full height in landscape, or full width and
                            // wrap height in portrait.
                            WindowManager.LayoutParams lp
                                    = new WindowManager.LayoutParams();
                            // Requires this view's context to be an Activity.
                            Activity activity = (Activity) getContext();
                            lp.copyFrom( activity.getWindow().getAttributes() );
                            lp.width
                                    = Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation
                                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                                    : ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height
                                    = Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation
                                    ? ViewGroup.LayoutParams.MATCH_PARENT
                                    : ViewGroup.LayoutParams.WRAP_CONTENT;
                            activity.getWindow().setAttributes( lp );
                        }
                    }
                } );
    }

    public void setRingingIcon( Drawable icon )
    {
        // The ringing icon is shown as the avatar view's secondary image.
        avatarView.setImageSecondary( icon );
    }
}
