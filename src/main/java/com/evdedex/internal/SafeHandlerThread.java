/*
 * Runs a background HandlerThread that starts itself in its constructor and builds its Handler
 * once the looper is prepared. It then releases readyLatch, so the send, post, remove, cancel,
 * dispose and isHandlerThread calls block until the handler exists. The handler holds the thread
 * only weakly and forwards each message to the current MessageListener, which is a no-op until
 * setMessageListener runs. When an IdleCallback is given, the thread registers itself as an idle
 * handler and calls it each time the queue empties, until dispose removes it and quits the looper.
 */
package com.evdedex.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

/**
 * HandlerThread that creates its handler once the looper is prepared; callers wait
 * for the handler to be ready before using it.
 */
public class SafeHandlerThread extends HandlerThread implements MessageQueue.IdleHandler {
    public static final String TAG = "cxj";

    /**
     * volatile so that the handler assigned on the looper thread is seen by callers once the latch
     * opens.
     */
    public volatile Handler handler = null;
    public CountDownLatch readyLatch = new CountDownLatch(1);
    private MessageListener messageListener = new MessageListener.NoOpMessageListener();
    private MessageQueue messageQueue;
    private IdleCallback idleCallback;

    /**
     * start is called here, so onLooperPrepared runs on the new thread soon after construction,
     * and calling start again would throw IllegalThreadStateException.
     */
    private SafeHandlerThread(String name, int priority, IdleCallback callback) {
        super(name, priority);
        idleCallback = callback;
        start();
    }

    public SafeHandlerThread(String name, int priority) {
        this(name, priority, null);
    }

    public SafeHandlerThread(String name) {
        this(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    public SafeHandlerThread(String name, IdleCallback callback) {
        this(name, Process.THREAD_PRIORITY_DEFAULT, callback);
    }

    @Override
    protected void onLooperPrepared() {
        // The idle handler is registered only with a callback; otherwise messageQueue stays null,
        // which dispose checks.
        if (idleCallback != null) {
            messageQueue = Looper.myQueue();
            messageQueue.addIdleHandler(this);
        }

        handler = new WeakLooperHandler(getLooper(), this);
        readyLatch.countDown();
    }

    public final void setMessageListener(final MessageListener l) {
        // The listener is swapped on the handler thread behind messages already due, so those
        // messages still go to the old listener.
        postDelayed(new Runnable() {
            @Override
            public final void run() {
                messageListener = l;
            }
        }, 0);
    }

    public final void sendMessageDelayed(Message msg, int delayMillis) {
        try {
            // Waits with no timeout; an interrupt or other failure is logged and the message is
            // dropped.
            readyLatch.await();
            handler.sendMessageDelayed(msg, delayMillis);
        } catch (Exception e) {
            Logger.warn(TAG + getName(), "Handler is not ready");
        }
    }

    public final void postDelayed(Runnable runnable, long delayMillis) {
        try {
            readyLatch.await();
            handler.postDelayed(runnable, delayMillis);
        } catch (Exception e) {
            Logger.warn(TAG + getName(), "Handler is not ready");
        }
    }

    public final void removeCallbacks(Runnable runnable) {
        try {
            readyLatch.await();
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            Logger.warn(TAG + getName(), "Handler is not ready");
        }
    }

    public final boolean cancelMessages(int what) {
        try {
            readyLatch.await();
            // Returns true only if at least one message with that what value was pending and
            // removed.
            if (handler.hasMessages(what)) {
                handler.removeMessages(what);
                return true;
            }
        } catch (Exception e) {
            Logger.warn(TAG + getName(), "Handler is not ready");
        }

        return false;
    }

    @Override
    public boolean queueIdle() {
        if (idleCallback != null) {
            idleCallback.onIdle();
            // Returning true keeps this idle handler registered, so the callback fires on every
            // idle period.
            return true;
        }

        return false;
    }

    public final void dispose() {
        try {
            readyLatch.await();
            if (messageQueue != null) {
                messageQueue.removeIdleHandler(this);
            }
            // Quitting terminates the loop without processing the messages still queued, including
            // delayed ones.
            handler.getLooper().quit();
            quit();
            new StringBuilder("dispose ").append(Thread.currentThread().getName());
            Logger.debug(TAG);
        } catch (Exception e) {
            Logger.warn(TAG + getName(), "Handler is not ready");
        }
    }

    public final boolean isHandlerThread() {
        try {
            readyLatch.await();

            return handler.getLooper().getThread() == Thread.currentThread();
        } catch (Exception e) {
            Logger.warn(TAG + " " + getName(), "Handler latch problem");
        }

        return false;
    }

    static final class WeakLooperHandler extends Handler {
        private final WeakReference<SafeHandlerThread> ownerRef;

        @SuppressWarnings({"javadoc", "SameParameterValue"})
        public WeakLooperHandler(
                Looper l,
                SafeHandlerThread owner
        ) {
            super(l);
            // The weak reference lets the SafeHandlerThread be collected while messages remain
            // queued; messages arriving after that are ignored.
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            SafeHandlerThread owner = ownerRef.get();

            if (owner != null) {
                owner.messageListener.handleMessage(msg);
            }
        }

    }

}
