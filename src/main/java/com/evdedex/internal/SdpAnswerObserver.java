/*
 * Handles the results of creating and setting an SDP answer. A created answer is applied as the
 * local description of peerConnection, with this object as the observer, so the result of that set
 * is logged here too, and the answer is sent as {"type":"answer","sdp":...} through
 * CoAppRTCClient. peerConnection must be assigned before creation completes, and failures are only
 * logged.
 */
package com.evdedex.internal;

import com.evdedex.coapp.webrtc.CoAppRTCClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class SdpAnswerObserver implements SdpObserver {
	private final String tag;

	public PeerConnection peerConnection;

	public SdpAnswerObserver(){
		this(System.currentTimeMillis() / 1000L + "");
	}

	public SdpAnswerObserver(String id){
		tag = CoAppLog.tagFor(SdpAnswerObserver.class, id);
	}
	
	@Override
	public void onCreateSuccess(SessionDescription sdp) {
		CoAppLog.logDebug(tag, "onCreateSuccess");
		assert peerConnection != null;
		peerConnection.setLocalDescription(this, sdp);
		JSONObject message = new JSONObject();
		try {
			message.put("type", "answer");
			message.put("sdp", sdp.description);
			CoAppRTCClient.getInstance().sendSignal(message.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSetSuccess() {
		CoAppLog.logDebug(tag, "onSetSuccess");
	}

	@Override
	public void onCreateFailure(String error) {
		CoAppLog.logNotice(tag, "onCreateFailure: " + error);
	}

	@Override
	public void onSetFailure(String error) {
		CoAppLog.logNotice(tag, "onSetFailure: " + error);
	}

}
