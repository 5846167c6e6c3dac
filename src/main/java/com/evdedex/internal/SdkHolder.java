/*
 * Holds a process-wide singleton that owns one ConversationController. init creates the controller
 * right away, but only queues its initialization on SdkCore's task queue. Until that queued task
 * runs, getController returns a controller whose store fields are all null.
 */
package com.evdedex.internal;

import android.content.Context;

public class SdkHolder {
    protected static SdkHolder instance;
    protected ConversationController controller;

    protected SdkHolder() {
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null.
     */
    public static SdkHolder getInstance() {
        if (instance == null) {
            synchronized (SdkHolder.class) {
                if (instance == null) {
                    instance = new SdkHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent calls create at most one controller. Later calls reuse it and
     * queue another initialize with the new brandConfig. SdkCore.instance and its taskQueue must
     * exist before this is called.
     */
    public final synchronized void init(final Context context, final BrandConfig brandConfig, final InitTask initTask) {
        if (this.controller == null) {
            this.controller = new ConversationController();
        }
        final ConversationController conversationController = this.controller;
        SdkCore sdkCore = SdkCore.instance;
        InitTask controllerInitTask = new InitTask() {
            @Override
            public final Completion getCompletion() {
                return initTask.getCompletion();
            }

            @Override
            public final void init() {
                // The controller is initialized before the caller's init runs, so the caller's
                // task sees built stores. The completion is passed straight through from the
                // caller's task.
                conversationController.initialize(context, brandConfig);
                initTask.init();
            }
        };
        sdkCore.taskQueue.add(new TaskWrapper(sdkCore.new SdkInitTask(context, brandConfig, controllerInitTask)));
    }

    public final ConversationController getController() {
        return this.controller;
    }
}
