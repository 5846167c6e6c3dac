/*
 * Receives the WebRTC events of one peer connection and logs each under a tag built from an id.
 * Each local ICE candidate becomes a small JSON message sent through the CoApp signalling channel
 * to the other side. Remote stream additions and removals go to the listener field, each on its
 * own new thread, so the listener must be set before the connection can report streams. All other
 * events are only logged.
 */
package com.evdedex.internal;

import com.evdedex.coapp.CoApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public class PeerObserver implements PeerConnection.Observer {
	private final String tag;
	
	/**
	 * The default id is the current time in whole seconds as a string, e.g. 12345678 ms gives
	 * "12345", so observers built in the same second share a tag.
	 */
	PeerObserver(){
		this(System.currentTimeMillis() / 1000L + "");
	}

	public PeerObserver(String id) {
		tag = CoAppLog.tagFor(PeerObserver.class, id);
	}

	public interface RemoteStreamListener {
		void onStreamAdded(MediaStream stream);

		void onStreamRemoved(MediaStream stream);
	}

	/**
	 * Must be assigned before onAddStream or onRemoveStream runs; the assert there checks this
	 * only when assertions are enabled.
	 */
	public RemoteStreamListener listener;

	@Override
	public void onSignalingChange(PeerConnection.SignalingState newState) {
		CoAppLog.logDebug(tag, "onSignalingChange");
	}

	@Override
	public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
		CoAppLog.logDebug(tag, "onIceConnectionChange state: " + newState.toString());
	}

	@Override
	public void onIceConnectionReceivingChange(boolean receiving) {
		CoAppLog.logDebug(tag, "onIceConnectionReceivingChange " + receiving);
	}

	@Override
	public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
		CoAppLog.logDebug(tag, "onIceGatheringChange state: " + newState.toString());
	}

	@Override
	public void onIceCandidate(IceCandidate candidate) {
		CoAppLog.logDebug(tag, "onIceCandidate: " + candidate);
		// The keys carry the candidate's media id, its m-line index and its SDP line under
		// "candidate"; if a put throws, the trace is printed and nothing is sent.
		JSONObject message = new JSONObject();
		try {
			message.put("sdpMid", candidate.sdpMid);
			message.put("sdpMLineIndex", candidate.sdpMLineIndex);
			message.put("candidate", candidate.sdp);
			CoApp.getInstance().sendSignal(message.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onIceCandidatesRemoved(IceCandidate[] candidates) {
		CoAppLog.logDebug(tag, "onIceCandidatesRemoved: " + candidates.toString());
	}

	@Override
	public void onAddStream(final MediaStream stream) {
		assert listener != null;
		if (stream != null) {
			CoAppLog.logDebug(tag, String.format("onAddStream(%s)", stream.toString()));
			// The listener runs on a fresh thread so the WebRTC callback returns at once; because
			// add and remove each get their own thread, their relative order at the listener is
			// not guaranteed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					listener.onStreamAdded(stream);
				}
			}).start();
		}else{
			CoAppLog.logNotice(tag, "onAddStream() supplied stream is NULL");
		}
	}

	@Override
	public void onRemoveStream(final MediaStream stream) {
		assert listener != null;
		if (stream != null) {
			CoAppLog.logDebug(tag, String.format("onRemoveStream(%s)", stream.toString()));
			new Thread(new Runnable() {
				@Override
				public void run() {
					listener.onStreamRemoved(stream);
				}
			}).start();
		}else{
			CoAppLog.logNotice(tag, "onRemoveStream() supplied stream is NULL");
		}
	}
	
	@Override
	public void onDataChannel(DataChannel dc) {
		CoAppLog.logDebug(tag, "onDataChannel");
	}

	@Override
	public void onRenegotiationNeeded() {
		CoAppLog.logDebug(tag, "onRenegotiationNeeded");
	}

	@Override
	public void onAddTrack(RtpReceiver rcvr, MediaStream[] streams) {
		CoAppLog.logWarning(tag, "Unimplemented method onAddTrack() called!");
	}
}
