/*
 * Keeps one shared CoAppFrame overlay and one WidgetContainer floating button and moves them into
 * the decor view of whichever activity is passed in, or detaches them. hookFrame sets whether
 * remote control is allowed, drops the frame on excluded activities, creates it on demand with the
 * application context, and waits for the content view's next global layout before reattaching it.
 * hookWidgetButton creates the widget on demand and posts its reattachment, drag setup, RTC
 * listener registration and visibility change to the main thread. The instance comes from
 * getInstance, which creates it on the first call.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evdedex.coapp.CoApp;
import com.evdedex.coapp.CoAppFrame;
import com.evdedex.coapp.LPCoApp;
import com.evdedex.coapp.activity.ScreencastIntentActivity;
import com.evdedex.coapp.callview.CallActivity;
import com.evdedex.coapp.views.DialogActivity;
import com.evdedex.coapp.views.WidgetButton;
import com.evdedex.coapp.webrtc.CoAppRTCClient;

import java.util.ArrayList;
import java.util.List;

public class CoAppHookManager {

    private static final String TAG = CoAppLog.tagFor(CoAppHookManager.class);

    private static CoAppHookManager instance = null;

    /**
     * Matched with contains(activity.getClass()), so only the exact listed classes are excluded,
     * not their subclasses.
     */
    private List<Class<?>> frameExcludedActivities;
    private List<Class<?>> widgetExcludedActivities;

    /**
     * Null until hookFrame runs on a non-excluded activity; set back to null when an excluded one
     * is hooked.
     */
    public CoAppFrame frame;
    /**
     * Created once and never reset by this class, so the same container moves between activities.
     */
    public WidgetContainer widgetView;


    private CoAppHookManager() {
        frameExcludedActivities = new ArrayList<>();
        // Both lists hold the screencast, Dexter and dialog activities; only the widget list also
        // holds CallActivity, so the frame can appear on the call screen while the widget cannot.
        widgetExcludedActivities = new ArrayList<>();

        // frame will not show on these views ever
        frameExcludedActivities.add(ScreencastIntentActivity.class);
        frameExcludedActivities.add(DexterActivity.class);
        frameExcludedActivities.add(DialogActivity.class);

        // widget will not show on these views
        widgetExcludedActivities.add(CallActivity.class);
        widgetExcludedActivities.add(ScreencastIntentActivity.class);
        widgetExcludedActivities.add(DexterActivity.class);
        widgetExcludedActivities.add(DialogActivity.class);
    }

    public static CoAppHookManager getInstance() {
       if (instance == null) {
           instance = new CoAppHookManager();
       }
        return instance;
    }

    /**
     * Gets the stored {@link CoAppFrame}
     * @return the CoAppFrame
     * @throws Exception if no frame has been set
     */
    public final CoAppFrame getFrame() throws Exception {
        // Callers must handle the checked Exception thrown when no frame exists yet or it was
        // dropped.
        if (frame != null) {
            return frame;
        }
        else {
            throw new Exception("CoApp Frame has not been set! Is CoApp session running?");
        }
    }

    /**
     * Hooks the frameLayout to an activity or removes the reference
     *
     * @param activity the clients activity
     * @param show     true to adhere the frame to the activity false to remove it
     */
    final public void hookFrame(final Activity activity, final boolean show) {
        // Runs before any other check: for example hookFrame(excludedActivity, true) still calls
        // allowRemoteControl(false).
        CoApp.getInstance().allowRemoteControl(show && !frameExcludedActivities.contains(activity.getClass()));
        CoAppLog.logDebug(TAG, "OnToggleScreenCapture got called with show = " + String.valueOf(show));

        if (frameExcludedActivities.contains(activity.getClass())) {
            CoAppLog.logNotice(TAG, "This activity is not allowed for hooking the coapp frame");
            // Unregisters the frame's listeners before dropping it; the next non-excluded hook
            // builds a fresh frame.
            if(frame != null) {
                CoApp.getInstance().removeUserChangeListener(frame);
                CoApp.getInstance().removeTimeTickListener(frame);
                frame = null;
            }
            return;
        }

        // Built with the application context rather than the activity, then registered for user
        // changes and time ticks once per instance.
        if (frame == null) {
            frame = new CoAppFrame(LPCoApp.getInstance().getApplicationContext());
            CoApp.getInstance().addUserChangeListener(frame);
            CoApp.getInstance().addTimeTickListener(frame);
        }
        final View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        // The listener removes itself first, so each hookFrame call acts on exactly one layout
        // pass.
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public final void onGlobalLayout() {
                                contentView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                // Checked again because an excluded-activity hook may have nulled
                                // the frame between scheduling and this layout pass.
                                if (frame != null) {
                                    CoAppFrame currentFrame = frame;
                                    CoAppLog.logDebug(CoAppFrame.TAG, String.format("Hooking CoApp frame to activity %s", activity.toString()));
                                    // Children of type FrameContentView are taken out of the frame
                                    // before it is reattached.
                                    if (currentFrame.getChildCount() > 0) {
                                        for (int i = 0; i < currentFrame.getChildCount(); i++) {
                                            View child = currentFrame.getChildAt(i);
                                            if (child instanceof FrameContentView) {
                                                currentFrame.removeView(child);
                                            }
                                        }
                                    }
                                    // A view can have only one parent; adding it to a new decor
                                    // view while still attached elsewhere would throw.
                                    if (currentFrame.getParent() != null) {
                                        ((ViewGroup) currentFrame.getParent()).removeView(currentFrame);
                                    }
                                    // With show false the frame is only detached, which is how it
                                    // is hidden.
                                    if (show) {
                                        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                                        // Added at the last index and brought to front so it draws
                                        // above the activity's own content.
                                        decorView.addView(currentFrame, decorView.getChildCount());
                                        decorView.bringChildToFront(currentFrame);
                                        currentFrame.bringToFront();
                                        currentFrame.getParent().bringChildToFront(currentFrame);
                                    }
                                    // KitKat needs a translucent status bar and padded content for the frame
                                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && activity instanceof AppCompatActivity) {
                                        // The status-bar-height padding is applied on every hook
                                        // on this API level, whether show is true or false; only
                                        // the translucent status flag follows show.
                                        AppCompatActivity compatActivity = (AppCompatActivity) activity;
                                        Context appContext = compatActivity.getApplicationContext();
                                        View content = compatActivity.findViewById(android.R.id.content);
                                        if (content != null) {
                                            content.setPadding(0, (int) ViewHelper.getStatusBarHeight(appContext, compatActivity.getWindow()), 0, 0);
                                            content.setFitsSystemWindows(true);
                                        }
                                        if (show) {
                                            compatActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                        } else {
                                            compatActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                        }
                                    }
                                    currentFrame.requestLayout();
                                    currentFrame.invalidate();
                                }
                            }
                        });
    }

    /**
     * Hooks the {@link WidgetButton} to an activity or removes
     *
     * @param activity the clients current activity
     * @param show     true to adhere false to remove
     */
    final public void hookWidgetButton(final Activity activity, final boolean show) {
        // Unlike hookFrame, an excluded activity leaves the existing widget untouched; it is
        // neither hidden nor detached.
        if (widgetExcludedActivities.contains(activity.getClass())) {
            CoAppLog.logNotice(TAG, "This activity is not allowed for hooking the widget button");
            return;
        }

        // The button is registered as a user-change listener only when the container is first
        // created.
        if (widgetView == null) {
            widgetView = new WidgetContainer(LPCoApp.getInstance().getApplicationContext());
            CoApp.getInstance().addUserChangeListener(widgetView.getWidgetButton());
        }

        // The view work is posted to the main looper and runs after this method returns, so
        // callers need not be on the UI thread.
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public final void run() {
                        if (widgetView != null) {
                            WidgetContainer container = widgetView;
                            if (container.getParent() != null) {
                                ((ViewGroup) container.getParent()).removeView(container);
                            }
                            WidgetButton button = container.widgetButton;
                            // Collapsed on every hook, including when it is being hidden.
                            button.setExpanded(false);
                            if (show) {
                                ((ViewGroup) activity.getWindow().getDecorView()).addView(container);
                                container.bringToFront();
                                // dragEnabled ensures the drag listener and its orientation
                                // registration happen once per container; later activities reuse
                                // the same listener.
                                if (!container.dragEnabled) {
                                    container.dragListener = new MovableTouchListener(container.widgetButton, container);
                                    LPCoApp.getInstance().registerOrientationListener(container.dragListener);
                                    container.widgetButton.setOnTouchListener(container.dragListener);
                                    container.dragEnabled = true;
                                }
                            }
                            // When the RTC client is not initialized, registration is skipped and
                            // only happens on a later hook after initialization.
                            if (CoAppRTCClient.isInitialized()) {
                                if (show) {
                                    CoAppRTCClient.getInstance().addRTCEventListener(container.widgetButton, true);
                                } else {
                                    CoAppRTCClient.getInstance().removeRTCEventListener(container.widgetButton);
                                }
                            }
                            // Hiding leaves the container detached and GONE.
                            container.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

}
