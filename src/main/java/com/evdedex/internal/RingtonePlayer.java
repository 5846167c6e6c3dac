/*
 * Plays a looping ringtone on the ring stream, vibrates while the ringer is in vibrate mode, and
 * switches audio mode and speaker routing for calls. One process-wide instance holds the
 * AudioManager, the Vibrator and a content observer that is registered on Settings.Global by the
 * first playRingtone and removed in release, so setting changes re-check vibration. A generation
 * counter, guarded by the instance lock, lets stopRingtone and release cancel a player that a
 * background thread is still building. The player field is assigned only under that same lock.
 */
package com.evdedex.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import com.evdedex.coapp.LPCoApp;

public class RingtonePlayer implements ContentChangeObserver.ChangeListener {

	static final String tag = CoAppLog.tagFor(RingtonePlayer.class);

	final Context context;

	/**
	 * Created on first request with that caller's context, which is then kept for the life of the
	 * process; getInstance() passes the application context.
	 */
	@SuppressLint("StaticFieldLeak")
	private static RingtonePlayer instance = null;

	final AudioManager audioManager;
	private volatile boolean mObserverRegistered = false;
	private final ContentChangeObserver volumeObserver;
	/**
	 * -1 means nothing was saved; on restore any value that is not positive falls back to
	 * MODE_NORMAL.
	 */
	private int savedMode = -1;
	/**
	 * Bumped by every play, stop and release; a setup thread whose captured value no longer
	 * matches throws its player away. Example: play sets 1, a stop makes it 2 before the thread
	 * locks, the thread sees 1 != 2 and releases.
	 */
	private int generation = 0;
	MediaPlayer player;
	private final Vibrator vibrator;

	private RingtonePlayer(Context context) {
		this.context = context;
		audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
		final IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		volumeObserver = new ContentChangeObserver(LPCoApp.getHandler(), this);
	}

	/**
	 * Singleton accessor
	 *
	 * @return the instance
	 */
	public static RingtonePlayer getInstance() {
		LPCoApp coApp = LPCoApp.getInstance();
		return getInstance(coApp.getApplicationContext());
	}

	public static RingtonePlayer getInstance(Context context){
		if (instance == null) {
			instance = new RingtonePlayer(context);
		}
		return instance;
	}

	/**
	 * Sets in-call mode for audio management
	 *
	 * @param inCall true to switch to communication mode, false to restore the previous mode
	 */
	public final void setInCallMode(boolean inCall) {
		if (inCall) {
			// If a call mode is already active, savedMode is left as it was, so a later restore
			// returns to the mode from before the call.
			if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION
					|| audioManager.getMode() == AudioManager.MODE_IN_CALL) {
				return;
			}
			savedMode = audioManager.getMode();
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setMode(savedMode > 0 ? savedMode : AudioManager.MODE_NORMAL);
		}
	}

	public final void playRingtone(final Uri uri) {
		// Registered once, with descendants included, so a change to any global setting reaches
		// onContentChanged.
		if (!mObserverRegistered) {
			context
					.getContentResolver()
					.registerContentObserver(
							Settings.Global.CONTENT_URI,
							true,
							volumeObserver);
			mObserverRegistered = true;
		}

		// Ends any current ringtone first, so at most one player is kept in the field.
		stopRingtone();
		final int gen;
		synchronized (this) {
			gen = ++generation;
		}

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(context, uri);
					player.setAudioStreamType(AudioManager.STREAM_RING);
					player.setLooping(true);
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mplayer) {
							mplayer.start();
							// Vibration is started only here, after start(), because
							// updateVibration vibrates only while the player is playing.
							if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
								RingtonePlayer.this.updateVibration();
							}
						}
					});
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
							// Releases the player and cancels vibration; returning false leaves
							// the error unhandled for MediaPlayer.
							stopRingtone();
							return false;
						}
					});

					synchronized (RingtonePlayer.this) {
						// A stop since this call started means this player is no longer wanted.
						if (gen != generation) {
							player.release();
							return;
						}
						// The field is set before prepareAsync, under the lock, so stopRingtone
						// always sees and releases this player.
						RingtonePlayer.this.player = player;
						player.prepareAsync();
					}
				} catch (Exception e) {
					CoAppLog.logWtf(tag, "Error during MediaPlayer rampup");
					stopRingtone();
				}

			}
		});
		th.start();
	}

	/**
	 * Runs under the same lock as the setup thread's assignment, so it either sees the new player
	 * or makes that thread discard it; the field is cleared and vibration cancelled even when
	 * releasing throws.
	 */
	final synchronized void stopRingtone() {
		generation++;
		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.stop();
				}
				player.reset();
				player.release();
			} catch (Exception e) {
				CoAppLog.logWtf(tag, "Exception while releasing MediaPlayer");
			}
		}
		player = null;
		vibrator.cancel();
	}

	/**
	 * Routes call audio to the loudspeaker or back to the earpiece; true when the route now
	 * matches the request.
	 */
	public final boolean toggleExternalSpeaker(boolean enabled) {
		audioManager.setSpeakerphoneOn(enabled);
		// Reads the route back, so false means the system did not apply the request.
		return audioManager.isSpeakerphoneOn() == enabled;
	}

	public final void release() {
		if (mObserverRegistered) {
			context.getContentResolver().unregisterContentObserver(volumeObserver);
			mObserverRegistered = false;
		}
		synchronized (this) {
			// Bumped even when no player exists yet, so a setup thread still running will release
			// its player instead of storing it.
			generation++;
		}
		if (player == null) {
			return;
		}
		stopRingtone();
	}

	@Override
	public final void onContentChanged() {
		updateVibration();
	}

	final void updateVibration() {
		// Any ringer mode other than vibrate stops vibration, even when nothing is ringing.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
			vibrator.cancel();
		}
		if (player != null) {
			// Silent and normal modes leave the sound alone; vibrate mode restarts the pattern
			// from the beginning.
			switch (audioManager.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					vibrator.cancel();
					if (player.isPlaying() && vibrator.hasVibrator()) {
						long[] pattern = new long[]{0, 200, 200, 200, 200, 200, 500, 500, 200, 500, 200, 500,
								500, 200, 200, 200, 200, 200, 1000
						};
						// The pattern alternates off and on durations in milliseconds, starting
						// with no delay; repeat index 0 loops it until cancel.
						vibrator.vibrate(pattern, 0);
					}
					break;
			}
		}
	}
}
