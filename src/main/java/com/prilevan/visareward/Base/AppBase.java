/*
 * Holds process-wide state: a singleton handle, static state objects and session values shared by
 * all screens, the device language, and typefaces loaded once at startup. onCreate runs before any
 * activity; it registers lifecycle callbacks and a connectivity receiver and fills the typeface
 * fields, which screens read through getInstance. resetStates swaps in fresh instances for part of
 * the static state.
 */
package com.prilevan.visareward.Base;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.graphics.Typeface;

import com.evdedex.coapp.LPCoApp;
import com.evdedex.internal.AccountData;
import com.evdedex.internal.UserInfo;
import com.evdedex.internal.CreditCard3;
import com.evdedex.internal.PaymentRequest;
import com.evdedex.internal.AppConfig;
import com.evdedex.internal.TokenHolder;
import com.evdedex.internal.DataStoreState;
import com.evdedex.internal.PointsInfo;
import com.evdedex.internal.CategoryItem;
import com.evdedex.internal.AppUtils;
import com.evdedex.internal.AppUtils2;
import com.prilevan.visareward.Utils.ConnectionChangeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppBase extends Application {

    private static AppBase instance;
    /**
     * The framework builds the Application once per process, and the constructor records it so
     * getInstance can return that object.
     */
    public AppBase() {
        instance = this;
    }
    /**
     * If called before the framework has created the application, this makes a bare AppBase whose
     * onCreate never runs, so its typeface fields stay null.
     */
    public static AppBase getInstance() {
        if(instance == null) {
            instance = new AppBase();
        }
        return instance;
    }

    /**
     * Static fields live for the whole process and are shared by every screen; resetStates renews
     * only some of them.
     */
    public static AccountData sdkState = new AccountData();
    public static DataStoreState dataStore = new DataStoreState();
    public static PaymentRequest cacheState = new PaymentRequest();
    public static TokenHolder networkState = new TokenHolder();
    public static CreditCard3 storageState = new CreditCard3();
    public static UserInfo messageState = new UserInfo();
    public static PointsInfo pushState = new PointsInfo();
    public static AppConfig eventState = new AppConfig();
    /**
     * Both start as null, and resetStates leaves them as they are.
     */
    public static String sessionToken;
    public static String sessionUser;
    public static List<CategoryItem> pendingItems = new ArrayList<CategoryItem>();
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
        // Set again here so the instance is the framework-created one even if getInstance made
        // another earlier.
        instance = this;

        // Recibe llamadas durante el ciclo de vida de la aplicacion
        registerActivityLifecycleCallbacks(LPCoApp.shared(getApplicationContext()));

        // Read once at startup, for example "es" on a Spanish device; a later locale change does
        // not update it here.
        language = Locale.getDefault().getLanguage();
        AppUtils.setEnvironment(AppUtils2.buildEnvironment);
        // One receiver for the whole run, so its open-dialog guard holds between broadcasts.
        registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Instancia los estilos de letra para la aplicacion
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
        // createFromAsset throws when a font asset is missing, so each path must match a file
        // under assets/fonts or startup fails.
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

    /**
     * Replaces five static states with new objects; cacheState, pushState, eventState,
     * sessionToken, sessionUser and pendingItems keep their values and must be cleared separately
     * if needed.
     */
    public static void resetStates() {
        sdkState = new AccountData();
        storageState = new CreditCard3();
        networkState = new TokenHolder();
        messageState = new UserInfo();
        dataStore = new DataStoreState();
    }
}
