// Stand-in for the audio platform SDK's player engine (no registry serves the SDK). It keeps the
// play list, status, mode, speed and position and tells its listeners on the main thread; it plays
// no sound: the position runs with the clock times the speed, on a main-thread timer.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.PlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.PlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.PlayerStatusListener;
import com.ximalaya.ting.android.player.XMediaPlayerConstants;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class PlayerManager {
	public static final int STATE_IDLE = 0;
	public static final int STATE_STARTED = 3;
	public static final int STATE_STOPPED = 4;
	public static final int STATE_PAUSED = 5;
	public static final int STATE_COMPLETED = 6;
	/** Play source type of a track list. */
	public static final int PLAY_SOURCE_TRACK_LIST = 2;
	private static final long PROGRESS_INTERVAL = 1000;

	private static PlayerManager instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final PlayListControl playListControl = new PlayListControl();
	private final List<PlayerStatusListener> listeners = new CopyOnWriteArrayList<>();
	private final Runnable progressTask = this::onProgressTick;
	private int status = STATE_IDLE;
	private int playSourceType;
	private float speed = 1.0f;
	/** Position in ms at positionTime (uptime ms). */
	private int position;
	private long positionTime;
	private final Context context;

	private PlayerManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PlayerManager getInstance(Context context) {
		if (instance == null) {
			instance = new PlayerManager(context);
		}
		return instance;
	}

	/** Starts the engine; onConnected runs on the main thread once it is ready. */
	public void init(Runnable onConnected) {
		mainHandler.post(onConnected);
	}

	/** Plays the list from startIndex; an empty list or an index outside it is ignored. */
	public synchronized void playList(List<Track> tracks, int startIndex) {
		if (tracks == null || startIndex < 0 || startIndex >= tracks.size()) {
			return;
		}
		PlayableModel last = getCurrentSound();
		playListControl.setPlayList(tracks, startIndex);
		playSourceType = PLAY_SOURCE_TRACK_LIST;
		startCurrent(last);
	}

	/** Plays the list's track at index; the current track resumes where it is. */
	public synchronized void play(int index) {
		if (playListControl.getTrack(index) == null) {
			return;
		}
		if (index == playListControl.getCurrentIndex()) {
			play();
			return;
		}
		PlayableModel last = getCurrentSound();
		playListControl.setCurrentIndex(index);
		startCurrent(last);
	}

	/** Resumes the current track; a completed one starts over. */
	public synchronized void play() {
		if (getCurrentSound() == null || status == STATE_STARTED) {
			return;
		}
		if (status == STATE_COMPLETED) {
			position = 0;
		}
		setStarted();
	}

	public synchronized void pause() {
		if (status == STATE_STARTED) {
			stopClock(STATE_PAUSED);
			notifyListeners(PlayerStatusListener::onPlayPause);
		}
	}

	public synchronized void stop() {
		if (status == STATE_STARTED || status == STATE_PAUSED) {
			stopClock(STATE_STOPPED);
			position = 0;
			notifyListeners(PlayerStatusListener::onPlayStop);
		}
	}

	public synchronized void playNext() {
		playStep(1);
	}

	public synchronized void playPre() {
		playStep(-1);
	}

	public synchronized void seekToByPercent(float percent) {
		advance();
		position = (int) (getDuration() * percent);
		notifyProgress();
	}

	public synchronized int getPlayCurrPosition() {
		advance();
		return position;
	}

	/** Duration of the current track in ms, 0 without one. */
	public synchronized int getDuration() {
		Track track = playListControl.getTrack(playListControl.getCurrentIndex());
		return track == null ? 0 : track.getDuration() * 1000;
	}

	public synchronized float getSpeed() {
		return speed;
	}

	public synchronized void setSpeed(float speed) {
		advance();
		this.speed = speed;
	}

	public synchronized int getPlayerStatus() {
		return status;
	}

	public synchronized boolean isPlaying() {
		return status == STATE_STARTED;
	}

	public synchronized int getPlaySourceType() {
		return playSourceType;
	}

	public int getCurrentIndex() {
		return playListControl.getCurrentIndex();
	}

	public Track getTrack(int index) {
		return playListControl.getTrack(index);
	}

	public PlayableModel getCurrentSound() {
		return playListControl.getTrack(playListControl.getCurrentIndex());
	}

	public List<Track> getPlayList() {
		return playListControl.getPlayList();
	}

	public PlayMode getPlayMode() {
		return playListControl.getPlayMode();
	}

	public void setPlayMode(PlayMode mode) {
		playListControl.setPlayMode(mode);
	}

	public void addPlayerStatusListener(PlayerStatusListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removePlayerStatusListener(PlayerStatusListener listener) {
		listeners.remove(listener);
	}

	public String getPlayCacheDir() {
		if (XMediaPlayerConstants.getCacheDir() == null) {
			XMediaPlayerConstants.resetCacheDir(context);
		}
		return XMediaPlayerConstants.getCacheDir();
	}

	/** Bytes of the files in the play cache directory. */
	public long getPlayCacheSize() {
		long size = 0;
		File[] files = new File(getPlayCacheDir()).listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}

	private void playStep(int step) {
		int index = playListControl.getStepIndex(step);
		if (index >= 0) {
			PlayableModel last = getCurrentSound();
			playListControl.setCurrentIndex(index);
			startCurrent(last);
		}
	}

	private void startCurrent(PlayableModel last) {
		stopClock(status);
		position = 0;
		PlayableModel current = getCurrentSound();
		if (last != current) {
			notifyListeners(listener -> listener.onSoundSwitch(last, current));
		}
		notifyListeners(PlayerStatusListener::onSoundPrepared);
		setStarted();
	}

	private void setStarted() {
		status = STATE_STARTED;
		positionTime = SystemClock.uptimeMillis();
		notifyListeners(PlayerStatusListener::onPlayStart);
		mainHandler.postDelayed(progressTask, PROGRESS_INTERVAL);
	}

	private void stopClock(int newStatus) {
		advance();
		status = newStatus;
		mainHandler.removeCallbacks(progressTask);
	}

	/** Moves the position on by the time passed times the speed, up to the duration. */
	private void advance() {
		long now = SystemClock.uptimeMillis();
		if (status == STATE_STARTED) {
			position = Math.min(getDuration(), position + (int) ((now - positionTime) * speed));
		}
		positionTime = now;
	}

	private synchronized void onProgressTick() {
		if (status != STATE_STARTED) {
			return;
		}
		advance();
		notifyProgress();
		if (position < getDuration()) {
			mainHandler.postDelayed(progressTask, PROGRESS_INTERVAL);
			return;
		}
		stopClock(STATE_COMPLETED);
		notifyListeners(PlayerStatusListener::onSoundPlayComplete);
		int next = playListControl.getIndexAfterComplete();
		if (next >= 0) {
			PlayableModel last = getCurrentSound();
			playListControl.setCurrentIndex(next);
			startCurrent(last);
		}
	}

	private void notifyProgress() {
		int pos = position, duration = getDuration();
		notifyListeners(listener -> listener.onPlayProgress(pos, duration));
	}

	private void notifyListeners(Consumer<PlayerStatusListener> event) {
		mainHandler.post(() -> {
			for (PlayerStatusListener listener : listeners) {
				event.accept(listener);
			}
		});
	}
}
