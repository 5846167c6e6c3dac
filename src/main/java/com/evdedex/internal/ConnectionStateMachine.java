/*
 * Drives one brand's connection through a hierarchical state machine with these states:
 * disconnected, connecting, four connected sub-states grouped under a foreground parent and a
 * background parent, and disconnecting. Connecting and disconnecting each walk an ordered task
 * list from ConnectionTasks one task at a time. Each task's TaskCallback posts a success or
 * failure event back into this machine, which then advances taskIndex or schedules a retry through
 * retryPolicy. The taskIndex and retryPolicy fields are shared by every state, so each state that
 * runs tasks resets them in enter() or onConnected. An EmptyEvent is carried into disconnecting
 * and ends in shutdownListener.onShutdown once the teardown tasks have run.
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.List;

public class ConnectionStateMachine extends Executors2 {
    /**
     * Passed to the superclass constructor as its tag, and used as the log tag for the shutdown
     * messages.
     */
    private static final String TAG;
    static {
        TAG = "dan";
    }
    /**
     * Length of the background grace period, in the same unit as System.currentTimeMillis(): it is
     * added to the current time to get the deadline and also used as the delay of the
     * BackgroundTimeoutEvent. It is never assigned in this class, so it stays 0 unless other code
     * sets it.
     */
    public long backgroundTimeout;
    private final ConnectionService connectionService;
    private final BrandChecker brandChecker;
    /**
     * One backoff instance is shared by all states; every state that starts a task sequence calls
     * reset() first so that earlier attempts do not shorten the retry budget.
     */
    private final RetryBackoff retryPolicy;
    private final ConnectionListener listener;
    private final ServiceProvider provider;
    private ConnectionTasks taskLists;
    /**
     * Holds the brandId given to the constructor; it is used both as the brand id set on each task
     * and as the conversation id for status and account lookups.
     */
    private String conversationId;
    /**
     * The teardown list (close connection, then remove older images) walked by DisconnectingState.
     */
    private List<ListenableTask> tasks;
    /**
     * Picked in ConnectingState.enter(): the full connect list or the shorter login list.
     */
    private List<ListenableTask> foregroundTasks;
    /**
     * Cursor into whichever list the current state is walking; success moves it forward, while a
     * retry in ConnectingState keeps it unchanged.
     */
    private int taskIndex;
    /**
     * Absolute deadline of the currently scheduled background timeout; BackgroundParentState
     * compares new deadlines against it.
     */
    private long backgroundTimeoutTime;
    private ConnectingState connectingState;
    private DisconnectingState disconnectingState;
    private ConnectedForegroundState connectedForegroundState;
    private ConnectedForegroundServiceState connectedForegroundServiceState;
    private ConnectedBackgroundState connectedBackgroundState;
    private ConnectedBackgroundServiceState connectedBackgroundServiceState;
    private DisconnectedState disconnectedState;
    public ConnectionStateMachine(ServiceProvider services, ConnectionService connectionManager, BrandChecker brandChecker,
                                  String brandId, ConnectionListener listener) {
        super(ConnectionStateMachine.TAG);
        this.provider = services;
        this.conversationId = brandId;
        // Passing this as the task host means every task callback posts its result event back into
        // this machine.
        this.taskLists = new ConnectionTasks(this, provider, conversationId);
        // This machine's tasks field is bound to the teardown list; ForegroundParentState keeps a
        // separate tasks field of its own.
        this.tasks = taskLists.backgroundTasks;
        String prefix = Executors2.tagPrefix;
        // The two parent states are shared, and each connected child receives one of them: the
        // foreground children get foregroundParentState and the background children get
        // backgroundParentState.
        ForegroundParentState foregroundParentState = new ForegroundParentState("ForegroundParentState", prefix +"_ForegroundParentState");
        BackgroundParentState backgroundParentState = new BackgroundParentState("BackgroundParentState",prefix + "_BackgroundParentState");
        connectingState = new ConnectingState("ConnectingState", prefix + "_ConnectingState");
        disconnectingState = new DisconnectingState("DisconnectingState", prefix + "_DisconnectingState");
        connectedForegroundState = new ConnectedForegroundState(foregroundParentState, "ConnectedForegroundState", prefix + "_ConnectedForegroundState");
        connectedForegroundServiceState = new ConnectedForegroundServiceState(foregroundParentState, "ConnectedForegroundServiceState", prefix + "_ConnectedForegroundServiceState");
        connectedBackgroundState = new ConnectedBackgroundState(backgroundParentState, "ConnectedBackgroundState", prefix + "_ConnectedBackgroundState");
        connectedBackgroundServiceState = new ConnectedBackgroundServiceState(backgroundParentState, "ConnectedBackgroundServiceState", prefix + "_ConnectedBackgroundServiceState");
        disconnectedState = new DisconnectedState("DisconnectedState", prefix + "_DisconnectedState");
        setInitialState(disconnectedState);
        this.connectionService = connectionManager;
        this.brandChecker = brandChecker;
        this.listener = listener;
        // Retry settings. The scheduling logs treat retry delays as milliseconds, so 5 * 60 * 1000
        // = 300000 and 40 * 1000 = 40000 read as five minutes and 40 seconds. Once the budget is
        // used up, computeNextDelay leaves nextDelay at -1, and the failure handlers treat that
        // value as giving up.
        RetryBackoff.BackoffConfig backoffConfig = new RetryBackoff.BackoffConfig();
        backoffConfig.initialDelay = 1;
        backoffConfig.maxElapsed = 5 * 60 * 1000;
        backoffConfig.maxDelay = 40 * 1000;
        backoffConfig.multiplier = 2.0D;
        this.retryPolicy = new RetryBackoff(backoffConfig, (byte) 0);
    }

    /**
     * Base class for all four connected states: it reports isConnected() as true, and it sends
     * disconnect requests, network loss and EmptyEvent to disconnectingState.
     */
    abstract class AbstractConnectedState extends EventHandler {
        public AbstractConnectedState(EventHandler parent, String name, String type) {
            super(parent, name, type);
        }

        @Override
        public void enter() {
            super.enter();
        }

        @Override
        public final boolean isConnected() {
            return true;
        }

        @Override
        public final void onDisconnect(DisconnectEvent ev) {
            super.onDisconnect(ev);
            ConnectionStateMachine.this.transitionTo(disconnectingState);
        }

        @Override
        public final void onNetworkLost(NetworkLostEvent ev) {
            super.onNetworkLost(ev);
            ConnectionStateMachine.this.transitionTo(disconnectingState);
        }

        @Override
        public final void onEmpty(EmptyEvent ev) {
            super.onEmpty(ev);
            // The EmptyEvent is forwarded with the transition so that DisconnectingState.onEmpty
            // can store it and trigger shutdown after teardown finishes.
            ConnectionStateMachine.this.transitionWithEvent(disconnectingState, ev);
        }
    }

    /**
     * Holds the handle returned by sendEventDelayed for the background timeout. A non-null value
     * means a timeout is still pending.
     */
    abstract class AbstractParentState extends EventHandler {
        protected Runnable timeoutTask = null;
        public AbstractParentState(String name, String type) {
            super(name, type);
        }

        /**
         * ConnectedBackgroundServiceState reads this to choose between staying connected and
         * disconnecting when the service stops.
         */
        public final Runnable getTimeoutTask() {
            return timeoutTask;
        }
    }

    /**
     * Parent of both background states; it owns the background timeout, which is armed on entry
     * and cancelled on exit.
     */
    final class BackgroundParentState extends AbstractParentState {
        public BackgroundParentState(String name, String type) {
            super(name, type);
        }

        @Override
        public final void enter() {
            super.enter();
            scheduleBackgroundTimeout();
        }

        @Override
        public final void exit() {
            super.exit();
            Logger.trace(tag);
            // Cancelling on exit stops the timeout from firing after the app returns to the
            // foreground. Setting it to null makes getTimeoutTask report that nothing is pending.
            ConnectionStateMachine.this.cancelScheduled(timeoutTask);
            timeoutTask = null;
        }

        @Override
        public final void onBackground(BackgroundEvent msg) {
            super.onBackground(msg);
            Logger.trace(tag);
            long newBackgroundTimeout = System.currentTimeMillis() + ConnectionStateMachine
                    .this.backgroundTimeout;
            // The timeout is only extended, never shortened. For example, with backgroundTimeout =
            // 60000 and a stored deadline of 1060000, a BackgroundEvent at time 1010000 gives
            // 1070000, which is later, so the old timer is cancelled and a new one is scheduled.
            if (newBackgroundTimeout > ConnectionStateMachine.this.backgroundTimeoutTime) {
                /*
                new timeout time is after last timeout, we must cancel the previous timeout
                 */
                new StringBuilder("BackgroundTimeoutEvent: new time for background is greater than the current (")
                        .append(newBackgroundTimeout).append(" > ").append(ConnectionStateMachine.this.backgroundTimeoutTime)
                        .append("). Cancel old and set new timeout");
                Logger.trace(tag);
                ConnectionStateMachine.this.cancelScheduled(timeoutTask);
                scheduleBackgroundTimeout();
            } else {
                /*
                new timeout time is before the last timeout. do nothing
                 */
                new StringBuilder("BackgroundTimeoutEvent: new time for background is smaller than the current (")
                        .append(newBackgroundTimeout).append(" < ").append(ConnectionStateMachine.this.backgroundTimeoutTime)
                        .append("). Do nothing");
                Logger.trace(tag);
            }
        }

        @Override
        public final void onBackgroundTimeout(BackgroundTimeoutEvent msg) {
            super.onBackgroundTimeout(msg);
            Logger.trace(tag);
            // The timer has fired, so its handle is cleared;
            // ConnectedBackgroundServiceState.onServiceStopped then sees no pending timeout and
            // disconnects.
            timeoutTask = null;
        }

        @Override
        public final void onSendState(SendStateEvent ev) {
            super.onSendState(ev);
            Logger.trace(tag);
            // Reports the BACKGROUND chat state; the conversation id is passed for both of the
            // first two arguments.
            provider.getStatusHandler().onResult(conversationId, conversationId, ChatState.BACKGROUND);
        }

        /**
         * Network event
         */
        @Override
        public final void onNetworkLost(NetworkLostEvent ev) {
            super.onNetworkLost(ev);
            ConnectionStateMachine.this.transitionTo(disconnectingState);
        }

        /**
         * Network event
         */
        @Override
        public final void onNetworkAvailable(NetworkAvailableEvent ev) {
            super.onNetworkAvailable(ev);
            // Network changes while in the background always tear the connection down. A fresh
            // connect happens only later, from DisconnectedState, and only if the brand is
            // registered.
            ConnectionStateMachine.this.transitionTo(disconnectingState);
        }

        @Override
        public final void onSocketProblem(SocketProblemEvent msg) {
            super.onSocketProblem(msg);
            ConnectionStateMachine.this.transitionTo(disconnectingState);
        }

        /**
         * Sets the deadline to now + backgroundTimeout and stores the delayed event's handle so it
         * can be cancelled later. For example, a timeout of 30000 set at time 1000000 gives a
         * deadline of 1030000.
         */
        private void scheduleBackgroundTimeout() {
            if (ConnectionStateMachine.this.backgroundTimeout < 0) {
                ConnectionStateMachine.this.backgroundTimeoutTime = 0;
            }
            ConnectionStateMachine.this.backgroundTimeoutTime = System.currentTimeMillis() + ConnectionStateMachine
                    .this.backgroundTimeout;
            new StringBuilder("scheduleBackgroundConnectionTimeout: Setting background connection timeout for: ")
                    .append(ConnectionStateMachine.this.backgroundTimeout);
            Logger.trace(tag);

            BackgroundTimeoutEvent event = new BackgroundTimeoutEvent();
            timeoutTask = sendEventDelayed(event, ConnectionStateMachine.this.backgroundTimeout);
        }

    }

    /**
     * Parent of both foreground states. After a login-flow connect, it runs the connectedTasks
     * follow-up list, and it reports the ACTIVE state.
     */
    final class ForegroundParentState extends EventHandler {
        /**
         * Stays empty until onConnected swaps in connectedTasks, so a RunTaskEvent that arrives
         * earlier finds 0 < 0 false and only logs completion.
         */
        private List<ListenableTask> tasks = new ArrayList<>(4);

        public ForegroundParentState(String name, String type) {
            super(name, type);
        }

        @Override
        public final void onConnected(SecondaryConnectEvent ev) {
            super.onConnected(ev);

            // Reached through the SecondaryConnectEvent that ConnectingState sends after the login
            // flow. It starts connectedTasks from index 0 with a fresh backoff.
            this.tasks = ConnectionStateMachine.this.taskLists.connectedTasks;
            taskIndex = 0;
            retryPolicy.reset();
            sendEvent(new RunTaskEvent());
        }

        @Override
        public final void onSendState(SendStateEvent ev) {
            super.onSendState(ev);
            Logger.trace(tag);
            provider.getStatusHandler().onResult(conversationId, conversationId, ChatState.ACTIVE);
        }

        @Override
        public final void onNetworkAvailable(NetworkAvailableEvent networkAvailableEvent) {
            super.onNetworkAvailable(networkAvailableEvent);

            Logger.trace(tag);

            // If the network is up, a ConnectEvent is sent into disconnecting, where it sets
            // shouldReconnect so that teardown ends in a reconnect. Without a network, it goes
            // straight to disconnectedState.
            if (connectionService != null && connectionService.isConnected()){
                transitionWithEvent(disconnectingState, new ConnectEvent());
            } else {
                transitionTo(disconnectedState);
            }
        }

        @Override
        public final void onSocketProblem(SocketProblemEvent msg) {
            super.onSocketProblem(msg);

            if (connectionService != null && connectionService.isConnected()){
                transitionWithEvent(disconnectingState, new ConnectEvent());
            } else {
                transitionTo(disconnectedState);
            }
        }

        @Override
        public final void onConnect(ConnectEvent msg) {
            super.onConnect(msg);

            if (connectionService != null && connectionService.isConnected()){
                transitionWithEvent(disconnectingState, new ConnectEvent());
            } else {
                transitionTo(disconnectedState);
            }
        }

        @Override
        public final void onTaskSuccess(TaskSuccessEvent msg) {
            super.onTaskSuccess(msg);
            Logger.debug(tag, "Task " + msg.taskResult + " finished successfully");

            taskIndex++; //onto the next one!
            retryPolicy.reset();
            Logger.trace(tag);
            // Because the policy was just reset, the next task starts after the policy's initial
            // delay with a zero attempt count.
            sendEventDelayed(new RunTaskEvent(taskIndex, retryPolicy.attempts), retryPolicy.nextDelay);
        }

        @Override
        public final void onTaskFailed(TaskFailedEvent msg) {
            super.onTaskFailed(msg);


            String errorMsg = msg.taskException == null ? "--no exception--" : msg
                    .taskException.getMessage();
            Logger.warn(tag, "Secondary Connection task " + msg.taskType + " failed " + errorMsg);

            // A VERSION failure tears the connection down without a reconnect request.
            if (msg.taskType == TaskType.VERSION){
                transitionTo(disconnectingState);
            } else if (msg.taskType == TaskType.CSDS) {
                // Marking the connection as failed makes the next ConnectingState.enter() skip the
                // login flow, whose condition requires isConnectionFailed() to be false, so the
                // full task list runs instead.
                provider.getAccountRegistry().getConnectionState(conversationId).setConnectionFailed(true);
                if (connectionService != null && connectionService.isConnected()){
                    transitionWithEvent(disconnectingState, new ConnectEvent());
                } else {
                    transitionTo(disconnectedState);
                }
            } else {
                // For any other task, a backoff step is taken; nextDelay of -1 means the budget is
                // exhausted, and the connection state is marked failed.
                retryPolicy.computeNextDelay();
                if (retryPolicy.nextDelay == -1) {
                    Logger.error(tag, "Connection task " + msg.taskType + " failed. max retries " + "achieved. Finishing connecting flow.");
                    provider.getAccountRegistry().getConnectionState(conversationId).setConnectionFailed(true);
                    return;
                }
            }
        }

        @Override
        public final void onRunTask(RunTaskEvent msg) {
            // Unlike ConnectingState, this loop has no abort check and no task timeout; once the
            // index passes the end, it only logs.
            if (taskIndex < tasks.size()) {
                // Every listed task must be a BrandTask, or the cast on the next line throws
                // ClassCastException.
                ListenableTask t = tasks.get(taskIndex);
                ((BrandTask)t).setBrandId(conversationId);

                Logger.debug(tag, "Running task: " + t.getClass().getSimpleName() + " Retry #" + retryPolicy.attempts + ", After delay: " + retryPolicy.nextDelay);
                t.execute();
            } else {
                Logger.debug(tag, "Secondary connection flow finished successfully! :)");
            }

        }
    }

    /**
     * Background state with the service on. The background timeout alone does not disconnect here,
     * because this class has no onBackgroundTimeout override of its own.
     */
    final class ConnectedBackgroundServiceState extends AbstractConnectedState {
        public ConnectedBackgroundServiceState(AbstractParentState parent, String name, String
                type) {
            super(parent, name, type);
        }

        @Override
        public final void onBackground(BackgroundEvent event) {
            super.onBackground(event);
        }

        @Override
        public final void onForeground(ForegroundEvent event) {
            super.onForeground(event);

            // Carries a SendStateEvent into the foreground service state;
            // ForegroundParentState.onSendState is the handler that reports ACTIVE.
            transitionWithEvent(connectedForegroundServiceState, new SendStateEvent());
        }

        @Override
        public final void onSendState(SendStateEvent ev) {
            super.onSendState(ev);
        }

        @Override
        public final void onServiceStopped(ServiceOffEvent msg) {
            // The parent is backgroundParentState, as set by the constructor, so the cast holds. A
            // still-pending timeout means the grace period has not run out, so the connection is
            // kept without the service.
            if (((AbstractParentState) parent).getTimeoutTask() != null) {
                //background timeout still pending
                transitionTo(connectedBackgroundState);
            } else {
                //no background timeout pending, initiate disconnect
                transitionTo(disconnectingState);
            }
        }
    }

    /**
     * Foreground state with the service on; a service stop falls back to the plain foreground
     * state.
     */
    final class ConnectedForegroundServiceState extends AbstractConnectedState {
        public ConnectedForegroundServiceState(EventHandler parent, String name, String type) {
            super(parent, name, type);
        }

        @Override
        public final void onBackground(BackgroundEvent event) {
            super.onBackground(event);
            transitionWithEvent(connectedBackgroundServiceState, new SendStateEvent());
        }

        @Override
        public final void onSendState(SendStateEvent ev) {
            super.onSendState(ev);
        }

        @Override
        public final void onServiceStopped(ServiceOffEvent msg) {
            super.onServiceStopped(msg);

            transitionTo(connectedForegroundState);
        }

    }

    /**
     * Background state without the service; here, expiry of the background timeout is what ends
     * the connection.
     */
    final class ConnectedBackgroundState extends AbstractConnectedState {
        public ConnectedBackgroundState(EventHandler parent, String name, String type) {
            super(parent, name, type);
        }

        @Override
        public final void onBackground(BackgroundEvent event) {
            super.onBackground(event);
        }

        @Override
        public final void onBackgroundTimeout(BackgroundTimeoutEvent msg) {
            super.onBackgroundTimeout(msg);
            Logger.trace(tag);
            //Connection timeout expired when in background. Disconnect...
            transitionTo(disconnectingState);
        }

        @Override
        public final void onForeground(ForegroundEvent event) {
            super.onForeground(event);
            transitionWithEvent(connectedForegroundState, new SendStateEvent());
        }

        @Override
        public final void onSendState(SendStateEvent ev) {
            super.onSendState(ev);
        }

        @Override
        public final void onServiceStarted(ServiceOnEvent msg) {
            super.onServiceStarted(msg);

            // Moving to the service variant keeps the connection alive past the timeout.
            transitionTo(connectedBackgroundServiceState);
        }
    }

    /**
     * Plain foreground connected state. Its entry is the only place in this class that calls
     * listener.onConnected().
     */
    final class ConnectedForegroundState extends AbstractConnectedState {

        public ConnectedForegroundState(EventHandler parent, String name, String type) {
            super(parent, name, type);
        }

        @Override
        public final void enter() {
            super.enter();
            listener.onConnected();
        }

        @Override
        public final void onBackground(BackgroundEvent event) {
            super.onBackground(event);
            transitionWithEvent(connectedBackgroundState, new SendStateEvent());
        }

        @Override
        public final void onSendState(SendStateEvent ev) {
            super.onSendState(ev);
        }

        @Override
        public final void onServiceStarted(ServiceOnEvent msg) {
            super.onServiceStarted(msg);
            transitionTo(connectedForegroundServiceState);
        }

    }

    /**
     * Runs the teardown list. Each task is given 10 seconds; afterwards the state either
     * reconnects, if a reconnect was requested and the brand is registered, or settles in
     * disconnectedState.
     */
    final class DisconnectingState extends EventHandler {
        /**
         * Set by connect, foreground and network-available events, and cleared by disconnect and
         * network-lost events. The last event received decides, and it is checked before each
         * teardown step.
         */
        boolean shouldReconnect = false;
        /**
         * Non-null once an EmptyEvent has arrived; when teardown finishes, shutdown is triggered.
         */
        EmptyEvent pendingEvent = null;
        /**
         * Handle of the 10-second TaskTimeOutEvent for the task now running.
         */
        private Runnable retryTimer = null;

        public DisconnectingState(String name, String type) {
            super(name, type);
        }

        @Override
        public final void enter() {
            super.enter();
            listener.onDisconnecting();
            taskIndex = 0;
            retryPolicy.reset();
            pendingEvent = null;
            retryTimer = null;
            // Teardown starts at index 0 of the teardown list.
            sendEvent(new RunTaskEvent());
        }

        @Override
        public final void exit() {
            // Cancels any pending task timeout so that it cannot fire into the next state.
            cancelScheduled(retryTimer);
            retryTimer = null;

            shouldReconnect = false;
            retryPolicy.reset();
        }

        @Override
        public final void onConnect(ConnectEvent ev) {
            Logger.trace(tag);
            shouldReconnect = true;
        }

        @Override
        public final void onForeground(ForegroundEvent ev) {
            Logger.trace(tag);
            shouldReconnect = true;
        }

        @Override
        public final void onDisconnect(DisconnectEvent ev) {
            Logger.trace(tag);
            shouldReconnect = false;
        }

        @Override
        public final void onNetworkAvailable(NetworkAvailableEvent ev) {
            Logger.trace(tag);
            shouldReconnect = true;
        }

        @Override
        public final void onNetworkLost(NetworkLostEvent ev) {
            Logger.trace(tag);
            shouldReconnect = false;
        }

        @Override
        public final void onEmpty(EmptyEvent ev) {
            Logger.trace(tag);
            pendingEvent = ev;
        }

        @Override
        public final void onTaskSuccess(TaskSuccessEvent msg) {
            new StringBuilder("Task ").append(msg.taskResult).append(" finished successfully");
            Logger.trace(tag);

            //cancel the timeout
            cancelScheduled(retryTimer);
            // Teardown moves on to the next task after either success or failure; no teardown task
            // is retried.
            scheduleTaskRetry(msg.taskResult);
        }

        @Override
        public final void onTaskTimeOut(TaskTimeOutEvent msg) {
            new StringBuilder("Timeout expired for task ").append(msg.task.getName()).append(". failing this task.");
            Logger.trace(tag);
            // Swaps out the task's TaskCallback, which would otherwise post a second success or
            // failure event later and advance taskIndex a second time.
            msg.task.setListener(msg.new NoOpTaskCallback());
            scheduleTaskRetry(msg.task.getName());
        }

        @Override
        public final void onTaskFailed(TaskFailedEvent msg) {
            new StringBuilder("Task ").append(msg.taskName).append(" failed");
            Logger.trace(tag);
            //cancel the timeout
            cancelScheduled(retryTimer);
            scheduleTaskRetry(msg.taskName);
        }

        /**
         * Despite its name, this method advances to the next task, after the first delay of a
         * freshly reset backoff, unless a pending reconnect request cuts teardown short.
         */
        private void scheduleTaskRetry(String taskName) {
            if (shouldReconnect && brandChecker.isBrandRegistered(conversationId)) {
                Logger.trace(tag);
                transitionTo(connectingState);
                return;
            }

            taskIndex++;
            retryPolicy.reset();
            retryPolicy.computeNextDelay();

            new StringBuilder("Scheduling Task ").append(taskName).append(" in ").append(retryPolicy.nextDelay)
                    .append(" millis. retry number = ").append(retryPolicy.attempts);
            Logger.trace(tag);

            sendEventDelayed(new RunTaskEvent(taskIndex, retryPolicy.attempts), retryPolicy.nextDelay);
        }

        @Override
        public final void onRunTask(RunTaskEvent msg) {
            // Checked before each step, so a reconnect request cancels the rest of teardown.
            if (shouldReconnect && brandChecker.isBrandRegistered(conversationId)) {
                Logger.trace(tag);
                transitionTo(connectingState);
                return;
            }

            if (taskIndex < tasks.size()) {
                ListenableTask t = tasks.get(taskIndex);
                ((BrandTask)t).setBrandId(conversationId);

                Logger.debug(tag, "Running task: " + t.getClass().getSimpleName() + " Retry #" + retryPolicy.attempts +
                        ", After delay: " + retryPolicy.nextDelay);
                t.execute();

                TaskTimeOutEvent taskTimeOutEvent = new TaskTimeOutEvent(t);
                // 10000 is 10 seconds in the scheduler's delay unit; if the task has not reported
                // by then, onTaskTimeOut fails it.
                retryTimer = sendEventDelayed(taskTimeOutEvent, 10000);
            } else {
                Logger.debug(tag, "Disconnected flow finished successfully! :)");
                transitionTo(disconnectedState);
                // pendingEvent is still set here, because only enter() clears it, so shutdown runs
                // after the move to the disconnected state.
                if (pendingEvent != null) {
                    Logger.debug(TAG, "ShutDown completed!");
                    shutdownListener.onShutdown();
                }
            }
        }
    }

    /**
     * Idle state. It keeps the service on or off depending on brand registration, and enters
     * connectingState only when there is a network and the status handler has not yet accepted the
     * conversation.
     */
    final class DisconnectedState extends EventHandler {

        public DisconnectedState(String name, String type) {
            super(name, type);
        }

        @Override
        public final void enter() {
            super.enter();
            listener.onDisconnected();
            // Re-checks the service state on every entry, and again on foreground and background
            // events.
            updateServiceState();
        }

        @Override
        public final void exit() {
            super.exit();
            // In this class, every transition out of this state goes to connectingState, so the
            // service is started before any connect attempt.
            connectionService.start();
        }

        @Override
        public final void onForeground(ForegroundEvent event) {
            updateServiceState();

            boolean socketOpen = provider.getStatusHandler().isAccepted(
                    conversationId);
            boolean connectedToNetwork = connectionService
                    != null && connectionService.isConnected();
            // Connects only when the network is up and isAccepted is false; if either condition
            // fails, the event is only logged.
            if (connectedToNetwork && !socketOpen) {
                transitionTo(connectingState);
            } else {
                Logger.debug(tag, "ignoring ForegroundEvent " + "(either no connection or already " +
                        "connected) network: " + connectedToNetwork + "is socket open = " + socketOpen);
            }
        }

        @Override
        public final void onBackground(BackgroundEvent event) {
            updateServiceState();
        }

        @Override
        public final void onNetworkAvailable(NetworkAvailableEvent ev) {
            /*
            even if the network returned but the user is in background, we should not try to
            reconnect
             */
            if (brandChecker.isBrandRegistered(conversationId)) {
                transitionTo(connectingState);
            } else {
                Logger.debug(tag, "ignoring NetworkAvailableEvent (conversation is not in the foreground)");
            }
        }

        @Override
        public final void onDisconnect(DisconnectEvent ev) {
            Logger.debug(tag, "ignoring DisconnectEvent (already connected");
        }

        @Override
        public final void onConnect(ConnectEvent ev) {
            // All three conditions must hold: the network is up, the conversation is not yet
            // accepted, and the brand is registered.
            if (connectionService != null && connectionService
                    .isConnected() && !provider.getStatusHandler().isAccepted(conversationId) &&
                    brandChecker.isBrandRegistered(conversationId)) {
                transitionTo(connectingState);
            } else {
                Logger.debug(tag, "ignoring ConnectEvent (either no connection or already connected " +
                        "or in bg");
            }
        }

        @Override
        public final void onEmpty(EmptyEvent ev) {
            Logger.debug(TAG, "ShutDown completed!");
            // There is nothing to tear down here, so an EmptyEvent shuts down immediately.
            shutdownListener.onShutdown();
        }

        /**
         * The service should run only while the brand is registered; start() is skipped if the
         * service already reports it is connected.
         */
        private void updateServiceState() {
            if (brandChecker.isBrandRegistered(conversationId)) { //user is in foreground. the
                // service should be ON
                if (!connectionService.isConnected()) {
                    Logger.trace(tag);
                    connectionService.start();
                }
            } else { //user is not in foreground. the service should be OFF
                Logger.trace(tag);
                connectionService.stop();
            }
        }
    }

    /**
     * Runs the connect task list in order, retrying a failed task with backoff. It aborts into
     * disconnectingState when a disconnect, background or empty event arrives.
     */
    final class ConnectingState extends EventHandler {
        /**
         * Set by onDisconnect and cleared by onConnect; abortIfNeeded reads it after each task
         * result.
         */
        boolean disconnectRequested = false;
        /**
         * Set to true by onBackground and to false by onForeground; when true, it forces an abort
         * at the next check.
         */
        boolean socketOpen = false;
        /**
         * Non-null only while waiting for a delayed retry; onRunTask clears it when the retry
         * fires.
         */
        private Runnable retryTimer = null;

        private EmptyEvent pendingEvent = null;
        /**
         * Recorded in enter() so that onRunTask knows which way to finish.
         */
        private boolean usesLoginFlow = false;

        public ConnectingState(String name, String type) {
            super(name, type);
        }

        @Override
        public final void enter() {
            super.enter();

            listener.onConnecting();

            // A stored token aborts the attempt: the listener is told and the machine returns to
            // disconnectedState without running any task.
            if (provider.getAccountRegistry().hasToken(
                    conversationId)){
                Logger.trace(tag + "_LoginFlow");
                listener.onConnectionAborted();
                transitionTo(disconnectedState);
                return;
            } else if (!provider.getAccountRegistry().isConnectionAllowed(conversationId) &&
                    provider.getAccountRegistry().getConnectionState(conversationId).hasConnectedBefore() &&
                    !provider.getAccountRegistry().getConnectionState(conversationId).isConnectionFailed()){
                // The login shortcut is taken only when the connection is not allowed, has
                // connected before, and did not fail last time; it runs the idp, database and
                // socket tasks, and the rest follows in ForegroundParentState.
                Logger.trace(tag + "_LoginFlow");
                foregroundTasks = taskLists.loginTasks;
                usesLoginFlow = true;
            } else {
                Logger.trace(tag + "_LoginFlow");
                foregroundTasks = taskLists.allTasks;
                usesLoginFlow = false;
            }

            // Resets the shared cursor, backoff and abort flags before the first RunTaskEvent.
            taskIndex = 0;
            retryPolicy.reset();
            disconnectRequested = false;
            socketOpen = false;
            pendingEvent = null;
            sendEvent(new RunTaskEvent());

        }

        @Override
        public final void onConnect(ConnectEvent ev) {
            super.onConnect(ev);
            Logger.trace(tag);
            // Cancels an earlier disconnect request so that the remaining connect steps go on.
            disconnectRequested = false;
        }

        @Override
        public final void onDisconnect(DisconnectEvent ev) {
            super.onDisconnect(ev);
            Logger.trace(tag);
            disconnectRequested = true;

            // Only a waiting retry is interrupted. A running task is allowed to report back, and
            // abortIfNeeded then sees the flag.
            if (retryTimer != null) { //we don't want to abort tasks in progress, only a
                // pending retry
                transitionTo(disconnectingState);
            }
        }

        @Override
        public final void onForeground(ForegroundEvent event) {
            super.onForeground(event);
            Logger.trace(tag);
            socketOpen = false;
        }

        @Override
        public final void onBackground(BackgroundEvent event) {
            super.onBackground(event);
            Logger.trace(tag);
            socketOpen = true;

            if (retryTimer != null) { //we don't want to abort tasks in progress, only a
                // pending retry
                transitionTo(disconnectingState);
            }
        }

        @Override
        public final void onEmpty(EmptyEvent ev) {
            Logger.trace(tag);
            pendingEvent = ev;
        }

        @Override
        public final void onTaskSuccess(TaskSuccessEvent msg) {
            super.onTaskSuccess(msg);
            Logger.debug(tag, "Task " + msg.taskResult + " finished successfully");

            // Checked before moving on, so a disconnect or background event received while the
            // task ran stops the chain here.
            if (abortIfNeeded()) {
                return;
            }

            taskIndex++;
            retryPolicy.reset();

            Logger.trace(tag);
            sendEventDelayed(new RunTaskEvent(taskIndex, retryPolicy.attempts), retryPolicy.nextDelay);
        }

        @Override
        public final void onTaskFailed(TaskFailedEvent msg) {
            super.onTaskFailed(msg);
            String errorMsg = msg.taskException == null ? "--no exception--" : msg
                    .taskException.getMessage();
            Logger.warn(tag, "Connection task " + msg.taskType + " failed " + errorMsg);

            // A failure first takes a backoff step; a nextDelay of -1 means the retry budget is
            // exhausted.
            retryPolicy.computeNextDelay();
            if (retryPolicy.nextDelay == -1) {
                Logger.error(tag, "Connection task " + msg.taskType + " failed. max retries " + "achieved. Finishing connecting flow.");
                if (listener != null) {
                    listener.onConnectionError(msg.taskType, errorMsg);
                }

                // The listener is told first, then the machine moves to disconnectedState, and
                // then the failure flag is set so that the next enter() skips the login flow.
                transitionTo(disconnectedState);
                provider.getAccountRegistry().getConnectionState(conversationId).setConnectionFailed(true);

                return;
            } else if (abortIfNeeded()) {
                return;
            }

            new StringBuilder("Scheduling Task ").append(msg.taskName).append(" in ").append(retryPolicy.nextDelay)
                    .append(" millis. retry number = ").append(retryPolicy.attempts);
            Logger.trace(tag);

            // The same taskIndex is sent again, so the failed task is retried rather than skipped.
            retryTimer = sendEventDelayed(new RunTaskEvent(taskIndex, retryPolicy.attempts),
                    retryPolicy.nextDelay);
        }

        @Override
        public final void onRunTask(RunTaskEvent msg) {
            // The pending retry (if any) has fired, so no waiting timer remains to cancel.
            retryTimer = null;

            if (abortIfNeeded()) {
                return;
            }

            // With the 3-task login list, indices 0 to 2 each run one task, and index 3 ends the
            // flow.
            if (taskIndex < foregroundTasks.size()) {
                ListenableTask t = foregroundTasks.get(taskIndex);
                ((BrandTask)t).setBrandId(conversationId);

                Logger.debug(tag, "Running task: " + t.getClass().getSimpleName() + " Retry #" + retryPolicy.attempts + ", After delay: " + retryPolicy.nextDelay);
                t.execute();
            } else {
                Logger.debug(tag, "Connected flow finished successfully! :)");
                if (usesLoginFlow) {
                    Logger.trace(tag);
                    // The SecondaryConnectEvent triggers ForegroundParentState.onConnected, which
                    // runs connectedTasks.
                    transitionWithEvent(connectedForegroundState, new SecondaryConnectEvent());
                } else {
                    // A completed full flow clears the earlier failure flag, so the login shortcut
                    // becomes eligible again.
                    provider.getAccountRegistry().getConnectionState(conversationId).setConnectionFailed(false);
                    transitionTo(connectedForegroundState);
                }
            }


        }

        @Override
        public final boolean isConnecting() {
            return true;
        }

        /**
         * An EmptyEvent takes priority and is forwarded with the transition; a disconnect request
         * or the socketOpen flag comes next. A true result means a transition has already been
         * made, so the caller must return.
         */
        private boolean abortIfNeeded() {
            if (pendingEvent != null) {
                Logger.trace(tag);
                transitionWithEvent(disconnectingState, pendingEvent);
            } else if (disconnectRequested || socketOpen) {
                Logger.trace(tag);
                // no point in performing the rest of the commands - just end the commands chain
                //                    and engage the disconnect sequence
                transitionTo(disconnectingState);
            } else {
                return false;
            }
            return true;
        }

        @Override
        public final void exit() {
            super.exit();
            // Cancels a scheduled retry so that it cannot run a task after this state has been
            // left.
            if (retryTimer != null) {
                //abort any configured connection retry
                Logger.trace(tag);
                cancelScheduled(retryTimer);
                retryTimer = null;
            }
        }


    }

}
