package com.prilevan.visareward.Base;

import android.app.Application;
import android.graphics.Typeface;

import com.evdedex.coapp.LPCoApp;
import com.evdedex.internal.oj;
import com.evdedex.internal.om;
import com.evdedex.internal.op;
import com.evdedex.internal.or;
import com.evdedex.internal.ou;
import com.evdedex.internal.ov;
import com.evdedex.internal.ox;
import com.evdedex.internal.oz;
import com.evdedex.internal.ps;
import com.evdedex.internal.qg;
import com.evdedex.internal.rq;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppBase extends Application {

    private static AppBase instance;
    public static AppBase getInstance() {
        if(instance == null) {
            instance = new AppBase();
        }
        return instance;
    }

    public static oj sdkState = new oj();
    public static ox dataStore = new ox();
    public static or cacheState = new or();
    public static ov networkState = new ov();
    public static op storageState = new op();
    public static om messageState = new om();
    public static oz pushState = new oz();
    public static ou eventState = new ou();
    public static String sessionToken;
    public static String sessionUser;
    public static List<ps> pendingItems = new ArrayList<ps>();
    // Idioma del dispositivo
    public static String language = "";
    // Fuentes tipograficas
    public Typeface lightTypeface;
    public Typeface lightItalicTypeface;
    public Typeface boldTypeface;
    public Typeface boldItalicTypeface;
    public Typeface extraBoldTypeface;
    public Typeface extraBoldItalicTypeface;
    public Typeface regularTypeface;
    public Typeface italicTypeface;
    public Typeface semiboldTypeface;
    public Typeface semiboldItalicTypeface;
    // Path hacia el recurso de audio
    private String soundUri = "android.resource://com.prilevan.visareward/raw/prilevan_sound";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Recibe llamadas durante el ciclo de vida de la aplicacion
        registerActivityLifecycleCallbacks(LPCoApp.shared(getApplicationContext()));

        language = Locale.getDefault().getLanguage();
        qg.a(rq.a_4);

        // Instancia los estilos de letra para la aplicacion
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
        boldItalicTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-BoldItalic.ttf");
        extraBoldTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
        extraBoldItalicTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBoldItalic.ttf");
        italicTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Italic.ttf");
        lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
        lightItalicTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-LightItalic.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        semiboldTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        semiboldItalicTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-SemiboldItalic.ttf");
    }

    public static void resetStates() {
        sdkState = new oj();
        storageState = new op();
        networkState = new ov();
        messageState = new om();
        dataStore = new ox();
    }
}
