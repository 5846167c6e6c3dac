/*
 * Loads a starting position from the private "chat" preferences. When a key is missing, that axis
 * falls back to the full display size. For a 1080 x 1920 display with nothing stored, the position
 * is (1080, 1920), the bottom-right corner. The position is built once in the constructor and is
 * not reread later.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class SavedPositionHolder extends PositionHolder {

    private SharedPreferences preferences;

    public SavedPositionHolder(Context context) {
        //init preferences
        preferences = context.getSharedPreferences("chat", Context.MODE_PRIVATE);

        // init defaults
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Each axis falls back independently, so a stored initialX can pair with a default y.
        int width = preferences.getInt("initialX", displayMetrics.widthPixels);

        // This second query reads the same default display as the first, so both fallbacks use the
        // same metrics.
        WindowManager windowManager2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics2 = new DisplayMetrics();
        windowManager2.getDefaultDisplay().getMetrics(displayMetrics2);
        int height = preferences.getInt("initialY", displayMetrics2.heightPixels);
        position = new Point(width, height);
    }

}
