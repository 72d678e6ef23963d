/*
 * Presenter for the category screen that loads navigation tabs and home album items from a
 * HomeCategoryLoader model once the thread's message queue goes idle, then hands them to the view.
 * A player listener is added in init and removed in destroy, and it switches the view's playing
 * animation as playback events arrive. start reads the current playing state through
 * AsyncTasks.deliverSync, sets the animation from it and then queues the child name and age
 * display. selectItem maps a 1-based tab position back to a model item and opens an album list
 * fragment for it.
 */
package com.ximalaya.android.car.babycar.business.module.category.presenter2;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.ximalaya.android.car.babycar.business.callback.RequestCallback;
import com.ximalaya.android.car.babycar.business.data.HomeCategory;
import com.ximalaya.android.car.babycar.business.module.album2.NavAlbumListFragment;
import com.ximalaya.android.car.babycar.business.module.page.contract.CategoryContract;
import com.ximalaya.android.car.babycar.business.module.home.data.HomeCategoryLoader;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.android.car.babycar.util.AppConfig;
import com.ximalaya.android.car.babycar.util.AsyncTasks;
import com.ximalaya.android.car.babycar.util.Computable;
import com.ximalaya.ting.android.framework.mvp.model.Model;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.PlayerStatusListener;

import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;

import java.util.List;

public class CategoryListPresenter extends CategoryContract.Presenter {

    /**
     * Each view-facing callback checks getView() for null first, so an event that arrives with no
     * view attached only skips the animation update.
     */
    private PlayerStatusListener playerListener = new PlayerStatusListener() {
        @Override
        public void onPlayStart() {
            if (getView() != null) {
                ((CategoryContract.View) getView()).startPlayingAnimation();
            }
            // The paused flag in preferences is cleared outside the view check, so it is recorded
            // even when no view is attached.
            PreferenceHelper.getInstance(AppContextHolder.getContext()).setPaused(false);
        }

        @Override
        public void onPlayPause() {
            if (getView() != null) {
                ((CategoryContract.View) getView()).stopPlayingAnimation();
            }
        }

        @Override
        public void onPlayStop() {
            if (getView() != null) {
                ((CategoryContract.View) getView()).stopPlayingAnimation();
            }
        }

        @Override
        public void onSoundPlayComplete() {
            if (getView() != null) {
                ((CategoryContract.View) getView()).stopPlayingAnimation();
            }
        }

        @Override
        public void onSoundPrepared() {

        }

        @Override
        public void onSoundSwitch(PlayableModel model, PlayableModel model1) {

        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int i) {

        }

        @Override
        public void onPlayProgress(int i, int i1) {

        }

        @Override
        public boolean onError(XmPlayerException e) {
            if (getView() != null) {
                ((CategoryContract.View) getView()).stopPlayingAnimation();
            }
            return false;
        }
    };
    @Override
    public Model createModel() {
        // Delegates to newModel so a subclass can supply another CategoryContract.Model without
        // overriding createModel.
        return newModel();
    }

    public CategoryContract.Model newModel() {
        return new HomeCategoryLoader();
    }

    @Override
    public void init() {
        super.init();
        getPlayerManager().addListener(playerListener);
    }

    @Override
    public void start() {
        // isPlaying is computed through deliverSync and its Boolean is handed to deliver, which
        // picks the animation and only then queues the child-info refresh.
        AsyncTasks.deliverSync(new Computable<Boolean>() {
            @Override
            public Boolean compute() {
                return isPlaying();
            }

            @Override
            public void deliver(Boolean aBoolean) {

                // aBoolean is unboxed here, so compute must return a non-null value.
                if (aBoolean) {
                    ((CategoryContract.View) getView()).startPlayingAnimation();
                } else {
                    ((CategoryContract.View) getView()).stopPlayingAnimation();
                }
                refreshChildInfo();

            }
        });
    }

    @Override
    public void pause() {
        ((CategoryContract.View) getView()).stopPlayingAnimation();
    }

    @Override
    public void destroy() {
        super.destroy();

        getPlayerManager().removeListener(playerListener);
    }

    @Override
    public void loadData() {
        //添加空闲时任务
        // Runs once when the current thread's queue goes idle, so category loading waits for
        // pending messages. Looper.myQueue() throws if this thread has no Looper.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ((CategoryContract.Model) getModel()).loadNavCategories(new RequestCallback<List<HomeCategory>>() {
                    @Override
                    public void onSuccess(List<HomeCategory> data) {
                        if (EmptyUtil.isNotEmpty(data)) {
                            // Tabs are numbered from 1: for a list of three categories showTab
                            // receives 1, 2 and 3 for items 0, 1 and 2, and selectItem subtracts 1
                            // to map back.
                            for (int i = 1; i < data.size() + 1; i++) {
                                HomeCategory item=data.get(i-1);
                                ((CategoryContract.View) CategoryListPresenter.this.getView()).showTab(i,item.getTitle(), item.getIconResId());
                            }
                        }
                    }

                    @Override
                    public void onError(int errorId, String msg) {

                    }
                }.attach(CategoryListPresenter.this).getCallback());
                ((CategoryContract.Model) getModel()).loadHomeItems(new RequestCallback<List<AlbumItemContract>>() {
                    @Override
                    public void onSuccess(List<AlbumItemContract> data) {
                        ((CategoryContract.View) CategoryListPresenter.this.getView()).showItems(data);
                    }

                    @Override
                    public void onError(int errorId, String msg) {

                    }
                }.attach(CategoryListPresenter.this).getCallback());
                // Returning false removes the idle handler, so each loadData call loads categories
                // and items only once.
                return false;
            }
        });

    }

    //刷新儿童信息
    private void refreshChildInfo()
    {
        //添加空闲时任务
        // Child info is read on idle, after the current message work has finished.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {

                String name = AppConfig.getBabyName();
                String age = AppConfig.getBabyAge();
                // The prompt is shown when either the name or the age is empty; both must be
                // present to show the info.
                if (EmptyUtil.isEmpty(name) || EmptyUtil.isEmpty(age)) {
                    ((CategoryContract.View) getView()).showBabyInfoPrompt("孩子信息");
                } else {
                    ((CategoryContract.View) getView()).showBabyInfo(name, age);
                }
                // Returning false makes this a one-shot idle task, so each start queues exactly
                // one refresh.
                return false;
            }
        });
    }

    @Override
    public void selectItem(int position) {
        // position is the 1-based tab index given to showTab, so tab 1 reads model item 0.
        HomeCategory item = ((CategoryContract.Model) getModel()).getItem(position-1);
        if (EmptyUtil.isNotEmpty(item)) {
            NavAlbumListFragment fragment = NavAlbumListFragment.newInstance();
            Bundle arguments = new Bundle();
            // The whole HomeCategory travels as a Serializable under "category_data", with its
            // title stored separately under "title".
            arguments.putSerializable("category_data", item);
            arguments.putString("title", item.getTitle());
            fragment.setArguments(arguments);

            Navigator.showFragment(fragment);
        }
    }

    @Override
    public void openPlayer() {
        Navigator.openPlayScreen(true);
    }

    @Override
    public boolean shouldSkipLoad() {
        // Loading is skipped whenever the model already holds data.
        return ((CategoryContract.Model) getModel()).hasData();
    }

}
