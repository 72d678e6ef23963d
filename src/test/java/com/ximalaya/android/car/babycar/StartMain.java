package com.ximalaya.android.car.babycar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ximalaya.android.car.babycar.business.core.album.model.AlbumInfo;
import com.ximalaya.android.car.babycar.business.data.collect.CollectAlbumStore;
import com.ximalaya.android.car.babycar.business.data.store.HistoryAlbumStore;
import com.ximalaya.android.car.babycar.business.module.MainActivity;
import com.ximalaya.android.car.babycar.business.module.album.adapter2.CardAdapter;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.ting.android.framework.fragment.ManageFragment;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;
import com.ximalaya.ting.android.opensdk.player.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import platformserver.PlatformServer;

/**
 * The start (README): the stand-in server, the app from its manifest, MainActivity past the splash
 * and the loads; prints the home screen's texts and saves target/start.png. Left out of the plain
 * test run (surefire's start.test exclude). Its static helpers are the tests' shared steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartMain {

    @Test
    public void start() throws Exception {
        // The server is started and set as proxy before launch, so even the first loads reach it.
        PlatformServer.setProxy(PlatformServer.start());
        ActivityController<MainActivity> controller = launch(launcher());
        View decor = controller.get().getWindow().getDecorView();
        System.out.println("Home screen texts:" + texts(decor));
        // The bitmap takes the decor's laid-out size. Drawing relies on the class's native
        // graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // mkdirs creates target when it is absent. Its result is ignored, since the directory may
        // already exist.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** The intent of a start from the launcher. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts MainActivity with a fresh player engine and settings (one per JVM), as an app start does, past the loads. */
    public static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        // The reset happens before building, so the activity's first getInstance calls make fresh
        // objects.
        reset(PlayerManager.class, PreferenceHelper.class);
        // setup drives create, start, resume and the first layout in one go.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Eight seconds of app time let the splash and the first loads finish.
        run(Duration.ofSeconds(8));
        return controller;
    }

    /** Drops each singleton's one-per-JVM instance: the next getInstance makes a fresh one. */
    public static void reset(Class<?>... singletons) throws Exception {
        for (Class<?> singleton : singletons) {
            // Each class needs a static field named exactly instance, or this throws
            // NoSuchFieldException.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            // The receiver is null because the field is static.
            instance.set(null, null);
        }
    }

    /** Empties the play history (one per JVM, kept from earlier tests). */
    public static void clearHistory() {
        HistoryAlbumStore history = HistoryAlbumStore.getInstance();
        // The loop always rereads page 1, since removals shift later albums onto it. It ends only
        // when page 1 comes back empty.
        for (List<AlbumInfo> page; !(page = history.getPage(1)).isEmpty(); ) {
            for (AlbumInfo album : page) {
                history.removeAlbum(String.valueOf(album.getAlbumId()));
            }
        }
    }

    /** Empties the subscriptions (one per JVM, kept from earlier tests). */
    public static void clearSubscriptions() {
        CollectAlbumStore subscriptions = CollectAlbumStore.getInstance();
        for (String page; !(page = subscriptions.getPage(1)).isEmpty(); ) {
            // Each page is a comma-separated string of ids.
            for (String id : page.split(",")) {
                subscriptions.removeCollect(id);
            }
        }
    }

    /** Runs the main looper for the given app time, giving the app's own threads real time too. */
    public static void run(Duration time) throws InterruptedException {
        // Each 100 ms of looper time costs 20 ms of real sleep, so 8 s of app time takes about 1.6
        // s.
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the app until done (20 s of app time at most), starting FileDownloader's recorded service as the host would. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 200 rounds of 100 ms, hence the 20 s bound. done is checked before
        // each round.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Robolectric only records startService calls, so the requested download service is
            // built and started here.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started).create().startCommand(0, 1);
            }
            run(Duration.ofMillis(100));
        }
        // The test fails if done is still false once the bound is reached.
        assertTrue(done.getAsBoolean());
    }

    /** Taps the view and runs the app for the given time to let the screen react. */
    public static void tap(View view, Duration time) throws InterruptedException {
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
        run(time);
    }

    /** Presses back and lets the page stack settle. */
    public static void back(Activity activity) throws InterruptedException {
        activity.onBackPressed();
        run(Duration.ofSeconds(1));
    }

    /** The top page of the full-screen page stack (null on the home screen). */
    public static Fragment top(MainActivity activity) {
        // This expects the fragment_full container to hold a ManageFragment.
        return ((ManageFragment) activity.getFragmentById(R.id.fragment_full)).getTopFragment();
    }

    /** The home screen's cards of the type, in order. */
    public static <T> List<T> cards(MainActivity activity, Class<T> type) {
        List<T> cards = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.layout_main_card_list);
        // Items of other types are skipped, and the order of matching cards is kept.
        for (AlbumItemContract item : ((CardAdapter) list.getAdapter()).getItems()) {
            if (type.isInstance(item)) {
                cards.add(type.cast(item));
            }
        }
        return cards;
    }

    public static String text(View root, int id) {
        // This throws when the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under the view, each on a line of its own. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text starts on a new line indented by two spaces. Empty texts are skipped.
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
