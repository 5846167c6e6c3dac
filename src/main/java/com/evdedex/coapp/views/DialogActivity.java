/*
 * Shows an escalation prompt for permissions the caller lacks, hosted in a single EscalationView.
 * onCreate takes a JSON string from the saved state or the launching intent, turns it into caller
 * info and hands it to escalateFor. escalateFor works out the missing permissions, picks the
 * status, message and ringing icon, and fills the view. Accept and decline go through a wrapper
 * listener that forwards to the static default listener, or to the CoApp instance when none is
 * set, and then finishes the activity. onSaveInstanceState keeps the pending JSON, so a recreated
 * activity rebuilds the same prompt.
 */
package com.evdedex.coapp.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.evdedex.coapp.CoApp;
import com.evdedex.coapp.LPCoApp;
import com.evdedex.internal.AvatarBitmaps;
import com.evdedex.internal.CallPermissions;
import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.ResultCallback;
import com.evdedex.internal.StatusBarAwareActivity;
import com.evdedex.internal.ViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity
        extends StatusBarAwareActivity
        implements ResultCallback
{
    /**
     * Shared across instances and read once in each onCreate; when it is null, CoApp.getInstance()
     * serves as the listener.
     */
    @SuppressLint( "StaticFieldLeak" )
    private static EscalationView.EscalationListener defaultListener;

    private static final String logTag = CoAppLog.tagFor( DialogActivity.class );

    /**
     * The caller info currently shown; its json is what onSaveInstanceState stores.
     */
    private ViewHelper.CallerInfo pendingEscalation;
    private EscalationView escalationView;
    private EscalationView.EscalationListener escalationListener;
    /**
     * Resource ids chosen in escalateFor and read later by onStringReady; 0 means no status or no
     * message.
     */
    private int callerFormatRes;
    private int statusRes;
    private int messageRes;

    /**
     * The permission set forwarded on accept, computed in escalateFor.
     */
    volatile String permsToAccept = "";

    public static DialogActivity getActive()
    {
        // Returns the app's tracked active activity only when it is a DialogActivity, and null
        // otherwise.
        Activity activeActivity = LPCoApp.getInstance().getActiveActivity();

        if ( null != activeActivity && activeActivity instanceof DialogActivity )
        {
            return (DialogActivity) activeActivity;
        }

        return null;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        escalationView = new EscalationView( this );
        setContentView( escalationView );

        String stringData;

        if ( null != savedInstanceState )
        {
            // Saved state takes precedence over the intent, so a recreated activity shows the
            // escalation it already had.
            stringData = savedInstanceState.getString( "data_for_dialog" );
        }
        else
        {
            Intent intent = getIntent();

            if ( null != intent )
            {
                stringData = intent.getStringExtra( "data_for_dialog" );
            }
            else
            {
                stringData = null;
            }
        }

        if ( null == stringData )
        {
            // With no data anywhere, an empty JSON object is parsed instead.
            stringData = "{}";
        }

        final EscalationView.EscalationListener l;

        // The default listener is read once here, so changing it later does not affect this
        // activity.
        EscalationView.EscalationListener listener = defaultListener;

        if ( null == listener )
        {
            l = CoApp.getInstance();
        }
        else
        {
            l = listener;
        }

        escalationListener = new EscalationView.EscalationListener()
        {
            @Override
            public final void onAcceptEscalation( String permsDontCare )
            {
                if ( null != l )
                {
                    // Forwards permsToAccept rather than the argument, which EscalationView always
                    // passes as an empty string.
                    l.onAcceptEscalation( permsToAccept );
                }

                // The activity finishes after either choice, even when there is no listener.
                finish();
            }

            @Override
            public final void onDeclineEscalation()
            {
                if ( null != l )
                {
                    l.onDeclineEscalation();
                }

                finish();
            }
        };

        try
        {
            JSONObject jsonObject = new JSONObject( stringData );

            ViewHelper.CallerInfo callerInfo = ViewHelper.parseCallerInfo( this, jsonObject );

            escalateFor( callerInfo );
        }
        catch ( JSONException e )
        {
            // Malformed JSON surfaces as an unchecked exception thrown from onCreate.
            throw new RuntimeException( e );
        }

    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        if ( null != pendingEscalation )
        {
            // Uses the same key that onCreate reads, so recreation parses this JSON again.
            outState.putString( "data_for_dialog", pendingEscalation.json.toString() );
        }

        super.onSaveInstanceState( outState );
    }

    public final void showEscalation( final ViewHelper.CallerInfo info )
    {
        if ( null != info )
        {
            // The work runs through the main looper because escalateFor touches views; a null info
            // is ignored.
            LPCoApp.runOnMainLooper(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            escalateFor( info );
                        }
                    } );
        }
    }

    @Override
    public final void onBitmapReady( Bitmap result )
    {
    }

    @Override
    public final void onStringReady( final String result )
    {
        LPCoApp.runOnMainLooper(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Both texts use result as the format argument. A message id of 0 gives an
                        // empty string, which makes setMessage hide the message view.
                        escalationView.setCaller(
                                String.format(
                                        getString( callerFormatRes ),
                                        result ) );

                        escalationView.setMessage(
                                0 != messageRes ? String.format(
                                        getString( messageRes ),
                                        result ) : "" );
                    }
                } );
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if ( null != escalationView && !EscalationView.visibleFlag )
        {
            // Ringing starts only while the static visibleFlag is false.
            escalationView.avatarView.setRinging( true, false );
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if ( null != escalationView )
        {
            // Stopping the activity stops the ringing.
            escalationView.dismissRinging();
        }
    }

    private void escalateFor( final ViewHelper.CallerInfo callerInfo )
    {
        CallPermissions.getInstance();
        // missingPerms is the caller's requested permissions with the granted ones removed, and
        // its contents decide the branch below.
        String missingPerms = CallPermissions.removeGranted( callerInfo.permissions );

        CoAppLog.logVerbose( logTag, "escalateFor: " + missingPerms );

        pendingEscalation = callerInfo;
        // The set to accept is everything already granted plus the missing ones. For example,
        // granted camera and missing screen gives a set containing both.
        permsToAccept = CallPermissions.joinSet(
                CallPermissions.CapabilitySets.union(
                        CallPermissions.getInstance().granted,
                        CallPermissions.CapabilitySets.parseSet( missingPerms ) ) );
        CoAppLog.logVerbose( logTag, "mPermsToAccept: " + permsToAccept );

        Drawable invitation = null;

        callerFormatRes = CoAppResources.string.coapp_escalation_caller;
        statusRes = 0;
        messageRes = 0;

        // The order sets priority: control, then screen, then camera. If none matches, invitation
        // stays null and the status and message resource ids stay 0.
        if ( missingPerms.contains( "control" ) )
        {
            invitation = getResources().getDrawable( CoAppResources.drawable.ic_coapp_escalation_invite_svg, null );
            statusRes = CoAppResources.string.coapp_escalation_control_status;
            messageRes = CoAppResources.string.coapp_escalation_control_message;
        }
        else if ( missingPerms.contains( "screen" ) )
        {
            invitation = getResources().getDrawable( CoAppResources.drawable.ic_coapp_escalation_invite_svg, null );
            statusRes = CoAppResources.string.coapp_escalation_screen_status;
            messageRes = CoAppResources.string.coapp_escalation_screen_message;
        }
        else if ( missingPerms.contains( "camera" ) )
        {
            invitation = getResources().getDrawable( CoAppResources.drawable.ic_video_escalation_invite_svg_ringing, null );
            statusRes = CoAppResources.string.coapp_escalation_video_status;
            messageRes = CoAppResources.string.coapp_escalation_video_message;
        }

        // Clears all three texts; caller and message are refilled by onStringReady, and status
        // right after it.
        escalationView.setContent(
                null,
                null,
                null );

        // Must follow the resource id assignments above, because onStringReady reads
        // callerFormatRes and messageRes when it runs.
        onStringReady( pendingEscalation.name );

        escalationView.setStatus( 0 != statusRes ? getString( statusRes ) : "" );
        escalationView.setImage( AvatarBitmaps.getColorBitmap() );

        // With no matching permission, the previous ringing icon is kept.
        if ( null != invitation )
        {
            escalationView.setRingingIcon( invitation );
        }

        // The wrapper listener is attached last, after the content is in place.
        escalationView.setEscalationActionListener( escalationListener );
    }
}
