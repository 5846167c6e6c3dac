package com.evdedex.internal;

import android.graphics.Point;

import com.evdedex.coapp.BuildConfig;
import com.evdedex.coapp.webrtc.CoAppRTCClient;

import java.util.Locale;

import org.webrtc.Camera1Enumerator;

/**
 * Camera and capture settings for CoAppRTCClient media devices.
 */
class CameraUtils {
	
	private final static String tag = CoAppLog.tagFor(CameraUtils.class);

	/**
	 * Returns the name of the specific front camera.
	 *
	 * @param device the MediaDevice to query
	 * @return the corresponding front camera name
	 */
	static String findFrontCameraName(CoAppRTCClient.MediaDevice device) {
		//noinspection SwitchStatementWithoutDefaultBranch
		switch (device) {
			case CAMERA:
				// Attempt to get the device names as *Camera* 1 API instances
				final Camera1Enumerator camera1Enumerator = new Camera1Enumerator();
				// Returns the first front-facing camera in enumeration order. Returns null if
				// there is none, or for any device other than CAMERA.
				for (String deviceName : camera1Enumerator.getDeviceNames()) {
					if (camera1Enumerator.isFrontFacing(deviceName)) {
						return deviceName;
					}
				}
				break;
		}
		CoAppLog.logNotice(tag, String.format("Unable to find name for camera device '%s'", device));
		return null;
	}

	/**
	 * Returns the desired framerate the camera should use for capturing. Currently 20 fps for
	 * every device.
	 *
	 * @param device the MediaDevice to query
	 * @return the corresponding framerate to be used for camera capturing
	 */
	static int getFramerate(CoAppRTCClient.MediaDevice device) {
		// Both SCREEN and CAMERA get 20 fps.
		int fps = 20;
		switch (device) {
			case SCREEN:
				fps = 20;
				break;
			case CAMERA:
				fps = 20;
				break;
		}
		return fps;
	}

	/**
	 * Returns the preferred size to use for the given MediaDevice, considering the dimensions of the screen.
	 *
	 * @param device   the MediaDevice to query
	 * @param realSize a Point containing the unscaled screen size
	 * @return Point containing the desired size to use for camera capturing
	 */
	static Point getCaptureSize(CoAppRTCClient.MediaDevice device, Point realSize) {
		// The limit is 640x480 for landscape and 480x640 for portrait. A square size counts as
		// portrait (x <= y).
		int maxX = 640, maxY = 480;
		if (realSize == null) {
			// No screen size was received - go with the default resolution dimensions
			realSize = new Point(480, 640);
			CoAppLog.logVerbose(tag, String.format(Locale.getDefault(),
					"No screensize obtained. Using default (w: %d / h: %d)", realSize.x, realSize.y));
		}

		// For portrait-oriented sizes "rotate" the limiting vector
		if (realSize.x <= realSize.y) {
			int tmp = maxX;
			maxX = maxY;
			maxY = tmp;
		}

		float scale = 1f;
		// Only one axis sets the scale, and width is checked first. 1920x1080 scales by 1/3 to
		// 640x360. 1080x1920 scales by 480/1080 to 480x853, so height can still exceed the
		// portrait limit of 640.
		if (realSize.x > maxX) scale *= (maxX / (float) realSize.x);
		else if(realSize.y > maxY) scale *= (maxY / (float) realSize.y);

		// Debug builds throw on a zero or negative dimension or scale; release builds pass it
		// through.
		if (BuildConfig.DEBUG){
			if (!(0 < scale && 0 < realSize.x && 0 < realSize.y))
				throw new AssertionError("None of these params should be 0!");
		}

		// The int cast truncates, e.g. 853.33 becomes 853.
		Point captureSize = new Point((int) (realSize.x * scale), (int) (realSize.y * scale));
		CoAppLog.logVerbose(tag, String.format(Locale.getDefault(),
				"Setting capturing size for '%s' to x: %d\ty: %d", device, captureSize.x, captureSize.y));
		return captureSize;
	}
}
