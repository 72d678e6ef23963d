// Stand-in for the audio platform SDK's play list control (no registry serves the SDK): the play
// list, the current index and the play mode that picks the next track.
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayListControl {

	public enum PlayMode {
		PLAY_MODEL_SINGLE, PLAY_MODEL_SINGLE_LOOP, PLAY_MODEL_LIST, PLAY_MODEL_LIST_LOOP, PLAY_MODEL_RANDOM
	}

	private final List<Track> playList = new ArrayList<>();
	private int currentIndex = -1;
	private PlayMode playMode = PlayMode.PLAY_MODEL_LIST;
	private final Random random = new Random();

	public synchronized void setPlayList(List<Track> tracks, int index) {
		playList.clear();
		playList.addAll(tracks);
		currentIndex = index;
	}

	public synchronized List<Track> getPlayList() {
		return new ArrayList<>(playList);
	}

	public synchronized int getCurrentIndex() {
		return currentIndex;
	}

	public synchronized void setCurrentIndex(int index) {
		currentIndex = index;
	}

	/** Null when the index is outside the list. */
	public synchronized Track getTrack(int index) {
		return index >= 0 && index < playList.size() ? playList.get(index) : null;
	}

	public synchronized PlayMode getPlayMode() {
		return playMode;
	}

	public synchronized void setPlayMode(PlayMode mode) {
		playMode = mode;
	}

	/** The index next/previous keys go to: wrapping in the loop modes, -1 past an end otherwise. */
	public synchronized int getStepIndex(int step) {
		int size = playList.size();
		if (size == 0) {
			return -1;
		}
		if (playMode == PlayMode.PLAY_MODEL_RANDOM) {
			return random.nextInt(size);
		}
		int index = currentIndex + step;
		if (playMode == PlayMode.PLAY_MODEL_LIST_LOOP || playMode == PlayMode.PLAY_MODEL_SINGLE_LOOP) {
			return (index + size) % size;
		}
		return index >= 0 && index < size ? index : -1;
	}

	/** The index to play once the current track has ended, -1 to stop. */
	public synchronized int getIndexAfterComplete() {
		switch (playMode) {
			case PLAY_MODEL_SINGLE_LOOP:
				return currentIndex;
			case PLAY_MODEL_SINGLE:
				return -1;
			default:
				return getStepIndex(1);
		}
	}
}
