/*
 * Builds the home screen: a top bar with search, play, home and back buttons, five navigation
 * tabs, a baby info block, a clock, and a horizontal two-row grid of cards. CategoryListPresenter
 * fills the screen through the CategoryContract.View callbacks for tabs, cards, baby info, time
 * and the play animation, and tab and play clicks are sent back to it. PlaybackState events arrive
 * on the main thread and refresh all cards, a range, or a single card. A scroll listener shows or
 * hides the back button, which smooth-scrolls the grid to its start.
 */
package com.ximalaya.android.car.babycar.business.module.main;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.base.BaseFragment;
import com.ximalaya.android.car.babycar.business.event.PlaybackState;
import com.ximalaya.android.car.babycar.business.module.album.adapter2.CardAdapter;
import com.ximalaya.android.car.babycar.business.module.category.factory.CardBinderFactory;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.android.car.babycar.business.module.common.SpacingDecorationFactory;
import com.ximalaya.android.car.babycar.business.module.grid.AdapterSpanSizeLookup;
import com.ximalaya.android.car.babycar.business.module.page.contract.CategoryContract;
import com.ximalaya.android.car.babycar.business.module.category.presenter2.CategoryListPresenter;
import com.ximalaya.android.car.babycar.business.module.mine.BabyInfoFragment;
import com.ximalaya.android.car.babycar.business.module.search.SearchFragment;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.framework.view.RoundedImageView;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainFragment extends BaseFragment implements View.OnClickListener, CategoryContract.View {
    /**
     * Compared with the last visible position while scrolling with dx of zero or less; only an
     * exact match hides the back button.
     */
    private final int lastVisibleIndex = 9;
    private CardAdapter cardAdapter;
    private RecyclerView cardList;
    /**
     * Animated play icon; stays null if the GIF resource cannot be read.
     */
    private GifDrawable playDrawable;

    private ImageView searchButton;
    private GifImageView playButton;
    private ImageView homeButton;

    private RelativeLayout userInfoLayout;
    private RoundedImageView avatarView;
    private TextView babyNameView;
    private TextView babyDateView;
    private TextView settingView;

    /**
     * Five tab slots, each a container, an icon and a label: container clicks go to onClick and
     * showTab fills the icon and label.
     */
    private LinearLayout navItem1;
    private ImageView navIcon1;
    private TextView navText1;

    private LinearLayout navItem4;
    private ImageView navIcon4;
    private TextView navText4;

    private LinearLayout navItem5;
    private ImageView navIcon5;
    private TextView navText5;

    private LinearLayout navItem2;
    private ImageView navIcon2;
    private TextView navText2;

    private LinearLayout navItem3;
    private ImageView navIcon3;
    private TextView navText3;
    private TextView timeView;

    /**
     * Shown or hidden by the scroll listener; a click scrolls the grid back to position 0.
     */
    private ImageView backButton;

    @Override
    protected void onInitData(Bundle bundle) {
        setAutoLoad(false);
        searchButton = findView(R.id.iv_search);
        playButton = findView(R.id.iv_play);
        homeButton = findView(R.id.iv_home);

        navItem1 = findView(R.id.item_top_nav_1);
        navIcon1 = findView(R.id.iv_nav_1);
        navText1 = findView(R.id.tv_nav_1);

        navItem2 = findView(R.id.item_top_nav_2);
        navIcon2 = findView(R.id.iv_nav_2);
        navText2 = findView(R.id.tv_nav_2);

        navItem3 = findView(R.id.item_top_nav_3);
        navIcon3 = findView(R.id.iv_nav_3);
        navText3 = findView(R.id.tv_nav_3);

        navItem4 = findView(R.id.item_top_nav_4);
        navIcon4 = findView(R.id.iv_nav_4);
        navText4 = findView(R.id.tv_nav_4);

        navItem5 = findView(R.id.item_top_nav_5);
        navIcon5 = findView(R.id.iv_nav_5);
        navText5 = findView(R.id.tv_nav_5);

        userInfoLayout = findView(R.id.rl_user_info);
        avatarView = findView(R.id.iv_avator);
        babyNameView = findView(R.id.tv_baby_name);
        babyDateView = findView(R.id.tv_baby_date);
        settingView = findView(R.id.tv_top_setting);
        timeView = findView(R.id.tv_top_time);

        cardList = findView(R.id.layout_main_card_list);
        backButton = findView(R.id.iv_back_left);
        searchButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // If the GIF fails to load, playDrawable stays null and the null checks in startPlayingAnimation and
        // stopPlayingAnimation skip it.
        try {
            playDrawable = new GifDrawable(getResources(), R.drawable.car_playing);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With a null drawable the play button is simply left without an image.
        playButton.setImageDrawable(playDrawable);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        userInfoLayout.setOnClickListener(this);
        settingView.setOnClickListener(this);

        navItem1.setOnClickListener(this);
        navItem2.setOnClickListener(this);
        navItem3.setOnClickListener(this);
        navItem4.setOnClickListener(this);
        navItem5.setOnClickListener(this);

        cardAdapter = new CardAdapter(new CardBinderFactory());

        cardList.setAdapter(cardAdapter);
        // Two spans in HORIZONTAL orientation give two rows that scroll sideways.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false);
        cardList.setLayoutManager(layoutManager);
        final GridLayoutManager.SpanSizeLookup sizeLookUp = new AdapterSpanSizeLookup(cardAdapter);
        // Caches each position's span index so lookups during scrolling do not recompute it from
        // the start of the list.
        sizeLookUp.setSpanIndexCacheEnabled(true);
        layoutManager.setSpanSizeLookup(sizeLookUp);
        cardList.addItemDecoration(SpacingDecorationFactory.create(cardAdapter, sizeLookUp));
        // The back button is shown once the first item passes position 5 and hidden again near the start
        cardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Any first visible position from 5 on shows the button, so a fast fling that
                // skips past 5 shows it too.
                if (dx > 0) {
                    if (layoutManager.findFirstVisibleItemPosition() >= 5) {
                        showBackButton();
                    }
                    // Returning here means a forward scroll never hides the button, even when
                    // position 9 is the last visible card.
                    return;
                }
                // Example: scrolling back with last visible position 9 hides the button; if the
                // last visible position is 8 or 10, the button is left unchanged.
                if (layoutManager.findLastVisibleItemPosition() == lastVisibleIndex) {
                    hideBackButton();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops with first visible position below 5, e.g. 3, the button is
                // hidden; this covers backward scrolls that never end with position 9 as the last
                // visible card.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() < 5) {
                    hideBackButton();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_main;
    }

    @Nullable
    protected CategoryContract.Presenter createPresenter() {
        // Handed to the base class through providePresenter; the CategoryContract.Presenter casts
        // in onClick depend on this type.
        return new CategoryListPresenter();
    }

    @Override
    protected void applyScreenLayout(boolean isFullScreen, boolean narrowMode) {

    }

    @Nullable
    protected BasePresenter providePresenter() {
        return createPresenter();
    }

    private void showBackButton() {
        // The null check skips the change if the back button view was never found.
        if (EmptyUtil.isNotEmpty(backButton)) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideBackButton() {
        if (EmptyUtil.isNotEmpty(backButton)) {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread. The position check keeps state.position inside the adapter range before
     * any notify call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMainPageCards(final PlaybackState state) {
        try {
            if (EmptyUtil.isNotEmpty(cardAdapter) && EmptyUtil.isNotEmpty(cardAdapter.getItems()) && state.position >= 0 && state.position < cardAdapter.getItemCount()) {
                // refreshAll triggers a full refresh, deferred a deferred range refresh, and
                // anything else refreshes a single item.
                if (state.refreshAll) {
                    cardAdapter.notifyDataSetChanged();
                } else if (state.deferred) {
                    // Looper.myQueue() is the main queue because this handler runs on the main
                    // thread. The refresh waits until the queue is idle and checks the range again,
                    // since the items may have changed by then.
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            if (EmptyUtil.isNotEmpty(cardAdapter) && state.position < cardAdapter.getItemCount()) {
                                cardAdapter.notifyItemRangeChanged(state.position, state.itemCount);
                            }
                            // Returning false removes the idle handler after one run, so each
                            // deferred event triggers a single range refresh.
                            return false;
                        }
                    });
                } else {
                    cardAdapter.notifyItemChanged(state.position);
                }
            }
        } catch (Exception e) {
            // Any exception from a refresh is printed and swallowed, so it does not propagate out
            // of the event bus delivery.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                Navigator.goHome();
                break;
            case R.id.iv_search:
                Navigator.showFragment(SearchFragment.newInstance());
                break;
            case R.id.iv_play:
                ((CategoryContract.Presenter) getPresenter()).openPlayer();
                break;
            // Tab views map to presenter indexes 1 to 5, the same indexes showTab uses to fill
            // them.
            case R.id.item_top_nav_1:
                ((CategoryContract.Presenter) getPresenter()).selectItem(1);
                break;
            case R.id.item_top_nav_2:
                ((CategoryContract.Presenter) getPresenter()).selectItem(2);
                break;
            case R.id.item_top_nav_3:
                ((CategoryContract.Presenter) getPresenter()).selectItem(3);
                break;
            case R.id.item_top_nav_4:
                ((CategoryContract.Presenter) getPresenter()).selectItem(4);
                break;
            case R.id.item_top_nav_5:
                ((CategoryContract.Presenter) getPresenter()).selectItem(5);
                break;
            case R.id.rl_user_info:
            // Both the baby info block and the settings prompt open the baby info screen, so
            // whichever of the two is visible leads there.
            case R.id.tv_top_setting:
                Navigator.openFragment(BabyInfoFragment.class, null);
                break;
            case R.id.iv_back_left:
                scrollCardsToTop();
                break;
            default:
                break;

        }
    }

    private void scrollCardsToTop() {
        // Nothing scrolls when the adapter has no cards, since position 0 would not exist.
        if (EmptyUtil.isNotEmpty(cardList) && EmptyUtil.isNotEmpty(cardAdapter) && EmptyUtil.isNotEmpty(cardAdapter.getItems())) {
            cardList.smoothScrollToPosition(0);
        }
    }

    @Override
    public void showTab(int index, String content, @DrawableRes int res) {
        // Indexes 1 to 5 select a tab; any other index is ignored.
        switch (index) {
            case 1:
                navIcon1.setImageResource(res);
                navText1.setText(content);
                break;
            case 2:
                navIcon2.setImageResource(res);
                navText2.setText(content);
                break;
            case 3:
                navIcon3.setImageResource(res);
                navText3.setText(content);
                break;
            case 4:
                navIcon4.setImageResource(res);
                navText4.setText(content);
                break;
            case 5:
                navIcon5.setImageResource(res);
                navText5.setText(content);
                break;
            default:
                break;
        }
    }

    @Override
    public void showItems(final List<AlbumItemContract> items) {
        // Update the adapter once the message queue is idle
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // The adapter's items change only when the queue goes idle, so a PlaybackState
                // event handled before then checks its position against the old item count.
                cardAdapter.setItems(items);
                cardAdapter.notifyDataSetChanged();
                // Returning false makes this handler run once per showItems call.
                return false;
            }
        });
    }

    @Override
    public void startPlayingAnimation() {
        // Starts the playing animation; stopPlayingAnimation stops it.
        if (EmptyUtil.isNotEmpty(playDrawable) && !playDrawable.isRunning()) {
            playDrawable.start();
        }
    }

    @Override
    public void stopPlayingAnimation() {
        // Stopping only a running drawable, like starting only a stopped one, makes repeated calls
        // have no further effect.
        if (EmptyUtil.isNotEmpty(playDrawable) && playDrawable.isRunning()) {
            playDrawable.stop();
        }
    }

    @Override
    public void showBabyInfo(String name, String data) {
        // The baby name and date show the user info block and hide the settings text. showBabyInfoPrompt
        // does the opposite.
        userInfoLayout.setVisibility(View.VISIBLE);
        settingView.setVisibility(View.GONE);
        babyNameView.setText(name);
        babyDateView.setText(data);
    }

    @Override
    public void showBabyInfoPrompt(String content) {
        // The prompt replaces the info block; showBabyInfo switches them back.
        userInfoLayout.setVisibility(View.GONE);
        settingView.setVisibility(View.VISIBLE);
        settingView.setText(content);
    }

    @Override
    public void updateDateTime(String date, String time) {
        // Only the time is written to the view.
        if (EmptyUtil.isNotEmpty(timeView)) {
            timeView.setText(time);
        }
    }
}
