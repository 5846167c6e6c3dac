/*
 * Posting appends to a locked queue and schedules one handleNext run on executor; each run takes
 * one event from the head and gives it to whichever state is current at that moment. Delayed
 * events wait on a shared daemon scheduler and are then posted like any other event. Transitions
 * change currentState directly and call exit and enter on the states between the old and new
 * positions in the parent chain. executor must be set and setInitialState called before events are
 * handled; until then runs are skipped or events are dropped.
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A hierarchical state machine driven by events. Events are queued and handled one at a time on
 * the machine's TaskExecutor by the current state (see EventHandler). A transition exits the
 * states up to the common parent and enters the target's states from there down.
 */
public abstract class Executors2 implements EventReceiver {

    /**
     * Daemon threads keep the pools from holding the process alive; defaultExecutor is a cached
     * pool that grows as needed.
     */
    public static final Executor defaultExecutor;
    /**
     * Read when each thread is created, so a change names only the threads made afterwards.
     */
    public static String tagPrefix = "StateMachine";
    private static final ScheduledExecutorService scheduler;

    static {
        ThreadFactory daemonFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, tagPrefix);
                thread.setDaemon(true);
                return thread;
            }
        };
        ExecutorService pool = Executors.newCachedThreadPool(daemonFactory);
        defaultExecutor = pool;
        scheduler = Executors.newSingleThreadScheduledExecutor(daemonFactory);
    }

    /**
     * Told when the machine has finished shutting down.
     */
    public interface ShutdownListener {
        void onShutdown();
    }

    public TaskExecutor executor;
    public ShutdownListener shutdownListener;
    protected final String name;
    /**
     * Shared between posting threads and the run that polls it, so every access happens under its
     * lock.
     */
    private final LinkedList<BaseEvent> events = new LinkedList<>();
    /**
     * Volatile so a run on any thread sees the latest state set by a transition.
     */
    private volatile EventHandler currentState;

    public Executors2(String name) {
        this.name = name;
    }

    /**
     * Queues the event behind the events already waiting.
     */
    @Override
    public void postEvent(BaseEvent event) {
        synchronized (events) {
            events.addLast(event);
        }
        // One run per post; a post while executor is null schedules nothing, so that event waits
        // until some later run takes it from the head.
        scheduleNext();
    }

    public final void sendEvent(BaseEvent event) {
        postEvent(event);
    }

    /**
     * Posts the event after the delay. The returned handle cancels it (cancelScheduled).
     */
    public final Runnable sendEventDelayed(final BaseEvent event, long delayMillis) {
        DelayedEvent delayed = new DelayedEvent(event);
        // Negative delays become zero, so the event posts as soon as the scheduler thread is free.
        scheduler.schedule(delayed, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
        return delayed;
    }

    /**
     * Only marks the handle; the scheduled run still fires and then posts nothing. Handles of any
     * other kind, and null, are ignored.
     */
    public final void cancelScheduled(Runnable handle) {
        if (handle instanceof DelayedEvent) {
            ((DelayedEvent) handle).cancelled = true;
        }
    }

    public final void setInitialState(EventHandler state) {
        currentState = state;
    }

    public final EventHandler getCurrentState() {
        return currentState;
    }

    public final void transitionTo(EventHandler target) {
        // Builds the target's chain root first: for a target C under root A, targetChain is [A,
        // C].
        List<EventHandler> targetChain = new ArrayList<>();
        for (EventHandler state = target; state != null; state = state.parent) {
            targetChain.add(0, state);
        }
        EventHandler state = currentState;
        // Exits from the current state upward until it reaches a state in the target's chain; from
        // B, also under A, this exits B and stops at A.
        while (state != null && !targetChain.contains(state)) {
            state.exit();
            state = state.parent;
        }
        // Entering starts just below the common state, so A is not re-entered and only C is; with
        // no current state every state from the root is entered, and a transition to the current
        // state exits and enters nothing.
        int first = state == null ? 0 : targetChain.indexOf(state) + 1;
        Logger.debug(name, "transition " + currentState + " -> " + target);
        // Set before entering, so an enter that calls transitionTo sees the new state as current.
        currentState = target;
        for (int i = first; i < targetChain.size(); i++) {
            targetChain.get(i).enter();
            // An enter that moved on to another state ends this transition.
            if (currentState != target) {
                return;
            }
        }
    }

    /**
     * Moves to the target state, which then handles the event before any event already queued.
     */
    public final void transitionWithEvent(EventHandler target, BaseEvent event) {
        transitionTo(target);
        synchronized (events) {
            // Put at the head, so it is handled before older queued events, whether by the run
            // scheduled below or by one already pending.
            events.addFirst(event);
        }
        scheduleNext();
    }

    private void scheduleNext() {
        TaskExecutor taskExecutor = executor;
        if (taskExecutor == null) {
            return;
        }
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleNext();
            }
        });
    }

    private void handleNext() {
        BaseEvent event;
        synchronized (events) {
            // The event is polled before the state is checked, so an event taken while no state is
            // set is dropped.
            event = events.poll();
        }
        EventHandler state = currentState;
        if (event == null || state == null) {
            return;
        }
        Logger.debug(name, state + " handling " + event);
        event.accept(state);
    }

    private final class DelayedEvent implements Runnable {
        private final BaseEvent event;
        /**
         * Volatile because cancelScheduled and run are called on different threads.
         */
        volatile boolean cancelled;

        DelayedEvent(BaseEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            if (!cancelled) {
                postEvent(event);
            }
        }
    }
}
