/*
 * Base fragment that adds presenter lifecycle, EventBus handling, a back button, a date and time
 * display hook, screen-layout adaptation and a shared content-state overlay. onCreate registers
 * with EventBus and creates, attaches and initializes the presenter, and onResume, onPause and
 * onDestroy pass through to it. Content states are shown by hiding the view with id normal_content
 * and placing one view at a time in a RelativeLayout added beside it. Tapping that overlay calls
 * loadData only for the no-network and error states. Network events trigger a presenter reload or
 * a layout refresh.
 */
package com.ximalaya.android.car.babycar.base;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.event.EventCallback;
import com.ximalaya.android.car.babycar.business.event.DateTimeEvent;
import com.ximalaya.android.car.babycar.business.event.IntEvent;
import com.ximalaya.android.car.babycar.business.event.NetworkChangedEvent;
import com.ximalaya.android.car.babycar.tools.KeyboardUtils;
import com.ximalaya.android.car.babycar.tools.NetworkUtils;
import com.ximalaya.android.car.babycar.tools.SystemPropertyUtil;
import com.ximalaya.ting.android.framework.fragment.SlideBackFragment;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.ContentState;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.framework.util.ViewClickFilter;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment<P extends com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter> extends SlideBackFragment {
    protected RelativeLayout stateContainer;
    protected View normalContent;
    /**
     * Inflated with the application context when the fragment object is constructed, so each
     * instance holds its own state views before any lifecycle call.
     */
    protected View networkErrorView = View.inflate(AppContextHolder.getContext(), R.layout.view_network_error, null);
    protected View noContentView = View.inflate(AppContextHolder.getContext(), R.layout.view_no_content, null);
    protected View noNetworkView = View.inflate(AppContextHolder.getContext(), R.layout.view_no_network, null);
    protected LottieAnimationView loadingView;
    /**
     * Shared by every retry-enabled state view. A tap reruns loadData, which again chooses the
     * no-network or the loading state.
     */
    protected View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };
    private P presenter;
    private EventCallback eventCallback;
    /**
     * Passed along with the class to eventCallback once in onDestroy, then cleared.
     */
    private Object[] eventArgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids a second registration if onCreate runs again for the same
        // instance. A registration failure is only logged.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException e) {
                e.printStackTrace();
            }
        }

        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter != null) {
            presenter.attachView(this);
        }

        if (presenter != null) {
            presenter.init();
        }
    }

    @Nullable
    protected abstract P createPresenter();

    /**
     * 为每个页面添加返回键
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Layouts without a view of id back_btn get no handler. The click filter drops taps it
        // judges invalid before handleBackPress runs.
        final View backBtn = findView(R.id.back_btn);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ViewClickFilter.getInstance().isValidClick(view)) {
                        handleBackPress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //防止点击穿透到下层界面
        getView().setClickable(true);
        scheduleTimeRefresh();
    }

    private void scheduleTimeRefresh() {
        // Runs once, on the first idle moment of the current thread's queue, because queueIdle
        // returns false. The first date and time are therefore filled in after pending view work,
        // not inside onViewCreated.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Calendar calendar = Calendar.getInstance();
                try {
                    // On 5 March at 09:07 the two formatters give "3月 5日" and "09:07".
                    // onRefreshTime is called directly rather than posted through EventBus.
                    SimpleDateFormat simpleDate = new SimpleDateFormat("M月 d日", Locale.CHINA);
                    SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm", Locale.CHINA);
                    Date time = calendar.getTime();
                    onRefreshTime(new DateTimeEvent(simpleDate.format(time), simpleTime.format(time)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

    }

    /**
     * Declares no thread mode, so it runs on whichever thread posts the event, and recomputes the
     * screen layout each time.
     */
    @Subscribe
    public void onEvent(NetworkChangedEvent event) {
        refreshScreenLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTime(DateTimeEvent event) {
        // A null event is ignored. Later updates arrive as posted DateTimeEvents and are delivered
        // on the main thread.
        if (EmptyUtil.isNotEmpty(event)) {
            updateDateTime(event.date, event.time);
        }
    }

    /**
     * 更新当前显示的日期/时间
     */
    public abstract void updateDateTime(String date, String time);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChangeEvent(IntEvent event) {
        // Value 1 means connected and 2 means disconnected; any other value is ignored.
        if (1 == event.value) {
            onNetworkConnected();
        } else if (2 == event.value) {
            onNetworkDisconnected();
        }
    }

    /**
     * By default this reloads the presenter's data; subclasses may override it.
     */
    public void onNetworkConnected() {
        if (getPresenter() != null) {
            getPresenter().reload();
        }
    }

    public void onNetworkDisconnected() {
    }

    protected P getPresenter() {
        return presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
        // Cancelling here keeps the loading animation from running while the fragment is paused.
        // The LOADING state shows the view again.
        stopLoadingAnimation();
    }

    private void refreshScreenLayout() {
        boolean screenFull = SystemPropertyUtil.getBoolean("persist.sys.screen_full");
        // The content view's measured width is 0 until it has been laid out. A width of 720 gives
        // wideContent true and 540 gives false, because the test is strictly greater than 540.
        int rootWidth = activity.findViewById(R.id.content).getMeasuredWidth();
        if (rootWidth > 0) {
            applyScreenLayout(screenFull, rootWidth > 540);
        } else {
            // Before the first layout, the decision waits for a one-shot global layout listener.
            refreshScreenLayoutOnLayout();
        }
    }

    /**
     * 监听拿到了layout之后再刷新，如果有的话
     */
    private void refreshScreenLayoutOnLayout() {
        // If there is no view yet, nothing is scheduled and the refresh is dropped.
        View view = getView();
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first, so the listener fires for one layout pass only.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    boolean screenFull = SystemPropertyUtil.getBoolean("persist.sys.screen_full");
                    boolean wideContent = activity.findViewById(R.id.content).getMeasuredWidth() > 540;
                    applyScreenLayout(screenFull, wideContent);
                }
            });
        }
    }

    /**
     * 根据屏幕配置特定view显示规则\图片规则
     *
     * @param isFullScreen 是否为全面屏
     * @param wideContent  内容区宽度是否大于540
     */
    protected abstract void applyScreenLayout(boolean isFullScreen, boolean wideContent);

    public void setTitle(String title) {
        // Layouts without tv_title ignore the call.
        TextView mTitle = findView(R.id.tv_title);
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered first, so no event reaches the fragment during the rest of teardown.
        if (EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().unregister(this);
            } catch (EventBusException e) {
                e.printStackTrace();
            }
        }

        // Dispatched at most once, because both fields are cleared right after.
        if (eventCallback != null) {
            eventCallback.dispatch(getClass(), eventArgs);
            eventArgs = null;
            eventCallback = null;
        }
        if (presenter != null) {
            presenter.destroy();
            // detachView gets true when the host activity still exists and is not finishing,
            // meaning only the fragment is going away.
            presenter.detachView(!isActivityFinishing());
        }

        KeyboardUtils.hideKeyboard(getActivity());
    }

    /**
     * 返回宿主activity是否为空或正在结束
     */
    protected boolean isActivityFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected View createEmptyView() {
        // This method and the two below return null, so no framework-built view is supplied for
        // these states. showStateView draws them instead.
        return null;
    }

    @Override
    protected View createErrorView() {
        return null;
    }

    @Override
    protected View createLoadingView() {
        return null;
    }


    @Override
    public void setContentState(ContentState state) {
        // Every state except LOADING stops the loading animation. LOADING inflates the animation
        // view on first use and reuses it afterwards.
        switch (state) {
            case OK:
                showNormalContent();
                stopLoadingAnimation();
                break;
            case NOCONTENT:
                stopLoadingAnimation();
                showStateView(noContentView, false);
                break;
            case NONETWORK:
                stopLoadingAnimation();
                showStateView(noNetworkView, true);
                break;
            case LOADING:
                if (loadingView == null) {
                    loadingView = (LottieAnimationView) View.inflate(AppContextHolder.getContext(), R.layout.view_loading_new, null);
                }
                showStateView(loadingView, false);
                break;
            case NETWOEKERROR:
                // With no network the error view is not shown, so whatever the overlay held before
                // stays on screen.
                if (NetworkUtils.isNetworkAvailable()) {
                    showStateView(networkErrorView, true);
                }
                stopLoadingAnimation();
                break;
            default:
                break;
        }
    }

    private void stopLoadingAnimation() {
        if (loadingView != null) {
            loadingView.cancelAnimation();
        }
    }

    public void showState(int state) {
        // The int is used as an ordinal into ContentState. It must lie between 0 and the number of
        // constants minus one, or the array lookup throws.
        setContentState(ContentState.values()[state]);
    }

    protected void showStateView(View view, boolean retryListenerEnabled) {
        // normal_content is looked up on first use and cached. Layouts without it get no hiding
        // and also no overlay, because ensureStateContainer needs that view.
        if (normalContent == null) {
            normalContent = findView(R.id.normal_content);
        }
        ensureStateContainer();
        if (normalContent != null) {
            // INVISIBLE rather than GONE keeps the content's space, so the parent layout does not
            // shift under the overlay.
            normalContent.setVisibility(View.INVISIBLE);
        }
        if (stateContainer != null) {
            // The overlay holds one state view at a time, centred.
            stateContainer.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stateContainer.addView(view, params);
            stateContainer.setVisibility(View.VISIBLE);
            // The retry listener is set only when enabled and cleared otherwise, so a loading or
            // no-content state does not reload on a tap.
            stateContainer.setOnClickListener(retryListenerEnabled ? retryListener : null);
        }
    }

    @Override
    protected void loadData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            setContentState(ContentState.NONETWORK);
        } else {
            setContentState(ContentState.LOADING);
            onRetry();
        }
    }

    protected void onRetry() {

    }

    protected void showNormalContent() {
        if (normalContent == null) {
            normalContent = findView(R.id.normal_content);
        }
        ensureStateContainer();
        if (normalContent != null) {
            normalContent.setVisibility(View.VISIBLE);
        }
        if (stateContainer != null) {
            stateContainer.removeAllViews();
            // GONE here, unlike the INVISIBLE used for content, so the empty overlay takes no
            // space and receives no taps.
            stateContainer.setVisibility(View.GONE);
        }
    }

    private void ensureStateContainer() {
        // Created only once. It is added last to normal_content's parent at MATCH_PARENT size, so
        // it comes after the content in drawing order. The CENTER_IN_PARENT rule only takes effect
        // if that parent is a RelativeLayout.
        if (stateContainer == null && normalContent != null && normalContent.getParent() != null && normalContent.getParent() instanceof ViewGroup) {
            stateContainer = new RelativeLayout(activity);
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stateContainer.setLayoutParams(layoutParams);
            ViewGroup parent = (ViewGroup) normalContent.getParent();
            parent.addView(stateContainer);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 分离后清除子FragmentManager的引用
        try {
            // Sets the support Fragment's private mChildFragmentManager to null by reflection
            // after detach. If the field is absent or inaccessible, the error is rethrown
            // unchecked and detach fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
