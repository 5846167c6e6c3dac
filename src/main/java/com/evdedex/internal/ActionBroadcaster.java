/*
 * Every EventListener event reaches the host through two channels: a direct call on the
 * replaceable callback, then a local broadcast that any registered receiver can pick up. Each
 * method captures its arguments in a Runnable and schedules it for the main thread. When the
 * Runnable runs, it calls the callback with the unchanged arguments. It then builds an Intent
 * whose action string names the event, attaches the arguments as extras, and sends it through the
 * LocalBroadcastManager of SdkCore.instance.appContext's application context. The callback field
 * and SdkCore.instance are the only shared state. ConversationController holds one instance and
 * feeds agent details to it through onVisitor.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Forwards each event to callback and then hands an Intent carrying the same data to LocalBroadcastManager, both on
 * the main thread.
 */
public final class ActionBroadcaster implements EventListener {
    /**
     * Each Runnable reads this field when it runs, not when the event is queued, so a listener
     * assigned in between still gets the event. It starts as an EmptyEventListener so the call has
     * a target before the host sets its own.
     */
    public EventListener callback = new EventListener.EmptyEventListener();

    /**
     * Package-private, so instances come only from this package, such as the one
     * ConversationController creates for its eventBroadcaster field.
     */
    ActionBroadcaster() {
    }

    @Override
    public final void onMessage(final ConsumerMessage conversationData) {
        // This method and onUpload post straight to mainHandler; the other methods go through
        // runOnMainThread.
        SdkCore.instance.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The callback runs before the broadcast, so host code sees each event before any
                // receiver does; if it throws, that event's Intent is never sent.
                ActionBroadcaster.this.callback.onMessage(conversationData);
                // appContext is read when the Runnable runs, so it must be set by then.
                Context context = SdkCore.instance.appContext;
                ConsumerMessage data = conversationData;
                Intent intent = new Intent("LP_ON_CONVERSATION_STARTED_INTENT_ACTION");
                // The extra is a Parcelable, so receivers read it under this key as
                // ConsumerMessage.
                intent.putExtra("LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA", data);
                // Going through getApplicationContext means every method sends through the same
                // app-wide LocalBroadcastManager, whatever kind of Context appContext holds.
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onMessageRemoved(final ConsumerMessage conversationData) {
        // Uses the same ConversationMessage extra key as onMessage; receivers tell a started
        // conversation from a resolved one by the action alone.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onMessageRemoved(conversationData);
                Context context = SdkCore.instance.appContext;
                ConsumerMessage data = conversationData;
                Intent intent = new Intent("LP_ON_CONVERSATION_RESOLVED_INTENT_ACTION");
                intent.putExtra("LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA", data);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onToggle(final boolean isConnected) {
        // The connection state travels as a boolean extra, so receivers should read it with
        // getBooleanExtra.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onToggle(isConnected);
                Context context = SdkCore.instance.appContext;
                boolean z = isConnected;
                Intent intent = new Intent("LP_ON_CONNECTION_CHANGED_INTENT_ACTION");
                intent.putExtra("LP_IS_CONNECTED_INTENT_BOOLEAN_EXTRA", z);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onEnabled(final boolean isTyping) {
        // The typing flag goes out as a boolean under its own key, and no other data is attached.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onEnabled(isTyping);
                Context context = SdkCore.instance.appContext;
                boolean z = isTyping;
                Intent intent = new Intent("LP_ON_AGENT_TYPING_INTENT_ACTION");
                intent.putExtra("LP_AGENT_IS_TYPING_INTENT_BOOLEAN_EXTRA", z);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onVisitor(final VisitorInfo visitorInfo) {
        // ConversationController.updateAgentProfile passes null here when it has no participant,
        // so receivers can get a null agent-data extra.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onVisitor(visitorInfo);
                Context context = SdkCore.instance.appContext;
                VisitorInfo info = visitorInfo;
                Intent intent = new Intent("LP_ON_AGENT_DETAILS_CHANGED_INTENT_ACTION");
                intent.putExtra("LP_AGENT_DATA_INTENT_PARCELABLE_EXTRA", info);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onDisconnect() {
        // Carries no extra; this event is delivered as the LP_ON_CSAT_LAUNCHED_INTENT_ACTION
        // broadcast.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onDisconnect();
                Context context = SdkCore.instance.appContext;
                Intent intent = new Intent("LP_ON_CSAT_LAUNCHED_INTENT_ACTION");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onStart() {
        // Carries no extra and is broadcast as LP_ON_CSAT_DISMISSED_INTENT_ACTION.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onStart();
                Context context = SdkCore.instance.appContext;
                Intent intent = new Intent("LP_ON_CSAT_DISMISSED_INTENT_ACTION");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onNotice(final String conversationId) {
        // The only CSAT event with data: the conversation id is sent as a String extra with
        // LP_ON_CSAT_SUBMITTED_INTENT_ACTION.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onNotice(conversationId);
                Context context = SdkCore.instance.appContext;
                String str2 = conversationId;
                Intent intent = new Intent("LP_ON_CSAT_SUBMITTED_INTENT_ACTION");
                intent.putExtra("LP_CONVERSATION_ID_INTENT_STRING_EXTRA", str2);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onDestroy() {
        // Carries no extra and is broadcast as LP_ON_CSAT_SKIPPED_INTENT_ACTION.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onDestroy();
                Context context = SdkCore.instance.appContext;
                Intent intent = new Intent("LP_ON_CSAT_SKIPPED_INTENT_ACTION");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onEnd() {
        // Carries no extra and is broadcast as LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onEnd();
                Context context = SdkCore.instance.appContext;
                Intent intent = new Intent("LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onClear() {
        // Carries no extra and is broadcast as LP_ON_CONVERSATION_MARKED_AS_NORMAL_INTENT_ACTION.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onClear();
                Context context = SdkCore.instance.appContext;
                Intent intent = new Intent("LP_ON_CONVERSATION_MARKED_AS_NORMAL_INTENT_ACTION");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onPaused(final boolean isOfflineHoursOn) {
        // The flag goes out as a boolean extra with LP_ON_OFFLINE_HOURS_CHANGES_INTENT_ACTION.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onPaused(isOfflineHoursOn);
                Context context = SdkCore.instance.appContext;
                boolean z = isOfflineHoursOn;
                Intent intent = new Intent("LP_ON_OFFLINE_HOURS_CHANGES_INTENT_ACTION");
                intent.putExtra("LP_IS_OFFLINE_HOURS_ON_INTENT_BOOLEAN_EXTRA", z);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onVisitorUpdated(final VisitorInfo visitorInfo) {
        // Reuses onVisitor's agent-data extra key, but with the
        // LP_ON_AGENT_AVATAR_TAPPED_INTENT_ACTION action, so receivers must switch on the action.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onVisitorUpdated(visitorInfo);
                Context context = SdkCore.instance.appContext;
                VisitorInfo info = visitorInfo;
                Intent intent = new Intent("LP_ON_AGENT_AVATAR_TAPPED_INTENT_ACTION");
                intent.putExtra("LP_AGENT_DATA_INTENT_PARCELABLE_EXTRA", info);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onStateChanged(final int permissionType, final boolean doNotShowAgain) {
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                // The callback gets permissionType unchanged, while the broadcast below carries it
                // minus one, so the two channels differ by exactly one.
                ActionBroadcaster.this.callback.onStateChanged(permissionType, doNotShowAgain);
                Context context = SdkCore.instance.appContext;
                int i = permissionType;
                boolean z = doNotShowAgain;
                Intent intent = new Intent("LP_ON_USER_DENIED_PERMISSION");
                // Shifts the value down by one before broadcasting: permissionType 1 arrives at
                // receivers as 0, and 2 as 1.
                intent.putExtra("LP_PERMISSION_TYPE_EXTRA", i - 1);
                intent.putExtra("LP_PERMISSION_DO_NOT_SHOW_AGAIN_EXTRA", z);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onRetry(final int permissionType) {
        // Uses the same minus-one shift and the same LP_PERMISSION_TYPE_EXTRA key as
        // onStateChanged; only the action differs.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onRetry(permissionType);
                Context context = SdkCore.instance.appContext;
                int i = permissionType;
                Intent intent = new Intent("LP_ON_USER_ACTION_ON_PREVENTED_PERMISSION");
                intent.putExtra("LP_PERMISSION_TYPE_EXTRA", i - 1);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onMessageUpdated(final String linkUri) {
        // The link is passed on as a plain String extra; it is not parsed here.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onMessageUpdated(linkUri);
                Context context = SdkCore.instance.appContext;
                String str = linkUri;
                Intent intent = new Intent("LP_ON_STRUCTURED_CONTENT_LINK_CLICKED");
                intent.putExtra("LP_LINK_URI_EXTRA", str);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onUpload(final TaskType taskType, final String message) {
        // Posts directly to mainHandler, like onMessage.
        SdkCore.instance.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onUpload(taskType, message);
                Context context = SdkCore.instance.appContext;
                TaskType type = taskType;
                String str = message;
                Intent intent = new Intent("LP_ON_ERROR_INTENT_ACTION");
                intent.putExtra("LP_ON_ERROR_MESSAGE_INTENT_STRING_EXTRA", str);
                // Sends the enum's ordinal rather than its name, so CSDS arrives as 0 and
                // OPEN_SOCKET as 3; reordering TaskType changes what receivers see.
                intent.putExtra("LP_ON_ERROR_TASK_TYPE_INTENT_INT_EXTRA", type.ordinal());
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    @Override
    public final void onReset() {
        // Carries no extra and is broadcast as LP_ON_TOKEN_EXPIRED_INTENT_ACTION.
        SdkCore.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActionBroadcaster.this.callback.onReset();
                Context context = SdkCore.instance.appContext;
                Intent intent = new Intent("LP_ON_TOKEN_EXPIRED_INTENT_ACTION");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        });
    }
}
