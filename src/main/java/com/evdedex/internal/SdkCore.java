/*
 * Holds process-wide SDK state in one enum constant: context, main-thread handler, settings,
 * session, encryptor, network monitor and a task queue. SdkInitTask fills these fields and must
 * run before code that reads appContext, mainHandler or encryptor. It then hands control to the
 * next InitTask in the chain.
 */
package com.evdedex.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Holds the SDK's application-level state and shared services.
 */
public enum SdkCore {

    instance;
    public TaskQueue taskQueue = null;
    private final static String TAG = SdkCore.class.getSimpleName();


    public String sdkVersion;

    public Settings2 settings;
    public Session session;
    public DbEncryptor encryptor;

    public Context appContext;
    public Handler mainHandler;
    public NetworkMonitor receiver;
    public LoggosUploader loggosUploader = new LoggosUploader();

    /**
     * Runs once, when the enum constant is created, so the task queue and its executor exist
     * before SdkInitTask runs.
     */
    SdkCore() {
        if (taskQueue == null) {
            this.taskQueue = new TaskQueue();
            this.taskQueue.executor = new TaskExecutor(Executors2.defaultExecutor, taskQueue);
        }
    }

    /**
     * A simple way to run runnables on the main thread
     * @param runnable the runnable
     */
    public final void runOnMainThread(Runnable runnable){

        // Before init sets mainHandler, the runnable is dropped without notice.
        if(mainHandler != null){

            mainHandler.post(runnable);
        }
    }

    public static String getProviderPrefix() {

        return "com.evdedex.infra.provider.";
    }

    /**
     * Initializes the SDK core state and then runs the next task.
     */
    public final class SdkInitTask extends InitTask {

        private final Context context;
        private final BaseConfig params;
        private final InitTask next;

        public SdkInitTask(Context context, BaseConfig params, InitTask next) {

            this.context = context;
            this.params = params;
            this.next = next;
        }

        @Override
        public final void init() {

            Logger.trace(TAG);

            appContext = context.getApplicationContext();
            mainHandler = new Handler(Looper.getMainLooper());

            String version = null;
            if(params != null) {

                version = params.sdkVersion;
            }
            // Example: params with sdkVersion "x" stores "x" under SDK_VERSION. A later init with
            // null params or an empty version reuses the stored value, and throws
            // IllegalStateException if none was ever stored.
            if (TextUtils.isEmpty(version)) {
                sdkVersion = LpPreferences.getInstance().getString("SDK_VERSION", "", "");
                if (TextUtils.isEmpty(sdkVersion)) {
                    throw new IllegalStateException("must have a value for sdk-version!");
                }
            }else{

                sdkVersion = version;
                LpPreferences.getInstance().putString("SDK_VERSION", "", sdkVersion);
            }

            settings = new Settings2();
            session = new Session();
            // The encryptor is kept across repeated inits, so its key and IV stay the same.
            // Settings, session and the network monitor are replaced on every init.
            if (encryptor == null) {
                encryptor = new DbEncryptor();
            }
            receiver = new NetworkMonitor();

            // next must be non-null; its completion is also what getCompletion returns.
            next.init();
        }

        @Override
        public final Completion getCompletion() {

            return next.getCompletion();
        }
    }
}
