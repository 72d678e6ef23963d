/*
 * Drives the player screen. Each command reads the current player state through AsyncTasks,
 * usually a deliverSync with a compute step and a deliver step, then acts on the player and pushes
 * the result to the view. Commands that change playback go through runTask, so they do nothing
 * when the player has no current track. The arguments set by the screen decide what openAlbum
 * passes to the album page. Every view update checks getView() first, so results that arrive after
 * the view is gone are dropped.
 */
package com.ximalaya.android.car.babycar.business.module.player.presenter;

import android.os.Bundle;

import com.ximalaya.android.car.babycar.business.downloads.TrackDownloadManager;
import com.ximalaya.android.car.babycar.business.data.store.HistoryAlbumStore;
import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.android.car.babycar.business.module.player.contract.PlayerContract;
import com.ximalaya.android.car.babycar.business.module.player.model.PlayerModel;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.android.car.babycar.util.AsyncTasks;
import com.ximalaya.android.car.babycar.util.Computable;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.ting.android.framework.mvp.model.Model;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.PlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.PlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.PlayerStatusListener;

import java.util.List;

public class PlayerPresenter extends PlayerContract.Presenter<PlayerContract.Model> {
	/**
	 * Ordered playback speeds; cycleSpeed steps through them and wraps around.
	 */
	public static final float[] SPEEDS = new float[]{0.5F, 0.75F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F};
	private int speedIndex = 2; /* default index matches to 1.0f*/

	/**
	 * Returns the first entry within 0.1 of speed, or 2 (1.0) when none matches. For example, 1.3
	 * matches 1.25 at index 3, and 1.1 matches 1.0 at index 2 because the bound is inclusive. 3.0
	 * matches nothing and gives 2.
	 */
	private static int findSpeedIndex(float speed) {
		int index = -1;
		for (int i = 0; i < SPEEDS.length; i++) {
			float realSpeed = SPEEDS[i];
			if (Math.abs(speed - realSpeed) <= 0.1f) {
				index = i;
				break;
			}
		}
		return (index < 0 || index >= SPEEDS.length) ? 2 : index;
	}

	@Override
	public Model createModel() {
		// Returns whatever newModel builds, which is a PlayerModel here.
		return newModel();
	}

	public PlayerContract.Model newModel() {
		return new PlayerModel();
	}

	@Override
	public void loadData() {

	}

	/**
	 * Gates a command on the player having a current track. compute checks for a track, and
	 * deliver runs the task only when one exists; otherwise the command is silently dropped.
	 */
	private void runTask(final PlayerTask task) {
		AsyncTasks.deliverSync(new Computable<Boolean>() {
			@Override
			public Boolean compute() {
				return getPlayerManager().getCurrentTrack() != null;
			}

			@Override
			public void deliver(Boolean hasTrack) {
				if (hasTrack) {
					task.run();
				}
			}
		});
	}

	/**
	 * Stays null until setArguments is called, and openAlbum treats null as having no list to
	 * pass.
	 */
	private Bundle arguments;

	@Override
	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	@Override
	public void showCurrentTrack() {
		AsyncTasks.deliverSync(new Computable<Track>() {
			@Override
			public Track compute() {
				return getPlayerManager().getCurrentTrack();
			}

			@Override
			public void deliver(Track track) {
				// Only a non-null track is shown, and it is also handed to HistoryAlbumStore as a
				// history entry.
				if (track != null && getView() != null) {
					getView().showTrack(track);
					HistoryAlbumStore.getInstance().addTrackToHistory(track);
				}
			}
		});
	}

	@Override
	public void showDownloadState() {

		AsyncTasks.deliverSync(new Computable<Track>() {
			@Override
			public Track compute() {
				return getPlayerManager().getCurrentTrack();
			}

			@Override
			public void deliver(Track track) {
				if (track == null) {
					return;
				}
				// The download record is looked up by the track's data id.
				DownloadRecord downloadRecord = TrackDownloadManager.getInstance().getDownloadTask(
						track.getDataId()
				);
				if (getView() != null) {
					getView().showDownloadRecord(downloadRecord);
				}
			}
		});
	}

	@Override
	public void loadPlayerState() {
		if (getView() == null) {
			return;
		}

		AsyncTasks.deliverSync(new Computable<Object[]>() {
			@Override
			public Object[] compute() {
				// 100 while the status code is 0 (playing), 101 otherwise
				int playState = (getPlayerManager().getStatusCode() == 0) ? 100 : 101;
				int curProgress = getPlayerManager().getPlayPosition();
				int totalProgress = getPlayerManager().getDuration();

				int speedIndex = findSpeedIndex(getPlayerManager().getSpeed());
				PlayerManager playerManager = PlayerManager.getInstance(AppContextHolder.getContext());
				PlayListControl.PlayMode playMode = playerManager.getPlayMode();
				// Any mode other than list loop or single loop is replaced by list loop and
				// written back to the player. This keeps the screen on one of the two modes that
				// togglePlayMode switches between.
				if (playMode != PlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP && playMode != PlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP) {
					playMode = PlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP;
					playerManager.setPlayMode(playMode);
				}

				// The array order is state, position, duration, speed index, mode; deliver casts
				// by index, so both must change together.
				return new Object[]{playState, curProgress, totalProgress, speedIndex, playMode};
			}

			@Override
			public void deliver(Object[] objs) {
				if (objs != null && getView() != null) {
					getView().showPlayState((int) objs[0]);
					getView().setPlayProgress((int) objs[1], (int) objs[2]);
					// The stored index is the one just derived from the player's speed.
					speedIndex = (int) objs[3];
					getView().setSpeed(SPEEDS[speedIndex]);
					getView().setPlayMode((PlayListControl.PlayMode) objs[4]);
				}
			}
		});

	}

	@Override
	public void downloadTrack(TrackDownloadManager.ViewCallback<?> listener) {

		AsyncTasks.deliverSync(new Computable<Track>() {
			@Override
			public Track compute() {
				return getPlayerManager().getCurrentTrack();
			}

			@Override
			public void deliver(Track track) {
				// With no current track nothing is downloaded, and listener is not handed on.
				if (track != null) {
					TrackDownloadManager.getInstance().downloadTrack(
							track, listener
					);
				}
			}
		});
	}

	@Override
	public void openAlbum() {

		AsyncTasks.deliverSync(new Computable<Track>() {
			@Override
			public Track compute() {
				return getPlayerManager().getCurrentTrack();
			}

			@Override
			public void deliver(Track track) {
				if (track == null) {
					return;
				}

				final long albumId = track.getAlbum().getAlbumId();
				if (arguments == null) {
					Navigator.showFragment(AlbumFragment.newInstance(albumId + "", null, null));
					return;
				}

				// When "show_all" is true, the album page gets null tracks. Otherwise it gets the
				// current play list as an array, fetched in a second deliverSync.
				final boolean showAll = arguments.getBoolean("show_all", false);
				AsyncTasks.deliverSync(new Computable<List<Track>>() {
					@Override
					public List<Track> compute() {
						return getPlayerManager().getPlayList();
					}

					@Override
					public void deliver(List<Track> tracks) {
						Track[] trackArray = tracks.toArray(new Track[tracks.size()]);
						Navigator.showFragment(AlbumFragment.newInstance(
								albumId + "", (showAll ? null : trackArray), null)
						);
					}
				});
			}
		});
	}

	@Override
	public void cycleSpeed() {
		runTask(new PlayerTask() {
			public void run() {
				AsyncTasks.deliverSync(new Computable<Float>() {
					@Override
					public Float compute() {
						return getPlayerManager().getSpeed();
					}

					@Override
					public void deliver(Float speed) {
						speedIndex = findSpeedIndex(speed);
						// Moves to the next speed and wraps, so 2.0 at index 6 goes to index 0
						// (0.5). The view is updated before the player is given the new speed.
						int newIndex = (speedIndex + 1) % SPEEDS.length;
						speedIndex = newIndex;
						if (getView() != null) {
							getView().setSpeed(SPEEDS[speedIndex]);
						}

						getPlayerManager().setSpeed(SPEEDS[speedIndex]);
					}
				});
			}
		});
	}

	@Override
	public void playPrevious() {
		runTask(new PlayerTask() {
			public void run() {

				AsyncTasks.runSync(new com.ximalaya.android.car.babycar.util.Task() {
					@Override
					public void execute() {
						getPlayerManager().playPrevious();
					}
				});
			}
		});
	}

	@Override
	public void togglePlayPause() {

		runTask(new PlayerTask() {
			public void run() {
				// Status code 0 is taken as playing, as in loadPlayerState. A pause is first
				// recorded as a user pause in PreferenceHelper; resuming leaves that flag as it
				// is.
				if (getPlayerManager().getStatusCode() == 0) {
					PreferenceHelper.getInstance(AppContextHolder.getContext()).setUserPaused(true);
					AsyncTasks.runSync(new com.ximalaya.android.car.babycar.util.Task() {
						@Override
						public void execute() {
							getPlayerManager().pause();
						}
					});
				} else {
					AsyncTasks.runSync(new com.ximalaya.android.car.babycar.util.Task() {
						@Override
						public void execute() {
							getPlayerManager().resume();
						}
					});
				}
			}
		});
	}

	@Override
	public void playNext() {
		runTask(new PlayerTask() {
			public void run() {

				AsyncTasks.runSync(new com.ximalaya.android.car.babycar.util.Task() {
					@Override
					public void execute() {
						getPlayerManager().playNext();
					}
				});
			}
		});
	}

	@Override
	public void togglePlayMode() {
		runTask(new PlayerTask() {
			public void run() {
				AsyncTasks.deliverSync(new Computable<PlayListControl.PlayMode>() {
					@Override
					public PlayListControl.PlayMode compute() {
						PlayListControl.PlayMode mode;
						PlayerManager pm = PlayerManager.getInstance(AppContextHolder.getContext());
						// List loop switches to single loop, and every other mode switches to list
						// loop. The mode is set on the player inside compute, before the view is
						// told.
						if (pm.getPlayMode() == PlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP) {
							mode = PlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP;
						} else {
							mode = PlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP;
						}

						pm.setPlayMode(mode);

						return mode;
					}

					@Override
					public void deliver(PlayListControl.PlayMode mode) {
						if (getView() != null && mode != null) {
							getView().setPlayMode(mode);
						}
					}
				});
			}
		});
	}

	@Override
	public void addPlayerListener(PlayerStatusListener listener) {
		// Listener registration does not go through runTask, so it works even without a current
		// track.
		getPlayerManager().addListener(listener);
	}

	@Override
	public void removePlayerListener(PlayerStatusListener listener) {
		getPlayerManager().removeListener(listener);
	}

	@Override
	public void seekToPercent(final float percent) {
		runTask(new PlayerTask() {
			public void run() {
				// percent is passed to the player as given; its range is not checked here.
				getPlayerManager().seekToPercent(percent);
			}
		});
	}

	/**
	 * The command runTask runs once a current track has been confirmed.
	 */
	interface PlayerTask {
		void run();
	}
}
