/*
 * Shows a splash video while two requests run in sequence: the app configuration, then the
 * category list. Each request shows a retry dialog on failure. The flags videoFinished,
 * configLoaded and listsLoaded are shared between the video completion listener and the
 * category-list callback. Whichever of those two runs last, with all three flags set, sends the
 * latest-version request. In production, an installed version older than the published one sets
 * forceUpdate and opens the update dialog, and openMain then leaves the splash in place; otherwise
 * MainActivity replaces it.
 */
package com.prilevan.visareward.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.VideoView;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.evdedex.internal.AppSession;
import com.evdedex.internal.PromoSlide;
import com.evdedex.internal.ResponseCallback;
import com.evdedex.internal.TaskResult;
import com.evdedex.internal.AppConfigRequest;
import com.evdedex.internal.AppConfig;
import com.evdedex.internal.LatestVersionRequest;
import com.evdedex.internal.LatestVersion;
import com.evdedex.internal.CategoryListRequest;
import com.evdedex.internal.AppPrefs;
import com.evdedex.internal.AnalyticsTracker;
import com.evdedex.internal.AppUtils;
import com.evdedex.internal.AppUtils2;
import com.evdedex.internal.ConnectionAlertDialog;

import java.util.ArrayList;

public class SplashScreenActivity extends Activity {
    int errorCount = 0; // track video errors

    Application application;
    VideoView videoView;
    /**
     * videoFinished is set by the completion listener, configLoaded by the config callback, and
     * listsLoaded only when a non-empty category list arrives; the version request needs all
     * three.
     */
    boolean videoFinished = false;
    boolean configLoaded = false;
    boolean listsLoaded = false;
    /**
     * Once true, openMain does nothing, so the splash stays open behind the update dialog.
     */
    public boolean forceUpdate = false;
    /**
     * Filled from AppBase.eventState with the Spanish or English values in loadConfig and saved to
     * AppPrefs; for any other language they stay null.
     */
    public String languageCode, title, description, note, disclaimer, brandName;
    String sdkVersion;
    /**
     * Static, so the promo slides picked for the current language are held at class level; the
     * field keeps its previous value when the language is neither es nor en.
     */
    public static ArrayList<PromoSlide> menuItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);


        application = getApplication();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        this.getWindow().setBackgroundDrawable(null);

        videoView = (VideoView) findViewById(R.id.fullscreen_content);

        // Starts the chain config → category list, because loadSettings is called only from this
        // request's success callback.
        loadConfig();

        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });

        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                videoFinished = true;

                // The version request goes out here only if the category list already arrived;
                // otherwise the category-list callback sends it once the video has finished.
                if(videoFinished && configLoaded && listsLoaded) {
                    // ver si se debe actualizar
                    new LatestVersionRequest(SplashScreenActivity.this).send(new LatestVersion(), new ResponseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            String codeVersion = "";
                            // codeVersion stays empty if the lookup fails, and compareVersions("",
                            // "1.0") then finds "" shorter than "1" and returns a negative value,
                            // which forces the update in production.
                            PackageManager manager = application.getPackageManager();
                            try {
                                PackageInfo info = manager.getPackageInfo(
                                        getPackageName(), 0);
                                codeVersion = info.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            LatestVersion latestVersion = (LatestVersion) response;

                            // The update is forced only when AppUtils2.buildEnvironment is AppConfig.Environment.PRODUCTION. Versions are
                            // compared component by component, e.g. "1.2.3" against "1.2.4",
                            // so 3 < 4 forces the update.
                            if (AppUtils2.buildEnvironment == AppConfig.Environment.PRODUCTION && compareVersions(codeVersion, latestVersion.versionName) < 0) {
                                forceUpdate = true;
                                // Closes the DialogActivity returned by getCurrent, if there is
                                // one, before opening a new one with alertForceUpdate set.
                                if (DialogActivity.getCurrent() != null) DialogActivity.finishCurrent();
                                Intent dialogIntent = new Intent(application, DialogActivity.class);
                                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Starting an activity from the application context needs
                                // FLAG_ACTIVITY_NEW_TASK; setFlags replaces the flag added on the
                                // line above.
                                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                dialogIntent.putExtra("alertForceUpdate",true);
                                application.startActivity(dialogIntent);
                            }
                            // Reached in both cases; with forceUpdate set, openMain leaves the
                            // splash open.
                            openMain();
                        }

                        @Override
                        public void onError(TaskResult e) {
                            // a failed update check is ignored
                            openMain();
                        }
                    });
                }
            }
        });

        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // Each error moves to the next video reference, AppUtils2.getVideoResIdForDensity(1), AppUtils2.getVideoResIdForDensity(2) and so on,
                // starting from AppUtils2.getVideoResIdForDensity(0) below.
                errorCount++;
                int vidRef = AppUtils2.getVideoResIdForDensity(errorCount);
                videoView.setVideoPath("android.resource://" + AppBase.getInstance().getPackageName() + "/" + String.valueOf(vidRef));

                // Returning true marks the error as handled. Once errorCount is above 5, false is
                // returned, so MediaPlayer calls the completion listener and the splash can still
                // move on without playing a video.
                return errorCount <= 5;
            }
        });

        //first video to try: 0
        int vidRef = AppUtils2.getVideoResIdForDensity(0);
        videoView.setVideoPath("android.resource://" + AppBase.getInstance().getPackageName() + "/" + String.valueOf(vidRef));
        // This is the prepared listener that is used. For AppConfig.Environment.DEV or AppConfig.Environment.QA, it seeks to the full
        // duration, so playback starts at the end of the video.
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (AppUtils2.buildEnvironment == AppConfig.Environment.DEV || AppUtils2.buildEnvironment == AppConfig.Environment.QA) {
                    videoView.seekTo(videoView.getDuration());
                }

                videoView.start();
            }
        });
    }

    /**
     * Requests the app configuration with AppBase.eventState as the request object and no progress
     * indicator. On success it copies the language-specific URLs, terms link, brand and language
     * code into fields and AppPrefs. It then stores the salt and the returned AppConfig, sets
     * configLoaded and starts loadSettings. On failure a dialog that can't be dismissed offers a
     * retry that calls loadConfig again, with no limit on attempts.
     */
    public final void loadConfig(){
        // load all webservices info and caches it
        AppBase.eventState.id = "11";
        AppConfigRequest request = new AppConfigRequest(this);
        request.showProgress = Boolean.FALSE;
        request.send(AppBase.eventState, new ResponseCallback() {
            @Override
            public void onSuccess(Object mipsConfig) {
                // Only "es" and "en" are handled; for any other language those fields and AppPrefs
                // entries are skipped, while the salt, configuration and later steps still run.
                if(AppBase.getInstance().language.equals("es")){
                    languageCode = AppBase.eventState.getLanguageCode();
                    title = AppBase.eventState.getFlightsUrlEs();
                    description = AppBase.eventState.getHotelsUrlEs();
                    note = AppBase.eventState.getConciergeUrlEs();
                    disclaimer = AppBase.eventState.getTermsUrl();
                    brandName = AppBase.eventState.getBrand();
                    menuItems = (ArrayList) AppBase.eventState.getPromoSlides().get("ES");

                    AppPrefs.setUrlFlights(application, title);
                    AppPrefs.setUrlHotels(application,description);
                    AppPrefs.setUrlConcierge(application,note);
                    AppPrefs.setUrlTerms(application,disclaimer);
                    AppPrefs.setLanguageCode(application,languageCode);
                    AppPrefs.setOneTouchChatBrandId(application, brandName);
                }else if (AppBase.getInstance().language.equals("en")) {
                    languageCode = AppBase.eventState.getLanguageCode();
                    title = AppBase.eventState.getFlightsUrlEn();
                    description = AppBase.eventState.getHotelsUrlEn();
                    note = AppBase.eventState.getConciergeUrlEn();
                    disclaimer = AppBase.eventState.getTermsUrl();
                    brandName = AppBase.eventState.getBrand();

                    AppPrefs.setUrlFlights(application, title);
                    menuItems = (ArrayList) AppBase.eventState.getPromoSlides().get("EN");
                    AppPrefs.setUrlHotels(application,description);
                    AppPrefs.setUrlConcierge(application,note);
                    AppPrefs.setUrlTerms(application,disclaimer);
                    AppPrefs.setLanguageCode(application,languageCode);
                    AppPrefs.setOneTouchChatBrandId(application, brandName);

                }
                AppPrefs.setSaltUniversal(application, AppBase.eventState.getSaltUniversal());
                // Stored before configLoaded is set, so the configuration is already in AppSession
                // whenever the version check can run.
                AppSession.getInstance().configuration = (AppConfig) mipsConfig;
                configLoaded = true;
                // Because the category list is requested only from here, listsLoaded can never be
                // true while configLoaded is false.
                loadSettings();
                AnalyticsTracker mAPPTracker = new AnalyticsTracker(SplashScreenActivity.this);
                mAPPTracker.trackScreen(SplashScreenActivity.this,"Intro");
            }

            @Override
            public void onError(TaskResult e) {
                ConnectionAlertDialog.showAlertNotCancelable(SplashScreenActivity.this,getString(R.string.text_alert_connection_1),getString(R.string.text_alert_connection_2), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadConfig();
                    }
                });
            }
        });
    }

    /**
     * Requests the category list and passes the request as its own payload. A non-empty result is
     * stored in AppBase pendingItems and sets listsLoaded. A failure shows the same retry dialog
     * as loadConfig, and its retry calls loadSettings again.
     */
    public final void loadSettings(){
        CategoryListRequest request = new CategoryListRequest(this);

        request.send(request, new ResponseCallback() {
            @Override
            public void onSuccess(Object shoppingCategoryList) {
                AppBase.getInstance().pendingItems = AppUtils.castToList(shoppingCategoryList);
                // An empty list brings up the retry dialog and waits for its retry; listsLoaded
                // stays unset.
                if(AppBase.getInstance().pendingItems.size() == 0){
                    ConnectionAlertDialog.showAlertNotCancelable(SplashScreenActivity.this,getString(R.string.text_alert_connection_1),getString(R.string.text_alert_connection_2), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadSettings();
                        }
                    });
                    return;
                }
                listsLoaded = true;
                // If the video already finished, this callback is the last step and sends the
                // version request; otherwise the completion listener sends it later.
                if(videoFinished && configLoaded && listsLoaded) {
                    // ver si se debe actualizar
                    new LatestVersionRequest(SplashScreenActivity.this).send(new LatestVersion(), new ResponseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            String codeVersion = "";
                            PackageManager manager = application.getPackageManager();
                            try {
                                PackageInfo info = manager.getPackageInfo(
                                        getPackageName(), 0);
                                codeVersion = info.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            LatestVersion latestVersion = (LatestVersion) response;

                            // Applies the same production-only forced-update rule as the
                            // completion listener.
                            if (AppUtils2.buildEnvironment == AppConfig.Environment.PRODUCTION && compareVersions(codeVersion, latestVersion.versionName) < 0) {
                                forceUpdate = true;
                                if (DialogActivity.getCurrent() != null) DialogActivity.finishCurrent();
                                Intent dialogIntent = new Intent(application, DialogActivity.class);
                                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                dialogIntent.putExtra("alertForceUpdate",true);
                                application.startActivity(dialogIntent);
                            }
                            openMain();
                        }

                        @Override
                        public void onError(TaskResult e) {
                            // a failed update check is ignored
                            openMain();
                        }
                    });
                }
            }

            @Override
            public void onError(TaskResult e) {
                ConnectionAlertDialog.showAlertNotCancelable(SplashScreenActivity.this,getString(R.string.text_alert_connection_1),getString(R.string.text_alert_connection_2), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadSettings();
                    }
                });
            }
        });
    }

    // Compares dotted version names numerically per component, ignoring non-digit characters.
    private static int compareVersions(String a, String b) {
        // Each component loses its non-digits and leading zeros. A longer digit string then counts
        // as larger, and strings of equal length compare as text, which matches numeric order. For
        // "1.10" against "1.9", the second components "10" and "9" differ in length, giving 1. A
        // missing component becomes "", and "0" also strips to "", so "1.2" and "1.2.0" compare
        // equal. Callers use only the sign of the result.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            if (p.length() != q.length()) return p.length() - q.length();
            int c = p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }

    // Opens MainActivity once the update check has answered, unless an update is forced.
    final void openMain() {
        if(!forceUpdate) {
            Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
            SplashScreenActivity.this.startActivity(mainIntent);
            // finish removes the splash from the back stack, so Back from MainActivity does not
            // return to it.
            SplashScreenActivity.this.finish();
        }
    }
}
