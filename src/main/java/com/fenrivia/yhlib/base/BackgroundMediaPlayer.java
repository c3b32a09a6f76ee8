/*
 * Plays audio from a URL through one MediaPlayer kept in a static field, so every instance drives
 * and stops the same player. play(urls) reports BUFFER and prepares on a worker thread; onPrepared
 * then starts playback, and state changes go to the StatusListener. With a SeekBar, a Timer ticks
 * once a second and posts to a Handler that moves the bar, while buffering updates fill its
 * secondary progress. stop releases the player and nulls the field; playUrl re-creates it through
 * init.
 */
package com.fenrivia.yhlib.base;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundMediaPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	public static enum STATUS {
		STOP, PLAY, PAUSE, BUFFER
	};

	private static MediaPlayer mediaPlayer;

	/**
	 * Assigned only by init, stop and onPrepared; pauses and buffering reach listeners but do not
	 * change it.
	 */
	public STATUS status;

	private StatusListener listener;

	public interface StatusListener {
		void onStatusChanged(STATUS status);
	}

	private Timer mTimer = new Timer();

	private boolean inited = false;

	/**
	 * Runs once a second on the Timer thread and updates the seek bar through handleProgress. It
	 * skips updates while the bar is pressed, so the thumb does not move under the user's finger,
	 * and while stop() has left no player.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		@SuppressLint("HandlerLeak")
		public void run() {
			if (skbProgress == null)
				return;
			if (mediaPlayer == null)
				return;
			if (mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			if (mediaPlayer == null)
				return;
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// Maps the position into the bar's range: max 100, position 30000 ms and duration
				// 120000 ms give 25.
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
			}
		};
	};

	private SeekBar skbProgress;

	public BackgroundMediaPlayer() {
		init();
	}

	public BackgroundMediaPlayer(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		init();
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	public MediaPlayer getPlayer() {
		return mediaPlayer;
	}

	private void init() {
		try {
			// Listeners are registered only when this call creates the player, so they point at
			// the instance that created it. A later instance just stops the shared player.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				if (skbProgress != null)
					mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				status = STATUS.STOP;
			} else
				mediaPlayer.stop();
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
	}

	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	public void seekTo(int progress) {
		mediaPlayer.seekTo(progress);
	}

	public void play() {
		try {
			// Acts as a toggle: pauses if playing, otherwise starts.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				if (listener != null)
					listener.onStatusChanged(STATUS.PAUSE);
			} else {
				mediaPlayer.start();
				if (listener != null)
					listener.onStatusChanged(STATUS.PLAY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// play with url
	public void playUrl(String videoUrl) {
		if (mediaPlayer == null)
			init();
		try {
			// reset returns the player to idle so a new data source can be set. prepare blocks
			// until the stream is ready, which is why play(urls) calls this off the UI thread.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.prepare();
		} catch (Exception e) {
			if (listener != null)
				listener.onStatusChanged(STATUS.STOP);
		}
	}

	public void pause() {
		mediaPlayer.pause();
		if (listener != null)
			listener.onStatusChanged(STATUS.PAUSE);
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			status = STATUS.STOP;
			inited = false;
			if (listener != null)
				listener.onStatusChanged(STATUS.STOP);
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
		status = STATUS.PLAY;
		if (listener != null)
			listener.onStatusChanged(STATUS.PLAY);
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		if (listener != null)
			listener.onStatusChanged(STATUS.STOP);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
		if (skbProgress != null) {
			skbProgress.setSecondaryProgress(bufferingProgress);
			if (mediaPlayer.getDuration() > 0) {
				int currentProgress = skbProgress.getMax()
						* mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
				// The play percentage is computed only for this log line.
				Log.e(currentProgress + "% play", bufferingProgress + "% buffer");
			}
		}
	}

	public void play(final String... urls) {
		if (listener != null)
			listener.onStatusChanged(STATUS.BUFFER);
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					playUrl(urls[0]);
					// isInited reports this flag, which turns true once playUrl has returned; stop
					// clears it.
					inited = true;
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public boolean isInited() {
		return inited;
	}

	public StatusListener getListener() {
		return listener;
	}

	public void setListener(StatusListener listener) {
		this.listener = listener;
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

}
