package com.evdedex.internal;

import java.util.Iterator;
import java.util.TimerTask;

public final class ListenerTimer$1 extends TimerTask {
    final ListenerTimer timer;

    public ListenerTimer$1(ListenerTimer timer) {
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
