/*
 * Callbacks for remote and local media streams appearing or going away, and for toggle updates.
 */
package com.evdedex.internal;

import org.webrtc.MediaStream;

public interface StreamListener {

	void onRemoteStreamAvailable(MediaStream stream);

	void onLocalStreamAvailable(MediaStream stream);

	void onRemoteStreamRemoved(MediaStream stream);

	void onTogglesUpdated();

}
