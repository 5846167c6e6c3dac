/*
 * Static helpers built around the active activity of LPCoApp. Display size is read once from that
 * activity's WindowManager and cached. toScreenPoint and toRelativePoint use it to convert between
 * fractions of the display and pixels, and calculateViewBounds uses it to turn each view tagged
 * COAPP_SECURE_FIELD, found by a recursive tree walk, into normalized rectangles that
 * getViewBounds hands out. The remaining helpers stand alone: status bar height, duration
 * formatting, key mapping, debug toasts, permission and camera checks, caller-info parsing and a
 * per-key toggle.
 */
package com.evdedex.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evdedex.coapp.BuildConfig;
import com.evdedex.coapp.LPCoApp;
import com.evdedex.coapp.views.DialogActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewHelper {
    private static final String logTag = CoAppLog.tagFor(ViewHelper.class);
    /**
     * <p>Simple container for parsing permissions and caller info.</p>
     */
    public final static class CallerInfo {
        public final String permissions;
        public final String avatar;
        public final String name;
        
        public final JSONObject json;
        
        public CallerInfo(JSONObject json, String permissions, String avatar, String name) {
            this.permissions = permissions;
            this.avatar = avatar;
            this.name = name;
            // A null json is replaced by an empty JSONObject, so json is never null.
            this.json = json == null ? new JSONObject() : json;
        }
    }

    /**
     * Flat array with four floats per tagged view, in tree-walk order: left, top, right, bottom,
     * each divided by the display size. It is null until calculateViewBounds first finds a root
     * view.
     */
    private static float[] secureFieldBounds = null;
    /**
     * Per-key state for toggle; a key not yet in the map counts as false.
     */
    private static HashMap<String, Boolean> toggleStates = new HashMap<String, Boolean>();
    /**
     * Filled by the first loadDisplaySize call and reused by every later call, so the size
     * measured then is kept from that point on.
     */
    private static Point cachedDisplaySize = null;

    public static boolean isPermissionGranted(String permission) {
        // Any result other than PERMISSION_GRANTED, including denied, returns false.
        return ContextCompat.checkSelfPermission(LPCoApp.getInstance().getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Walks the tree depth first: for each child, its matching descendants are added before the
     * child itself, and the root is never checked. An exception while handling one child is logged
     * and that child is skipped, so the walk still covers the rest.
     */
    private static synchronized ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        //-- Call us recursively
        int viewCnt = root.getChildCount();
        for (int i = 0; i < viewCnt; i++) {
            try {
                View child = root.getChildAt(i);
                if (child != null) {
                    if (child instanceof ViewGroup) {
                        //-- Call us recursively!
                        views.addAll(findViewsByTag((ViewGroup) child, tag));
                    }

                    //-- Check for tag on this level
                    Object childTag = child.getTag();
                    if (childTag != null && childTag.equals(tag)) {
                        views.add(child);
                    }
                }
            } catch (Exception e) {
                CoAppLog.logWtf(logTag, "getViewsByTag yielded an Exception!");
            }
        }
        return views;
    }

    /**
     * <p>Utility method to calculate the StatusBars height. You will get the height in pixels.</p>
     *
     * @return the height of a StatusBar, in [px] or -1 if there is no active Activity.
     */
    public static float getStatusBarHeight() {
        Activity activeActivity = LPCoApp.getInstance().getActiveActivity();
        if (activeActivity != null) {
            return getStatusBarHeight(activeActivity, activeActivity.getWindow());
        }
        return -1;
    }

    public static float getStatusBarHeight(Context context, Window w) {
        // getIdentifier returns 0 when no framework resource has that name, which sends the method
        // to the fallback below.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            int result = context.getResources().getDimensionPixelSize(resourceId);
            return result;
        }

        //-- Fall back to the offset of the content view within the visible frame
        Rect rectangle = new Rect();
        w.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop =
                w.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return contentViewTop - statusBarHeight;
    }

    /**
     * <p>Format the duration in seconds to MM:SS, prefixed with the hours only if &gt;0</p>
     * @param duration
     *          The time duration in seconds.
     * @return
     *          A formatted string representation.
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(int duration) {
        // For example, 3725 gives 1 hour, 2 minutes and 5 seconds, formatted as "1:02:05" with the
        // hours unpadded. 125 gives "02:05". Zero or a negative value leaves every field at 0 and
        // gives "00:00".
        int[] time = {0, 0, 0};

        if (duration > 0) {
            time[0] = duration / 3600;
            time[1] = (duration % 3600) / 60;
            time[2] = (duration % 3600) % 60;
        }
        if (time[0] > 0) {
            return String.format("%s:%02d:%02d", time[0], time[1], time[2]);
        }
        return String.format("%02d:%02d", time[1], time[2]);
    }

    /**
     * x and y are fractions of the display size. They are scaled to pixels, shifted by the
     * window's on-screen origin and truncated. Example: on a 1080x1920 display with the window at
     * (0, 72), x 0.5 and y 0.25 give (540, 480 - 72) = (540, 408). With no active activity the
     * display size is 1x1, so the input is used as pixels.
     */
    public static Point toScreenPoint(Window w, float x, float y) {
        Point p = getDisplaySize();
        int w2 = p.x;
        int h2 = p.y;

        View view = w.getDecorView().getRootView();
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        float xx = x * w2 - loc[0];
        float yy = y * h2 - loc[1];

        CoAppLog.logVerbose(logTag,
                String.format(Locale.getDefault(), "x: %f\ty: %f\tw: %d\th: %d (tx: %d\tty: %d)", xx, yy, w2, h2, loc[0], loc[1]));
        return new Point((int) xx, (int) yy);
    }

    /**
     * Same scaling as toScreenPoint in reverse, without the window offset: (540, 480) on a
     * 1080x1920 display gives (0.5, 0.25). With no active activity the values come back unchanged
     * as floats.
     */
    public static PointF toRelativePoint(int x, int y) {
        Point p = getDisplaySize();
        int w = p.x;
        int h = p.y;
        float relX = (float) x / w;
        float relY = (float) y / h;
        CoAppLog.logVerbose(logTag,
                String.format(Locale.getDefault(), "abs: ( %d / %d )\trel: ( %f / %f )", x, y, relX, relY));
        return new PointF(relX, relY);
    }

    /**
     * Convert special html/css/js notated keycodes to the ones Android expects
     */
    public static int keyNameToKeyCode(String key) {
        // Any key not listed yields -1. The first four cases match a literal backslash followed by
        // the direction word. A null key makes the string switch throw NullPointerException.
        int keyCode = -1;
        switch (key) {
            case "\\up":
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
                break;
            case "\\down":
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            case "\\left":
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            case "\\right":
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case "\r":
                keyCode = KeyEvent.KEYCODE_ENTER;
                break;
            case "\b":
                keyCode = KeyEvent.KEYCODE_DEL;
                break;
        }
        return keyCode;
    }

    /**
     * Shows a toast in debug builds, otherwise logs to logcat
     * @param msg
     *            Message to display
     */
    public static void log(final String msg) {
        logToastIfDebug(msg);
    }

    public static void logToastIfDebug(final String msg) {
        if (BuildConfig.DEBUG) {
            // now show toast
            LPCoApp.runOnMainLooper(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LPCoApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            CoAppLog.logVerbose(logTag, msg);
        }
    }

    // Check if this device has a camera
    public static boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            CoAppLog.logInfo(logTag, "This device has a camera");
            return true;
        } else {
            // no camera on this device
            CoAppLog.logInfo(logTag, "This device has NO camera");
            return false;
        }
    }

    /**
     * Every field starts as an empty string, so a message without "user" gives an empty avatar and
     * name. A missing avatar is treated as "default", which is swapped for the
     * coapp_default_avatar_url string only if that string starts with http; otherwise it stays
     * "default". A missing name takes coapp_default_caller_name. A JSONException, such as "user"
     * not being an object, is printed, and values read before it are kept.
     */
    public static CallerInfo parseCallerInfo(Context context, JSONObject messageObject) {
        String avatarUrl = "";
        String callerName = "";
        String permissions = "";
        try {
            if (messageObject.has("permissions")) {
                permissions = messageObject.getString("permissions");
            }

            if (messageObject.has("user")) {
                JSONObject userObj = messageObject.getJSONObject("user");
                if (userObj.has("avatar")) {
                    avatarUrl = userObj.getString("avatar");
                } else {
                    avatarUrl = "default";
                }
                if ("default".equals(avatarUrl)) {
                    avatarUrl = context.getResources().getString(CoAppResources.StringResources.coapp_default_avatar_url);
                    if (!avatarUrl.isEmpty() && avatarUrl.startsWith("http")) {
                        CoAppLog.logVerbose(logTag, String.format("Overriding coapp_default_avatar_url with '%s'", avatarUrl));
                    } else {
                        avatarUrl = "default";
                    }
                }
                callerName = userObj.has("name") ? userObj.getString("name") : context.getResources().getString(CoAppResources.StringResources.coapp_default_caller_name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CallerInfo(messageObject, permissions, avatarUrl, callerName);
    }

    private static Point loadDisplaySize(WindowManager windowManager) {
        // The 640x480 default is stored before measuring. If the WindowManager is null or
        // getRealSize throws, that default is cached and returned from then on. Callers receive
        // the cached Point itself.
        if (cachedDisplaySize == null) {
            cachedDisplaySize = new Point(640, 480);
            if (windowManager != null) {
                try {
                    windowManager.getDefaultDisplay().getRealSize(cachedDisplaySize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CoAppLog.logNotice(logTag, String.format("WindowManager is null. Returning default display size '%s'", cachedDisplaySize));
            }
        }
        return cachedDisplaySize;
    }

    public static Point getDisplaySize() {
        Activity activity = LPCoApp.getInstance().getActiveActivity();
        if (activity != null) {
            return loadDisplaySize(activity.getWindowManager());
        }

        // With no active activity, a fresh 1x1 point is returned and the cache is left untouched,
        // so a later call made with an activity still measures.
        return new Point(1, 1);
    }

    /**
     * <p>Token counting toggle like we need for show/hide control</p>
     * @param key
     *            The key
     * @return the bit state
     */
    public static boolean toggle(String key) {
        // The first call for a key returns true, the next returns false, and so on alternately.
        if (!toggleStates.containsKey(key)) {
            toggleStates.put(key, false);
        }
        toggleStates.put(key, !toggleStates.get(key));
        return toggleStates.get(key);
    }

    public static boolean isDialogShowing() {
        return DialogActivity.getActive() != null;
    }

    public static float[] getViewBounds() {
        // Computed here only when nothing is stored yet; later view changes need an explicit
        // calculateViewBounds call. This can still return null if that call found no root view.
        if (secureFieldBounds == null) {
            CoAppLog.logWarning(logTag, "Recalculating view bounds! Should be called explicitly...");
            calculateViewBounds();
        }
        return secureFieldBounds;
    }

    public static void calculateViewBounds() {
        // Needs an initialized LPCoApp with an active activity and window; otherwise nothing is
        // assigned and the previous bounds stay.
        Activity activity = LPCoApp.isInitialized() ? LPCoApp.getInstance().getActiveActivity() : null;
        View rootView = (activity == null || activity.getWindow() == null) ? null : activity.getWindow().getDecorView();
        if (rootView != null && rootView instanceof ViewGroup) {
            ArrayList<View> views = findViewsByTag((ViewGroup) rootView, "COAPP_SECURE_FIELD");
            // A new array with four slots per view; with no tagged views it is empty rather than
            // null.
            secureFieldBounds = new float[views.size() * 4];

            int[] loc = new int[2];
            int w, h;
            Point displaySize = getDisplaySize();
            int windowX = displaySize.x;
            int windowY = displaySize.y;

            synchronized (secureFieldBounds) {
                int idx = 0;
                // Example: a 216x96 view at (108, 192) on a 1080x1920 display stores 0.1, 0.1,
                // 0.3, 0.15. Each value is floored at 0, and the upper limit is the display
                // dimension in pixels.
                for (View v : views) {
                    v.getLocationOnScreen(loc);
                    w = v.getWidth();
                    h = v.getHeight();

                    //-- Top left
                    secureFieldBounds[idx] = Math.max(0, Math.min((float) loc[0] / windowX, (float) windowX));
                    secureFieldBounds[idx + 1] = Math.max(0, Math.min((float) loc[1] / windowY, (float) windowY));

                    //-- Bottom right
                    secureFieldBounds[idx + 2] = Math.max(0, Math.min((float) (loc[0] + w) / windowX, (float) windowX));
                    secureFieldBounds[idx + 3] = Math.max(0, Math.min((float) (loc[1] + h) / windowY, (float) windowY));

                    idx += 4;
                }
            }
        }
    }
}
