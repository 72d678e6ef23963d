package com.ximalaya.android.car.babycar.business.module.player.contract;

import android.os.Bundle;

import com.ximalaya.android.car.babycar.base.BasePresenter;
import com.ximalaya.android.car.babycar.base.BaseModel;
import com.ximalaya.android.car.babycar.base.StateView;
import com.ximalaya.android.car.babycar.business.downloads.TrackDownloadManager;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.PlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.PlayerStatusListener;

/**
 * Contract between the player screen's view and presenter. Model adds nothing beyond BaseModel, and
 * the presenter is bound to View.
 */
public interface PlayerContract {
	interface Model extends BaseModel {
	}

	interface View extends StateView {
		/**
		 * The presenter passes the play position and the duration, in milliseconds.
		 */
		void setPlayProgress(int position, int duration);

		/**
		 * 显示音频下载标志
		 */
		void showDownloadRecord(DownloadRecord downloadRecord);

		void showTrack(Track track);

		/**
		 * 设置播放速度
		 */
		void setSpeed(float speed);

		/**
		 * 设置播放模式
		 */
		void setPlayMode(PlayListControl.PlayMode mode);

		/**
		 * 展示当前播放条目的播放状态
		 *
		 * @param playState 播放状态
		 */
		void showPlayState(int playState);
	}

	/**
	 * Every method acts on the player's current track. Most do nothing when no track is loaded.
	 */
	abstract class Presenter<M extends Model> extends BasePresenter<View, M> {
		public abstract void setArguments(Bundle arguments);

		public abstract void showCurrentTrack();

		public abstract void showDownloadState();

		/**
		 * 载入播放状态, 播放速度，播放模式
		 */
		public abstract void loadPlayerState();

		public abstract void downloadTrack(TrackDownloadManager.ViewCallback<?> listener);

		public abstract void openAlbum();

		public abstract void cycleSpeed();

		public abstract void playPrevious();

		public abstract void togglePlayPause();

		public abstract void playNext();

		/**
		 * toggle play mode
		 */
		public abstract void togglePlayMode();

		public abstract void addPlayerListener(PlayerStatusListener listener);

		public abstract void removePlayerListener(PlayerStatusListener listener);

		public abstract void seekToPercent(float percent);
	}
}
