/*
 * Runs one brand's connection lifecycle by turning app, network, service and socket signals into
 * events posted to a ConnectionStateMachine, and by reacting to that machine's listener callbacks
 * with broadcasts and cleanup. SocketListener receives socket states and disconnect codes. An open
 * socket starts an UpdatesRequest, and its success marks the socket ready. Socket errors, closes,
 * unhandled disconnect codes and failed updates each post a SocketProblemEvent instead.
 * Disconnection clears the updated and ready flags, unregisters the listener and empties the
 * timeout queue's handler. The last update time is persisted per brand, and zero means no update
 * has happened yet.
 */
package com.evdedex.internal;

import android.os.Bundle;

public class BrandConnection {

	protected static final String TAG = "dbp";
	
	protected LpPreferences prefs;
	protected final ConversationController brandContext;
	protected SocketListener socketListener;
	/**
	 * Only stored and returned through getConnectTime and setConnectTime; nothing in this class
	 * derives it.
	 */
	protected long connectTime;
	protected String brandId;
	protected long lastUpdateTime;
	/**
	 * Change this only through setUpdated, which broadcasts and acknowledges reads only when the
	 * value actually flips.
	 */
	public boolean isUpdated = false;
	public boolean isConnected = false;
	/**
	 * Written by setSocketReady and sent in its broadcast; the isSocketReady() method ignores this
	 * field and asks the state machine instead.
	 */
	public boolean isSocketReady = false;
	/** Set by GetUpdatedUserTask once the assigned agent was refreshed for this brand. */
	public boolean updated = false;
	
    /**
     * Receives every event this class posts; resetTaskHandler can swap its executor.
     */
    protected ConnectionStateMachine taskHandler;
    
    public final class SocketListener extends SocketStateCallback {
		
		/**
		 * One-shot callback for a task waiting on the socket: it is cleared after the first OPEN,
		 * CLOSED or ERROR, so later state changes go to the state machine instead.
		 */
		public TaskListener pendingCallback;
		
		@Override
		public void onStateChanged(SocketStatus.State state) {
			Logger.debug("_LoginFlow" + TAG, "onStateChanged with state " + state.name());
			switch (state) {
				case CLOSED:
					// intentional fall-through
				case ERROR:
					// A waiting task gets the failure as an OPEN_SOCKET error; with no waiting
					// task, the state machine is told through a SocketProblemEvent.
					if (pendingCallback != null) {
						Logger.debug("_LoginFlow" + TAG, "Notify error to task callback");
						pendingCallback.onError(TaskType.OPEN_SOCKET, new Exception("Open Socket - " + state.name()));
						pendingCallback = null;
					} else {
						Logger.debug(TAG, "Notify socket closed to state machine");
						onSocketProblem();
					}
					break;
				
				case OPEN:
					if (pendingCallback != null) {

						Logger.debug("_LoginFlow" + TAG, "Notify socket open successfully to task callback");
						ConnectionTimings.logOpenSocketEnd();
						pendingCallback.onSuccess();
						pendingCallback = null;
					} else {
						Logger.debug(TAG, "Notify socket open successfully but callback is null - CHECK THIS OUT!");
					}
					// The broadcast and the update fetch run on every OPEN, whether or not a task
					// was waiting.
					Broadcaster.sendBroadcast("BROADCAST_SOCKET_OPEN_ACTION");
					startUpdatingData();
					break;
				default:
					break;
			}
		}
		
		@Override
		public void onDisconnected(String reason, int code) {
			Logger.debug("_LoginFlow" + TAG, "onDisconnected, reason " + reason + " code " + code);
			// A code of 0 is ignored entirely: no event is posted and nothing is notified.
			if (code == 0) {
			    // ignore
				return;
			}

			switch (code) {
				// 4401 and 4407 are treated as an expired token: a DisconnectEvent is posted and
				// the host is reset through onReset, instead of the socket-problem path that every
				// other nonzero code takes.
				case 4401: // fallthrough
				case 4407:
				    startDisconnecting();
					notifyTokenExpired();
					break;
				default:
					Logger.debug("_LoginFlow" + TAG, "on disconnect: " + " code " + code + ", Notify socket closed to state machine");
					onSocketProblem();
					break;
			}
		}
	    
    }
	
    public BrandConnection(ConversationController brandContext, String brandId) {
    	this.brandContext = brandContext;
    	
        prefs = LpPreferences.getInstance();
        // Uses the constructor argument because this.brandId is assigned only on the next line;
        // the default 0 marks a brand that has never been updated.
        lastUpdateTime = LpPreferences.getLong("KEY_PREF_LAST_UPDATE_TIME", brandId, 0L);
        this.brandId = brandId;
        socketListener = new SocketListener();

        // Callbacks the state machine uses to report progress; they only broadcast, record timings
        // or clean up, and post no events back.
        ConnectionListener taskHandlerListener = new ConnectionListener() {

            @Override
            public void onConnectionError(TaskType taskType, String error) {
               brandContext.eventBroadcaster.onUpload(taskType, error);
               Broadcaster.sendBroadcast("BROADCAST_CONNECTING_TO_SERVER_ERROR");
            }

            @Override
            public void onConnecting() {
                Broadcaster.sendBroadcast("BROADCAST_START_CONNECTING");
                ConnectionTimings.markConnectStart();
                Logger.debug("_LoginFlow" + TAG, "Start connecting for brand: " + brandId);
            }

            // Both disconnecting and disconnected run handleDisconnected, so the cleanup can run
            // twice for one disconnect.
            @Override
            public void onDisconnecting() {
                handleDisconnected();
                ConnectionTimings.logDisconnect();
            }

            @Override
            public void onDisconnected() {
                handleDisconnected();
                Logger.debug("_LoginFlow" + TAG, "On disconnected for brand: " + brandId);
            }

            @Override
            public void onConnected() {
                Logger.debug("_LoginFlow" + TAG, brandId + ": connected!");
                ConnectionTimings.logConnected();
            }

            @Override
            public void onConnectionAborted() {
               notifyTokenExpired();
            }
        };
        
        // isConnected reports device network availability, not socket state; stop unregisters the
        // network receiver and nulls it, so a second stop does nothing, and start re-registers it.
        ConnectionService taskHandlerConnectionService = new ConnectionService() {
            @Override
            public boolean isConnected() {
                return NetworkMonitor.isNetworkAvailable();
            }

            @Override
            public void stop() {
                SdkCore core = SdkCore.instance;
                if (core.receiver != null) {
                    NetworkMonitor monitor = core.receiver;
                    if (monitor.receiver != null) {
                        Logger.debug(NetworkMonitor.TAG);
                        SdkCore.instance.appContext.unregisterReceiver(monitor.receiver);
                        monitor.receiver = null;
                    }
                }
            }

            @Override
            public void start() {
                SdkCore core = SdkCore.instance;
                if (core.receiver != null) {
                    core.receiver.register();
                }
            }
        };
        
        // Hands the state machine the stores and status handler owned by the brand's
        // ConversationController.
        ServiceProvider taskHandlerServiceProvider = new ServiceProvider() {
            @Override
            public AccountRegistry getAccountRegistry() {
                return brandContext.brandRegistry;
            }

            @Override
            public ClockOffsetStore getClockOffsetStore() {
                return brandContext.brandStore;
            }

            @Override
            public ConversationStore getConversationStore() {
                return brandContext.conversationStore;
            }

            @Override
            public UsersTable getUsersTable() {
                return brandContext.tokenStore;
            }

            @Override
            public StatusHandler getStatusHandler() {
                return brandContext;
            }
        };

        taskHandler = new ConnectionStateMachine(taskHandlerServiceProvider, taskHandlerConnectionService, BrandRegistry.getInstance(), brandId, taskHandlerListener);
        // The executor is built after the machine because it takes the machine as an argument.
        taskHandler.executor = new TaskExecutor(Executors2.defaultExecutor, taskHandler);

    }
    
    /**
     * Registers the shared socketListener under the brand's socket URL and returns it; the private
     * token URL is only logged.
     */
    public final SocketListener registerSocket() {
    	String channelURL = brandContext.brandRegistry.getSocketUrl(brandId);
		String connectionUrl = brandContext.brandRegistry.getPrivateTokenUrl(brandId);
		Logger.debug("_LoginFlow" + TAG, "Register socket for brand " + brandId + ", connectionUrl = " + connectionUrl);
		SocketManager.getInstance().registerListener(channelURL, socketListener);
		
		return socketListener;
    }
    
    public final void onNetworkLost() {
    	Logger.debug("_LoginFlow" + TAG);
    	taskHandler.postEvent(new NetworkLostEvent());
    }

    public final void onNetworkAvailable() {
    	Logger.debug("_LoginFlow" + TAG);
    	taskHandler.postEvent(new NetworkAvailableEvent());
    }
        
    public final void onMoveToForeground() {
    	Logger.debug("_LoginFlow" + TAG, "moveToForeground for brand " + brandId);
    	taskHandler.postEvent(new ForegroundEvent());
    }
    
    public final void onMoveToBackground(long backgroundTimeout) {
    	Logger.debug("_LoginFlow" + TAG, "moveToBackground for brand " + brandId);
    	// The timeout is stored before the event is posted, so it is already in place when the
    	// event is handled.
    	taskHandler.backgroundTimeout = backgroundTimeout;
    	taskHandler.postEvent(new BackgroundEvent());
    }
    
    public final void onServiceStarted() {
    	Logger.debug("_LoginFlow" + TAG, "serviceStarted for brand " + brandId);
    	taskHandler.postEvent(new ServiceOnEvent());
    }
    
    public final void onServiceStopped() {
    	Logger.debug("_LoginFlow" + TAG, "serviceStopped for brand " + brandId);
    	taskHandler.postEvent(new ServiceOffEvent());
    }
    
    public final void startConnecting() {
    	Logger.debug("_LoginFlow" + TAG, "startConnecting for brand " + brandId);
    	taskHandler.postEvent(new ConnectEvent());
    }
    
    public final void startDisconnecting() {
    	Logger.debug("_LoginFlow" + TAG, "startDisconnecting for brand " + brandId);
    	taskHandler.postEvent(new DisconnectEvent());
    }
    
    protected final void onSocketProblem() {
    	Logger.debug("_LoginFlow" + TAG, "onSocketProblem for brand " + brandId);
    	taskHandler.postEvent(new SocketProblemEvent());
    }

	/**
	 * see if at this time socket is open
	 */
    public final boolean isSocketOpen() {
    	// Locks on this object; isSocketReady() reads the same state without the lock.
    	synchronized (this) {
    		return taskHandler.getCurrentState().isSocketOpen();
		}
    }

    /**
     * Broadcasts on every call, even when the value is unchanged, with the brand id attached.
     */
    public final void setSocketReady(boolean isReady) {
    	isSocketReady = isReady;

    	Bundle extras = new Bundle();
		extras.putBoolean("BROADCAST_KEY_SOCKET_READY_EXTRA", isSocketReady);
		extras.putString("BROADCAST_KEY_BRAND_ID", brandId);
    	Broadcaster.sendBroadcastWithExtras("BROADCAST_KEY_SOCKET_READY_ACTION", extras);
    }
    
    public final boolean isSocketReady() {
    	return taskHandler.getCurrentState().isSocketReady();
    }
    
    public final long getConnectTime() {
    	return connectTime;
    }
    public final void setConnectTime(long connectTime) {
    	this.connectTime = connectTime;
    }
    
    public final long getLastUpdateTime() {
    	return lastUpdateTime;
    }

	protected final void startUpdatingData() {
		Logger.debug(TAG, "Socket open - starting updating data...");
		// A failed update fetch is treated like a broken socket and posts SocketProblemEvent.
		UpdatesRequest task = new UpdatesRequest(brandContext, brandId, new Callback2() {

				@Override
				public void onSuccess(Object r) {
					Logger.debug("_LoginFlow" + TAG, "getUpdates - Socket connection updates Success");
					ConnectionTimings.logSocketReady();
					setSocketReady(true);
				}

				@Override
				public void onError(Throwable t) {
					Logger.debug("_LoginFlow" + TAG, "getUpdates - Error. " + t.getMessage());
					onSocketProblem();
				}
			});
		task.execute();
	}

	/** Set last update timestamp and return whether this was the first update (timestamp == 0)*/
    public final boolean setLastUpdateTime(long lastUpdateTime) {
    	// The preference is written before the field is updated. For example, with a stored 0, a
    	// call with 500 returns true and stores 500; a second call then returns false.
    	boolean isFirstUpdate = this.lastUpdateTime == 0;
    	LpPreferences.putLong("KEY_PREF_LAST_UPDATE_TIME", brandId, lastUpdateTime);
    	this.lastUpdateTime = lastUpdateTime;
		return isFirstUpdate;
    }
    
    public final boolean isFirstUpdate() {
    	return (lastUpdateTime == 0);
    }
    
    public final void resetTaskHandler() {
        // The executor is replaced only when it is idle, so a running task is never left without
        // its executor.
        if (!taskHandler.executor.isRunning()) {
            taskHandler.executor = new TaskExecutor(Executors2.defaultExecutor, taskHandler);
        }
    }
    
    public final void setUpdated(boolean value) {
		// Runs only when the value changes. For example, false to true broadcasts, calls
		// onToggle(true) and sends a read ack; a repeated true does nothing.
		if (value != isUpdated) {
			Logger.debug("_LoginFlow" + TAG);
			isUpdated = value;

			Bundle extras = new Bundle();
			extras.putString("BROADCAST_KEY_BRAND_ID", brandId);
			extras.putBoolean("BROADCAST_AMS_CONNECTION_UPDATE_EXTRA", isUpdated);
			Broadcaster.sendBroadcastWithExtras("BROADCAST_AMS_CONNECTION_UPDATE_ACTION", extras);
	    	brandContext.eventBroadcaster.onToggle(isUpdated);

	    	if (isUpdated) {
	    		brandContext.dataSync.sendReadAck(brandId);
	    	}
		}
    	
    }
	
    private void handleDisconnected() {
        Logger.debug("_LoginFlow" + TAG, brandId + ": disconnected!");
        // Clears the updated flag first, then socket readiness, before detaching the socket
        // listener.
        setUpdated(false);
        
        setSocketReady(false);
        
		String channelURL = brandContext.brandRegistry.getSocketUrl(brandId);
		String connectionUrl = brandContext.brandRegistry.getPrivateTokenUrl(brandId);
		Logger.debug("_LoginFlow" + TAG, "Unregister socket for brand " + brandId + ", connectionUrl = " + connectionUrl);
		SocketManager.getInstance().unregisterListener(channelURL, socketListener);
        
		MessageTimeoutQueue messageQueue = brandContext.formManager.timeoutQueue;
		Logger.debug(MessageTimeoutQueue.TAG);
		SafeHandlerThread handlerThread = messageQueue.messageQueue;
		try {
			// This blocks until the handler thread is ready, then removes every pending callback
			// and message; any failure is logged as a handler that is not ready.
			handlerThread.readyLatch.await();
			handlerThread.handler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			Logger.error(SafeHandlerThread.TAG + handlerThread.getName(), "Handler is not ready");
		}
    }

    private void notifyTokenExpired() {
        Logger.debug("_LoginFlow" + TAG, brandId + ": notifying host app token expired!");
     	// The host app is notified through onReset on the brand's event broadcaster.
     	brandContext.eventBroadcaster.onReset();
    }
    
}
