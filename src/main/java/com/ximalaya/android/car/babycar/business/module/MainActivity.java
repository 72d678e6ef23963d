/*
 * Hosts the app's screen. A splash fragment gives way after two seconds to the main fragment and a
 * full-screen ManageFragment, and a player fragment slides in and out over them. System, exit and
 * show-player broadcasts are turned into EventBus events, and the @Subscribe methods handle these
 * on the main thread, so fragment work stays there. A back press closes the player, then pops the
 * full-screen stack, then asks whether to exit. onVisible and onHidden pass resume or pause to
 * whichever fragment is on top, and onDestroy undoes the receivers and bus registration made in
 * onCreate.
 */
package com.ximalaya.android.car.babycar.business.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ximalaya.android.car.babycar.MainApplication;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.base.BaseActivity;
import com.ximalaya.android.car.babycar.business.event.DateTimeEvent;
import com.ximalaya.android.car.babycar.business.event.ExitAppEvent;
import com.ximalaya.android.car.babycar.business.event.LocalMediaConnectedEvent;
import com.ximalaya.android.car.babycar.business.event.PlayServiceConnectedEvent;
import com.ximalaya.android.car.babycar.business.event.ShowPlayFragmentEvent;
import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.android.car.babycar.business.module.main.MainFragment;
import com.ximalaya.android.car.babycar.business.module.playtrack.PlayTrackFragment;
import com.ximalaya.android.car.babycar.business.module.splash.SplashFragment;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.android.car.babycar.track.PageTracker;
import com.ximalaya.android.car.babycar.util.AsyncTasks;
import com.ximalaya.android.car.babycar.util.Computable;
import com.ximalaya.android.car.babycar.util.Task;
import com.ximalaya.android.car.babycar.util.ThreadPools;
import com.ximalaya.ting.android.framework.fragment.ManageFragment;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;
import com.ximalaya.ting.android.framework.mvp.presenter.DefaultPresenter;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.DisplayUtil;
import com.ximalaya.ting.android.framework.util.FragmentUtil;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;
import com.ximalaya.ting.android.framework.view.dialog.CommonDialog;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.PlayerManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Set in registerReceivers and unregistered in onDestroy, where a failed unregistration is
     * caught and printed.
     */
    private ExitReceiver exitReceiver;

    /**
     * Turns the show-player broadcast into a ShowPlayFragmentEvent; it has the same lifetime as
     * exitReceiver.
     */
    private ShowPlayReceiver showPlayReceiver;


    /**
     * Called on each ACTION_TIME_TICK. At 14:05 on 7 March it posts the date text "3月 7日" and the
     * time "14:05", in zero-padded 24-hour form. A formatting error is printed and then no event
     * is posted.
     */
    private static void postDateTime() {
        Calendar calendar = Calendar.getInstance();

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("M月 d日", Locale.CHINA);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
            Date date = calendar.getTime();

            DateTimeEvent event = new DateTimeEvent(dateFormat.format(date), timeFormat.format(date));

            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_main);
        // The receivers are registered before the fragments exist; each registration failure is
        // caught on its own.
        registerReceivers();

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Obtains the player singleton with the application context rather than the activity,
        // before any fragment asks for it.
        PlayerManager.getInstance(getApplicationContext());
        showInitialFragments();
        EventBus.getDefault().register(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        PageTracker.getInstance().register(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Two different PlayerManager classes are used here. Playback resumes on the imported
        // player only when the playback package's own PlayerManager reports status code 1 and
        // isUserPaused returns false.
        AsyncTasks.runSync(new Task() {
            @Override
            public void execute() {
                PreferenceHelper helper = PreferenceHelper.getInstance(AppContextHolder.getContext());

                boolean enabled = helper.isUserPaused();

                // 状态码为1且偏好未开启时恢复播放
                if (com.ximalaya.android.car.babycar.business.playback.PlayerManager.getInstance().getStatusCode() == 1) {
                    if (!enabled) {
                        PlayerManager.getInstance(AppContextHolder.getContext()).play();
                    }
                }
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playServiceConnected(PlayServiceConnectedEvent event) {
        AsyncTasks.runSync(new Task() {
            @Override
            public void execute() {
                if (com.ximalaya.android.car.babycar.business.playback.PlayerManager.getInstance().isPlaying()) {
                    return;
                }
            }
        });
    }

    /**
     * Reads the msg_type query parameter of the intent's data URI. "to_fragment" opens the player
     * through loadPlayable. "goto_album" opens AlbumFragment for album_id, passing the id as text
     * and null for the other two arguments; for example ?msg_type=goto_album&album_id=123 shows
     * album "123". A missing intent, URI or type, an unknown type, or an empty album_id does
     * nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String type = uri.getQueryParameter("msg_type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("to_fragment")) {
                        loadPlayable();
                    } else if (type.equals("goto_album")) {
                        String albumId = uri.getQueryParameter("album_id");
                        if (!TextUtils.isEmpty(albumId)) {
                            Navigator.showFragment(AlbumFragment.newInstance(albumId, null, null));
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the player as soon as the local media connection event arrives, without the
     * status-code and user-paused checks that onRestart makes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tingCarLocalMediaServiceConnected(LocalMediaConnectedEvent event) {
        AsyncTasks.runSync(new Task() {
            @Override
            public void execute() {
                PlayerManager.getInstance(AppContextHolder.getContext()).play();
            }
        });
    }

    /**
     * Removes the given fragment from the full-screen manager. It does nothing before that
     * manager exists.
     */
    @Override
    public void removeFragment(Fragment fragment) {
        Fragment rootFragment = getFragmentById(R.id.fragment_full);
        if (rootFragment != null && rootFragment instanceof ManageFragment) {
            ((ManageFragment)rootFragment).removeFragment(fragment, false);
        }
    }

    /**
     * Splash first; the real containers are filled after a delay.
     */
    private void showInitialFragments() {
        replaceFragment(R.id.fragment_main, new SplashFragment());

        // Both Handlers use the main looper, because this runs from onCreate. After 2000 ms the
        // main and full containers get their fragments, and the launch intent is handled 500 ms
        // after that, so deep links run only once the full-screen manager exists. Until then
        // getFullFragment returns null, and addFullFragment, newFullFragment and removeFragment do
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.replaceFragment(R.id.fragment_main, new MainFragment());
                MainActivity.this.replaceFragment(R.id.fragment_full, new ManageFragment());

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleIntent(getIntent());
                    }
                }, 500);
            }
        }, 2000);

    }

    /**
     * Returns whatever fragment the support manager holds in that container, or null when the
     * container is empty.
     */
    public Fragment getFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each unregistration catches its own failure, so a receiver that never registered does
        // not stop the others.
        unregisterReceivers();

        EventBus.getDefault().unregister(this);

        ((MainApplication)MainApplication.getInstance()).release();

    }

    @Override
    public void onVisible() {
        super.onVisible();



        // When the full-screen manager shows a child, only that child is resumed, by calling its
        // onResume directly. Otherwise MainFragment gets the dispatch, with false here and true in
        // onHidden.
        ManageFragment top = getFullFragment();
        if (top != null && top.getTopFragment() != null) {
            top.getTopFragment().onResume();
        } else {
            FragmentUtil.dispatchPauseResume(getMainFragment(), false);
        }

        // Queues a one-shot idle handler. When the main queue next runs out of messages, it asks a
        // pool thread to request garbage collection. Returning false removes the handler, so it
        // runs once per onVisible call.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ThreadPools.executeParallel(new Runnable() {
                    @Override
                    public void run() {
                        Runtime.getRuntime().gc();
                    }
                });
                return false;
            }
        });
    }

    @Override
    public void onHidden() {
        super.onHidden();

        // Mirror of onVisible: pauses the manager's top child if there is one, and otherwise
        // dispatches pause to MainFragment.
        ManageFragment top = getFullFragment();
        if (top != null && top.getTopFragment() != null) {
            top.getTopFragment().onPause();
        } else {
            FragmentUtil.dispatchPauseResume(getMainFragment(), true);
        }
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            // The player has priority: it is hidden with its slide-out animation and then removed.
            // Both steps call onVisible, so the screen underneath is resumed.
            if (getPlayFragment() != null && getPlayFragment().isVisible()) {
                hidePlayFragment();
                removePlayFragment();
            } else {
                ManageFragment manageFragment = getFullFragment();

                // popChildBackStack reports whether a child was popped. With no manager, or
                // nothing popped, the back press opens the exit dialog instead of closing the
                // activity.
                boolean handled = false;
                if (manageFragment != null) {
                    handled =  manageFragment.popChildBackStack();
                }

                if (!handled) {
                    showExitDialog();
                }
            }
        }
    }

    /**
     * The dialog is sized from the screen: half the screen width wide, with buttons one eighth of
     * the screen height tall and twice that wide. On a 1920x720 screen the dialog is 960 wide and
     * each button is 180x90.
     */
    private void showExitDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessageTextSize(R.dimen.size_18sp);
        dialog.setButtonTextSize(R.dimen.size_21sp);
        dialog.setTitleTextSize(R.dimen.size_20sp);
        dialog.setDialogWidth(DisplayUtil.getScreenWidth(AppContextHolder.getContext())/2);
        int height = DisplayUtil.getScreenHeight(AppContextHolder.getContext())/8;
        dialog.setButtonSize(2*height, height);
        dialog.hideTitle();
        dialog.setMessage("确定退出小辰讲故事吗？");
        dialog.setCancelButton("取消");
        // OK sends the exit broadcast. ExitReceiver turns it into an ExitAppEvent, which exitApp
        // handles on the main thread.
        dialog.setOkButton("确定", new CommonDialog.ButtonCallback() {
            @Override
            public void onClick() {
                MainActivity.this.sendBroadcast(new Intent("com.ximalaya.android.car.babycar.exitApp"));
            }
        });

        // Opens the launcher home screen without stopping the player or finishing this activity.
        dialog.setNeutralButton("最小化", new CommonDialog.ButtonCallback() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                MainActivity.this.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Both exit paths shown here, the dialog's broadcast and the system-dialog receiver, arrive at
     * this subscriber.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitApp(ExitAppEvent event) {
        exitApplication();
    }

    /**
     * Stops the player, broadcasts the separate exit action, then finishes. Receiver, bus and
     * application teardown follow in onDestroy.
     */
    public void exitApplication() {
        PlayerManager.getInstance(AppContextHolder.getContext()).stop();

        Intent intent = new Intent();
        intent.setAction("com.ximalaya.ting.android.car.exit");
        // 通知小车app需要退出
        sendBroadcast(intent);

        finish();
    }

    /**
     * 新建一个全屏的Fragment，这里的Fragment是一个Fragment容器
     */
    public Fragment newFullFragment(Class<?> fragmentClass, Bundle args) {
        // Returns null while the full-screen manager is missing or not attached, for example
        // during the splash delay, so callers must check the result.
        ManageFragment fullFrag = getFullFragment();
        if (fullFrag == null || !fullFrag.isAdded()) {
            return null;
        }
        return fullFrag.instantiateFragment(fragmentClass, args);
    }

    /**
     * Drops the fragment silently if the manager is absent or detached. enter and exit are
     * animation ids, and showFullFragment passes 0 for both.
     */
    public void addFullFragment(Fragment frag, int enter, int exit) {
        ManageFragment fullFrag = getFullFragment();
        if (fullFrag == null || !fullFrag.isAdded()) {
            return;
        }
        fullFrag.startFragmentWithAnim(frag, enter, exit);
    }

    /**
     * Hides the player only when it is present and not already hidden, but calls onVisible in
     * every case to resume the screen underneath.
     */
    public void hidePlayFragment() {

        PlayTrackFragment playFragment = getPlayFragment();
        if (playFragment != null && !playFragment.isHidden()) {
            hideFragment(playFragment, R.anim.player_push_up_in, R.anim.player_push_down_out);
        }
        onVisible();
    }

    public void removePlayFragment() {
        PlayTrackFragment playFragment = getPlayFragment();
        if (playFragment != null && playFragment.isAdded()) {
            // commitAllowingStateLoss lets the removal go ahead even after the activity state is
            // saved, where commit would throw. The showing flag is cleared before the commit.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(playFragment);
            playFragment.setShowing(false);
            transaction.commitAllowingStateLoss();
        }
        onVisible();
    }

    /**
     * 将fragment加在到fragmentContainer下，该fragment承载了Fragment的管理
     * @param fragment 承载全屏的fragment
     */
    public void showFullFragment(Fragment fragment) {
        addFullFragment(fragment, 0, 0);
    }


    /**
     * Each of these typed getters returns null when its container is empty or holds a fragment of
     * another type.
     */
    public MainFragment getMainFragment() {
        Fragment fragment = getFragmentById(R.id.fragment_main);
        if (fragment instanceof MainFragment) {
            return (MainFragment) fragment;
        }
        return null;
    }

    public ManageFragment getFullFragment() {
        Fragment fragment = getFragmentById(R.id.fragment_full);
        if (fragment instanceof ManageFragment) {
            return (ManageFragment) fragment;
        }
        return null;
    }
    public PlayTrackFragment getPlayFragment() {
        Fragment fragment = getFragmentById(R.id.fragment_play);
        if (fragment != null && fragment instanceof PlayTrackFragment) {
            return (PlayTrackFragment) fragment;
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPlayFragment(ShowPlayFragmentEvent ev) {
        loadPlayable();
    }

    /**
     * Fetches the player's current sound through AsyncTasks.deliverSync. The value handed to
     * deliver is cast to PlayableModel, and the player screen opens only when it is non-null, so
     * the request is ignored when nothing is loaded.
     */
    public void loadPlayable() {
        AsyncTasks.deliverSync(new Computable() {
            @Override
            public Object compute() {
                return getCurrentModel();
            }

            @Override
            public void deliver(Object o) {
                handleModel((PlayableModel)o);
            }

            public PlayableModel getCurrentModel() {
                return PlayerManager.getInstance(AppContextHolder.getContext()).getCurrentSound();
            }

            public void handleModel(PlayableModel playableModel) {
                if (playableModel != null) {
                    openPlayFragment();
                }
            }
        });
    }


    /**
     * 打开播放界面。当存在播放Fragment时显示。并添加显示动画
     */
    public void openPlayFragment() {

        // Reuses the fragment already in fragment_play or creates a new one. A fragment not yet
        // added is added with slide animations, unless the activity is finishing or destroyed; an
        // added one is shown again. After an add or show, onHidden pauses the screen underneath.
        PlayTrackFragment fragment = getPlayFragment();
        if (fragment == null) {
            fragment = new PlayTrackFragment();
        }
        if (!fragment.isAdded()) {
            if (isFinishing()) {
                return;
            }
            // isDestroyed exists only from API 17, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }
            addFragment(R.id.fragment_play, fragment, R.anim.player_push_up_in, R.anim.player_push_down_out);

        } else {
            showFragment(fragment, R.anim.player_push_up_in, R.anim.player_push_down_out);
        }

        onHidden();
    }

    /**
     * An intent delivered to the running activity is handled at once, unlike the launch intent,
     * which waits for the start-up delay.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Consumes the arrow, center and both Alt keys, down and up alike, so no view or fragment
     * receives them. Every other key takes the normal dispatch path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // 屏蔽方向键、Alt键和确认键
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT
                || event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Nullable
    @Override
    protected BasePresenter createPresenter() {
        return new DefaultPresenter();
    }

    /**
     * Handles both the system-dialog and the time-tick broadcasts; created once in
     * registerReceivers and reused on later calls.
     */
    private BroadcastReceiver closeDialogReceiver = null;

    /**
     * Static, so it holds no reference to the activity and reaches it only through EventBus.
     * ACTION_CLOSE_SYSTEM_DIALOGS with reason "komekey" requests an exit, and other reasons are
     * ignored. ACTION_TIME_TICK posts a new DateTimeEvent.
     */
    private static class SystemDialogReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        String reason = intent.getStringExtra("reason");
                        if ("komekey".equals(reason)) {
                            EventBus.getDefault().post(new ExitAppEvent());
                        }
                        break;

                    case Intent.ACTION_TIME_TICK:
                        postDateTime();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Turns the exit broadcast into an ExitAppEvent for the main-thread subscriber exitApp.
     */
    private static class ExitReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if ("com.ximalaya.android.car.babycar.exitApp".equals(intent.getAction())) {
                EventBus.getDefault().post(new ExitAppEvent());
            }
        }
    }

    /**
     * Turns the show-player broadcast into a ShowPlayFragmentEvent. A null intent, a null action
     * or any other action is ignored.
     */
    private static class ShowPlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("com.ximalaya.android.car.babycar.ACTION_SHOW_PLAY_FRAGMENT")) {
                    EventBus.getDefault().post(new ShowPlayFragmentEvent());
                }
            }
        }
    }


    /**
     * Each registration has its own try block, so one failure leaves the others registered. The
     * exit and show-player receivers are recreated on every call, while closeDialogReceiver is
     * created only once.
     */
    private void registerReceivers() {
        if (closeDialogReceiver == null) {
            closeDialogReceiver = new SystemDialogReceiver();
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            // ACTION_TIME_TICK fires once a minute and is delivered only to receivers registered
            // at runtime, not to ones declared in the manifest.
            filter.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(closeDialogReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            IntentFilter intentFilter = new IntentFilter("com.ximalaya.android.car.babycar.exitApp");
            exitReceiver = new ExitReceiver();

            registerReceiver(exitReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            showPlayReceiver = new ShowPlayReceiver();
            IntentFilter filter = new IntentFilter("com.ximalaya.android.car.babycar.ACTION_SHOW_PLAY_FRAGMENT");
            registerReceiver(showPlayReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Catching it per receiver lets the remaining ones still be released.
     */
    private void unregisterReceivers() {
        if (closeDialogReceiver != null) {
            try {
                unregisterReceiver(closeDialogReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (exitReceiver != null) {
            try {
                unregisterReceiver(exitReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (showPlayReceiver != null) {
            try {
                unregisterReceiver(showPlayReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
