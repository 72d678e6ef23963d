// Stand-in for the audio platform SDK's player status listener (no registry serves the SDK).
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/**
 * Events of the player engine, always delivered on the main thread.
 */
public interface PlayerStatusListener {
	void onPlayStart();

	void onPlayPause();

	void onPlayStop();

	void onSoundPlayComplete();

	void onSoundPrepared();

	void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel);

	void onBufferingStart();

	void onBufferingStop();

	void onBufferProgress(int percent);

	/** Position and duration in milliseconds. */
	void onPlayProgress(int currPos, int duration);

	/** Returns true when the listener handled the error. */
	boolean onError(XmPlayerException exception);
}
