/*
 * Base for the states of the Executors2 machine. Executors2.handleNext hands each event to the
 * current state through event.accept, which reaches one of the final visit methods here, one per
 * event class. Each visit forwards to an overridable handler. Every default handler only passes
 * the event to parent, so a state overrides just what it reacts to and the rest climbs the chain
 * until a state handles it or the root drops it. Executors2.transitionTo walks the same parent
 * links to decide which states to exit and enter.
 */
package com.evdedex.internal;

/**
 * A state of a state machine (Executors2). Each event class is dispatched through its visit
 * method to one handler method; a handler a state does not override passes the event on to the
 * parent state, and a state without parent ignores it.
 */
public abstract class EventHandler implements EventVisitor {

    /**
     * Returned by toString, which Executors2 prints in its transition and handling logs.
     */
    public final String name;
    /**
     * Log tag for the enter and exit messages, taken from the type argument.
     */
    public final String tag;
    /**
     * Null for a root state; the chain of parents is what transitionTo walks and what unhandled
     * events climb.
     */
    protected final EventHandler parent;

    public EventHandler(String name, String type) {
        this(null, name, type);
    }

    public EventHandler(EventHandler parent, String name, String type) {
        this.parent = parent;
        this.name = name;
        this.tag = type;
    }

    /**
     * Called by Executors2.transitionTo on each newly entered state, root side first; an override
     * may call transitionTo to move on at once, which stops the rest of the earlier transition
     * from being entered.
     */
    public void enter() {
        Logger.debug(tag, "enter " + name);
    }

    /**
     * Called child first on each state being left that is outside the target's chain.
     */
    public void exit() {
        Logger.debug(tag, "exit " + name);
    }

    /**
     * The connection queries default to false, and isSocketOpen and isSocketReady follow
     * isConnected unless a state overrides them too.
     */
    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    /**
     * The socket is open in every connected state.
     */
    public boolean isSocketOpen() {
        return isConnected();
    }

    public boolean isSocketReady() {
        return isConnected();
    }

    public final void visit(BackgroundEvent event) {
        onBackground(event);
    }

    public final void visit(BackgroundTimeoutEvent event) {
        onBackgroundTimeout(event);
    }

    public final void visit(ConnectEvent event) {
        onConnect(event);
    }

    /**
     * Handlers are matched by event name except here, where SecondaryConnectEvent goes to
     * onConnected, and at ServiceOnEvent and ServiceOffEvent below, which go to onServiceStarted
     * and onServiceStopped.
     */
    public final void visit(SecondaryConnectEvent event) {
        onConnected(event);
    }

    public final void visit(DisconnectEvent event) {
        onDisconnect(event);
    }

    public final void visit(EmptyEvent event) {
        onEmpty(event);
    }

    public final void visit(ForegroundEvent event) {
        onForeground(event);
    }

    public final void visit(NetworkAvailableEvent event) {
        onNetworkAvailable(event);
    }

    public final void visit(NetworkLostEvent event) {
        onNetworkLost(event);
    }

    public final void visit(RunTaskEvent event) {
        onRunTask(event);
    }

    public final void visit(SendStateEvent event) {
        onSendState(event);
    }

    public final void visit(ServiceOnEvent event) {
        onServiceStarted(event);
    }

    public final void visit(ServiceOffEvent event) {
        onServiceStopped(event);
    }

    public final void visit(SocketProblemEvent event) {
        onSocketProblem(event);
    }

    public final void visit(TaskFailedEvent event) {
        onTaskFailed(event);
    }

    public final void visit(TaskSuccessEvent event) {
        onTaskSuccess(event);
    }

    public final void visit(TaskTimeOutEvent event) {
        onTaskTimeOut(event);
    }

    /**
     * Each default handler forwards to the parent's same handler, which may forward further; at a
     * root the event is dropped silently. An override that also wants the parent to see the event
     * can call super.
     */
    public void onBackground(BackgroundEvent event) {
        if (parent != null) {
            parent.onBackground(event);
        }
    }

    public void onBackgroundTimeout(BackgroundTimeoutEvent event) {
        if (parent != null) {
            parent.onBackgroundTimeout(event);
        }
    }

    public void onConnect(ConnectEvent event) {
        if (parent != null) {
            parent.onConnect(event);
        }
    }

    public void onConnected(SecondaryConnectEvent event) {
        if (parent != null) {
            parent.onConnected(event);
        }
    }

    public void onDisconnect(DisconnectEvent event) {
        if (parent != null) {
            parent.onDisconnect(event);
        }
    }

    public void onEmpty(EmptyEvent event) {
        if (parent != null) {
            parent.onEmpty(event);
        }
    }

    public void onForeground(ForegroundEvent event) {
        if (parent != null) {
            parent.onForeground(event);
        }
    }

    public void onNetworkAvailable(NetworkAvailableEvent event) {
        if (parent != null) {
            parent.onNetworkAvailable(event);
        }
    }

    public void onNetworkLost(NetworkLostEvent event) {
        if (parent != null) {
            parent.onNetworkLost(event);
        }
    }

    public void onRunTask(RunTaskEvent event) {
        if (parent != null) {
            parent.onRunTask(event);
        }
    }

    public void onSendState(SendStateEvent event) {
        if (parent != null) {
            parent.onSendState(event);
        }
    }

    public void onServiceStarted(ServiceOnEvent event) {
        if (parent != null) {
            parent.onServiceStarted(event);
        }
    }

    public void onServiceStopped(ServiceOffEvent event) {
        if (parent != null) {
            parent.onServiceStopped(event);
        }
    }

    public void onSocketProblem(SocketProblemEvent event) {
        if (parent != null) {
            parent.onSocketProblem(event);
        }
    }

    public void onTaskFailed(TaskFailedEvent event) {
        if (parent != null) {
            parent.onTaskFailed(event);
        }
    }

    public void onTaskSuccess(TaskSuccessEvent event) {
        if (parent != null) {
            parent.onTaskSuccess(event);
        }
    }

    public void onTaskTimeOut(TaskTimeOutEvent event) {
        if (parent != null) {
            parent.onTaskTimeOut(event);
        }
    }

    @Override
    public String toString() {
        // Lets logs print the state by its name.
        return name;
    }
}
