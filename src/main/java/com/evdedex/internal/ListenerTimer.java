package com.evdedex.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p><pre>
 *     Timer that can maintain a set of TickListeners.
 *     In order to use this Timer, supply one or multiple tick listeners to its constructor.
 * </pre></p>
 */
public class ListenerTimer extends Timer {
    public static final String logTag = CoAppLog.tagFor(ListenerTimer.class);

    public interface TickListener {
        void onTimeTick(int tick);
    }

    /**
     * Public and unsynchronized. NotifyListeners iterates this list on the timer thread, so
     * changes to it must not overlap a tick.
     */
    public List<TickListener> listeners = new ArrayList<>();

    public TimerTask task;

    public ListenerTimer(TickListener... listeners) {
        this.listeners.addAll(Arrays.asList(listeners));
    }

    /**
     * Ticks the listeners once a second, starting now. A running ticker is restarted.
     */
    public void start() {
        stop();
        task = new NotifyListeners(this);
        scheduleAtFixedRate(task, 0, 1000);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public static final class NotifyListeners extends TimerTask {
        final ListenerTimer timer;

        public NotifyListeners(ListenerTimer timer) {
            super();
            this.timer = timer;
        }

        /**
         * Notifies every listener in list order, always with tick 0.
         */
        @Override
        public final void run() {
            Iterator iterator = this.timer.listeners.iterator();
            while (iterator.hasNext()) {
                ((ListenerTimer.TickListener)iterator.next()).onTimeTick(0);
            }
        }
    }
}
