/*
 * Presents one album: its track list with paging and pull-to-refresh, header controls for
 * subscribing and sorting, and a bottom bar with the current track, play state, play mode and
 * progress. It is the view half of an AlbumPresenter. onInitData binds views, builds the adapter
 * and then passes the arguments packed by newInstance to the presenter, which calls back through
 * the AlbumContract.AlbumView methods to fill the screen. Taps are throttled and forwarded to the
 * presenter. The hasLoadedList flag, set by showPlaylist, is read once in initListeners to enable
 * either load-more or pull-to-refresh, so a later change to it does not switch that choice.
 */
package com.ximalaya.android.car.babycar.business.module.album;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.base.BaseFragment;
import com.ximalaya.android.car.babycar.business.module.album.adapter.AlbumAdapter;
import com.ximalaya.android.car.babycar.business.module.album.contract.AlbumContract;
import com.ximalaya.android.car.babycar.business.module.album.presenter.AlbumPresenter;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.android.car.babycar.util.ListUtils;
import com.ximalaya.android.car.babycar.util.Throttle;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.ContentState;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.framework.util.NumberUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.service.PlayListControl;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class AlbumFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AlbumContract.AlbumView {

	private TextView topTimeText;
	private ImageView backButton;
	private TextView playAllText;
	private LinearLayout subscribeLayout;
	private TextView subscribeText;
	private LinearLayout sortLayout;
	private ImageView sortIcon;
	private TextView sortText;
	private RecyclerView trackList;
	private LinearLayout playLayout;
	private ImageView albumCover;
	private TextView playTimesText;
	private TextView albumNameText;
	private ImageView playButton;
	private ImageView playModeButton;
	private LinearLayout albumLayout;
	private TextView albumCountText;
	private ProgressBar progressBar;
	/**
	 * Set to null in onDestroy, which is why getTracks checks it before use.
	 */
	private AlbumAdapter adapter;
	/**
	 * True once showPlaylist received a non-null list; read by initListeners and onRetry.
	 */
	private boolean hasLoadedList;
	private SwipeRefreshLayout refreshLayout;
	private TextView trackNameText;
	private ImageView subscribeIcon;
	private ImageView playTimesIcon;
	/**
	 * Built on the first showAlbumDetail call, reused afterwards and dropped in onDestroy.
	 */
	private AlbumAbstractDialog abstractDialog;

	@Nullable
	@Override
	protected BasePresenter createPresenter() {
		return createAlbumPresenter();
	}

	/**
	 * Packs the tracks under "album_data", the id under "album_id" and the album under
	 * "album_info"; onInitData hands this bundle to the presenter's handleArguments.
	 */
	public static AlbumFragment newInstance(String id, Track[] tracks, Album album) {
		AlbumFragment fragment = new AlbumFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArray("album_data", tracks);
		bundle.putString("album_id", id);
		bundle.putParcelable("album_info", album);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void updateDateTime(String date, String time) {
		// Only the time part is displayed; the date argument is not used.
		if (EmptyUtil.isNotEmpty(topTimeText)) {
			topTimeText.setText(time);
		}
	}

	@Override
	protected void applyScreenLayout(boolean isFullScreen, boolean narrowMode) {

	}

	@Nullable
	protected AlbumPresenter createAlbumPresenter() {
		return new AlbumPresenter();
	}

	@Override
	protected void onInitData(Bundle bundle) {
		bindViews();
		// Starts without data; rows arrive later through showTracks or showPlaylist.
		adapter = new AlbumAdapter(R.layout.item_album, null);
		trackList.setLayoutManager(new LinearLayoutManager(getActivity()));
		((SimpleItemAnimator) trackList.getItemAnimator()).setSupportsChangeAnimations(false);
		// A zero change duration matches the disabled change animation, so item updates apply at
		// once.
		trackList.getItemAnimator().setChangeDuration(0);
		trackList.setAdapter(adapter);
		((AlbumPresenter) getPresenter()).handleArguments(getArguments());
		initListeners();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fra_album;
	}

	/**
	 * 显示内容.
	 *
	 * @param list  歌曲列表.
	 * @param fresh 是否刷新.
	 */
	@Override
	public void showTracks(TrackList list, boolean fresh) {
		// Stops any pull-to-refresh spinner whatever the result; a null list changes nothing else.
		refreshLayout.setRefreshing(false);
		if (list != null) {
			List<Track> tracks = list.getTracks();
			if (!ListUtils.isEmpty(tracks)) {
				// Page 1 replaces the rows, and any later page appends and ends the load-more
				// spinner; e.g. page 3 with 20 tracks adds them after the rows already shown.
				if (list.getCurrentPage() == 1) {
					adapter.setNewData(tracks);
				} else {
					adapter.addData(tracks);
					adapter.loadMoreComplete();
				}
				setContentState(ContentState.OK);
			} else {//没有数据.
				// An empty first page clears the rows and shows the no-content state, while an
				// empty later page tells the adapter there is nothing more to load.
				if (fresh) {//第一页.
					adapter.setNewData(null);
					setContentState(ContentState.NOCONTENT);
				} else {//中间页.
					adapter.loadMoreEnd();
				}
			}
		}
	}

	/**
	 * 显示专辑信息.
	 *
	 * @param album 专辑信息.
	 */
	@Override
	public void showAlbumInfo(Album album) {
		if (album != null) {
			long playCount = album.getPlayCount();
			// A play count of zero hides the icon and leaves playTimesText as it was.
			if (playCount == 0) {
				playTimesIcon.setVisibility(View.GONE);
			} else {
				playTimesIcon.setVisibility(View.VISIBLE);
				playTimesText.setText(NumberUtil.formatCount(playCount));
			}
			albumNameText.setText(album.getAlbumTitle());
			String coverUrl;
			// Falls back from the middle cover to the large one, then to the small one even if
			// that is empty too.
			if (!TextUtils.isEmpty(album.getCoverUrlMiddle())) {
				coverUrl = album.getCoverUrlMiddle();
			} else if (!TextUtils.isEmpty(album.getCoverUrlLarge())) {
				coverUrl = album.getCoverUrlLarge();
			} else {
				coverUrl = album.getCoverUrlSmall();
			}
			ImageManager.getInstance(getContext()).display(albumCover, coverUrl, R.drawable.pic_null);
		}
	}

	/**
	 * 显示专辑歌曲个数.
	 *
	 * @param count 专辑歌曲个数.
	 */
	@Override
	public void setTrackCount(long count) {
		if (EmptyUtil.isNotEmpty(albumCountText)) {
			// A count of 30, for example, reads "共30集".
			albumCountText.setText("共" + count + "集");
		}
	}

	/**
	 * 播放列表.
	 *
	 * @param list 播放列表数据.
	 */
	@Override
	public void showPlaylist(List<Track> list) {
		// With no list the first page is fetched through the presenter; a given list is shown
		// whole and marks the list as loaded, which later keeps load-more off.
		if (list == null) {
			hasLoadedList = false;
			((AlbumPresenter) getPresenter()).refresh(true);
		} else {
			hasLoadedList = true;
			adapter.setNewData(list);
		}
	}

	/**
	 * 当前播放的歌曲.
	 *
	 * @param track 歌曲.
	 */
	@Override
	public void showCurrentTrack(Track track) {
		// The bottom-bar title and the adapter's current track both follow the track given here.
		trackNameText.setText(track.getTrackTitle());
		adapter.setCurrentTrack(track);
	}

	/**
	 * 设置播放状态.
	 *
	 * @param state 状态.
	 */
	@Override
	public void setPlayState(int state) {
		// Only 100, 101 and 102 change the button; any other value leaves the icon as it is. For
		// 102 an animated GIF is shown, and if it cannot be loaded the previous icon stays.
		if (state == 100) {//播放.
			playButton.setImageResource(R.drawable.playing_ic_pause);
		} else if (state == 101) {//暂停.
			playButton.setImageResource(R.drawable.playing_ic_play);
		} else if (state == 102) {//缓冲.
			try {
				playButton.setImageDrawable(new GifDrawable(getResources(), R.drawable.playing_ic_loading));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置进度.
	 */
	@Override
	public void showProgress(int current, int max) {
		// The max is set before the progress, so a current value above the old max is not clamped
		// to it.
		progressBar.setMax(max);
		progressBar.setProgress(current);
	}

	/**
	 * 设置订阅状态.
	 *
	 * @param subscribed 是否订阅.
	 */
	@Override
	public void setSubscribed(boolean subscribed) {
		if (subscribed) {
			subscribeText.setText("已订阅");
			subscribeIcon.setImageResource(R.drawable.ic_collect_selected);
		} else {
			subscribeText.setText("订阅");
			subscribeIcon.setImageResource(R.drawable.ic_collect_default);
		}
	}

	/**
	 * 设置排序方式.
	 *
	 * @param descending 是否倒序.
	 */
	@Override
	public void setSortDescending(boolean descending) {
		if (descending) {
			sortIcon.setImageResource(R.drawable.ic_dx);
			sortText.setText("倒序");
		} else {
			sortIcon.setImageResource(R.drawable.ic_zx);
			sortText.setText("正序");
		}
		// Rebinds all rows so they are redrawn after the sort control changes.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取当前列表的歌曲.
	 *
	 * @return 当前列表的歌曲.
	 */
	@Override
	public List<Track> getTracks() {
		// Returns null once onDestroy has cleared the adapter.
		return adapter != null ? adapter.getData() : null;
	}

	/**
	 * 打开专辑详情.
	 *
	 * @param album 专辑.
	 */
	@Override
	public void showAlbumDetail(Album album) {
		// The dialog is built with the album of the first call; later calls show that same
		// instance and its content.
		if (abstractDialog == null) {
			abstractDialog = new AlbumAbstractDialog(getActivity(), R.style.dialog_album_abstract, album);
		}
		abstractDialog.showIfHidden();
	}

	/**
	 * 播放模式.
	 *
	 * @param mode 播放模式.
	 */
	@Override
	public void setPlayMode(PlayListControl.PlayMode mode) {
		// Single-loop mode has its own icon, and every other mode shares the list-loop icon.
		if (mode == PlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP) {
			playModeButton.setImageResource(R.drawable.ic_dqxh);
		} else {
			playModeButton.setImageResource(R.drawable.ic_lbxh);
		}
	}

	private void bindViews() {
		topTimeText = findView(R.id.tv_top_time);
		backButton = findView(R.id.iv_back);
		playAllText = findView(R.id.tv_play_all);
		subscribeLayout = findView(R.id.ll_subscribe);
		subscribeText = findView(R.id.tv_subscribe);
		sortLayout = findView(R.id.ll_sort);
		sortIcon = findView(R.id.iv_sort);
		sortText = findView(R.id.tv_sort);
		trackList = findView(R.id.rv_list);
		albumCover = findView(R.id.iv_alum);
		playTimesText = findView(R.id.tv_play_times);
		albumNameText = findView(R.id.tv_album_name);
		playButton = findView(R.id.iv_play);
		playModeButton = findView(R.id.iv_play_mode);
		playLayout = findView(R.id.ll_play);
		albumLayout = findView(R.id.ll_album);
		albumCountText = findView(R.id.tv_album_count);
		progressBar = findView(R.id.pb_progress);

		// Every registered view reports to this fragment's onClick, which dispatches by view id.
		backButton.setOnClickListener(this);
		progressBar.setOnClickListener(this);
		playLayout.setOnClickListener(this);
		albumLayout.setOnClickListener(this);
		playButton.setOnClickListener(this);
		playModeButton.setOnClickListener(this);
		playAllText.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		subscribeLayout.setOnClickListener(this);

		refreshLayout = findView(R.id.swipe_refresh);

		trackNameText = findView(R.id.tv_track_name);
		subscribeIcon = findView(R.id.iv_subscribe);
		playTimesIcon = findView(R.id.iv_play_times);
	}

	@Override
	public void onClick(View view) {
		// Throttle.tryAcquire gates every button tap; when it refuses, the tap is ignored
		// entirely.
		if (Throttle.tryAcquire(800)) {
			switch (view.getId()) {
				case R.id.iv_back:
					handleBackPress();
					break;
				case R.id.iv_play:
					((AlbumPresenter) getPresenter()).togglePlayback();
					break;
				case R.id.iv_play_mode:
					((AlbumPresenter) getPresenter()).switchPlayMode(true);
					break;
				case R.id.ll_album:
					((AlbumPresenter) getPresenter()).openAlbumDetail();
					break;
				case R.id.ll_play:
					// Opens the play screen directly, without going through the presenter.
					Navigator.openPlayScreen(true);
					break;
				case R.id.ll_sort:
					((AlbumPresenter) getPresenter()).toggleSortOrder();
					break;
				case R.id.ll_subscribe:
					((AlbumPresenter) getPresenter()).toggleSubscribe();
					break;
				case R.id.tv_play_all:
					((AlbumPresenter) getPresenter()).playTrack(0);
					break;
				default:
			}
		}
	}

	private void initListeners() {
		((AlbumPresenter) getPresenter()).registerPlayerListener();
		// Paging is hooked up only when no full playlist was given; otherwise pull-to-refresh is
		// turned off instead.
		if (!hasLoadedList) {//若列表加载完成，则不许加载更多.
			adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
				@Override
				public void onLoadMoreRequested() {
					((AlbumPresenter) getPresenter()).refresh(false);
				}
			}, trackList);
		} else {//若列表加载完成，则不需要下拉刷新.
			refreshLayout.setEnabled(false);
		}
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Row taps use a gate of 1000 rather than the 800 used for the buttons.
				if (Throttle.tryAcquire(1000)) {
					((AlbumPresenter) getPresenter()).playTrack(position);
				}
			}
		});
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerPlayerListener call made in initListeners.
		super.onDestroy();
		((AlbumPresenter) getPresenter()).unregisterPlayerListener();
		// From here on getTracks returns null.
		adapter = null;
		abstractDialog = null;
	}

	/**
	 * Runs after the loading view is up: a track list passed in is already shown, so it gives way.
	 */
	@Override
	protected void onRetry() {
		if (hasLoadedList) {
			setContentState(ContentState.OK);
		}
	}

	/**
	 * 下拉刷新.
	 */
	@Override
	public void onRefresh() {
		((AlbumPresenter) getPresenter()).refresh(true);
	}
}
