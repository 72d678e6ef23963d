/*
 * Drives the baby info and settings screens of a MainActivity launched under Robolectric in a
 * 1280x720 landscape configuration. PlatformServer is started once for the class and set as the
 * proxy. Each test launches a fresh activity and reaches screens by tapping the home header's
 * setting view; the tap helper returns the fragment left on top, so taps can be chained. The first
 * two tests edit the name and birthday and check the label, the home header, the saved preference
 * and the refusal toasts. The third downloads one track, then checks the sizes shown in settings
 * and that cleaning empties both the download folder and the downloads list.
 */
package com.ximalaya.android.car.babycar.business.module.mine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.StartMain;
import com.ximalaya.android.car.babycar.business.downloads.TrackDownloadManager;
import com.ximalaya.android.car.babycar.business.module.MainActivity;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.request.CommonRequest;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;

import platformserver.PlatformServer;

/** Child info and settings, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MineScreenTest {
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any @Before, so every test in the class shares this one server and
        // proxy.
        PlatformServer.setProxy(PlatformServer.start());
    }

    @Before
    public void launch() throws Exception {
        activity = StartMain.launch(StartMain.launcher()).get();
    }

    /**
     * Taps with a one-second duration through StartMain, then returns whatever fragment is on top
     * of the activity, so a caller can tap the returned screen's views in turn.
     */
    private Fragment tap(View view) throws Exception {
        StartMain.tap(view, Duration.ofSeconds(1));
        return StartMain.top(activity);
    }

    /** Opens the birthday picker and sets the date the user picks (month 1-12). */
    private static DatePickerDialog pickDate(Fragment info, LocalDate date) {
        // performClick returns false when no click listener ran, so the assert fails the test if
        // the date label does not react.
        assertTrue(info.getView().findViewById(R.id.tv_date).performClick());
        // The picker is taken as the latest dialog shown, so the click must have shown it by the
        // time it returns.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A null date only opens the picker and leaves it unanswered, so the caller can read the
        // date it was seeded with.
        if (date != null) {
            // DatePicker months run 0-11 while LocalDate months run 1-12: month value 5 (May) is
            // passed as 4.
            picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs what the positive click posted to the main looper before the caller checks
            // labels or toasts.
            shadowOf(getMainLooper()).idle();
        }
        return picker;
    }

    @Test
    public void nameAndBirthdayShowOnTheHomeHeader() throws Exception {
        Fragment info = tap(activity.findViewById(R.id.tv_top_setting));
        assertTrue(info instanceof BabyInfoFragment);
        // 12 bytes of UTF-8 are cut to 9: the name keeps at most 10 bytes
        ((EditText) info.getView().findViewById(R.id.et_name)).setText("小明小明");
        assertEquals("小明小", StartMain.text(info.getView(), R.id.et_name));
        // Exactly five years before today, so the header age is expected to begin with 5 years and
        // nothing more.
        LocalDate birthday = LocalDate.now().minusYears(5);
        pickDate(info, birthday);
        // The label is year-month-day with a 1-12 month and no zero padding, for example 2020-3-9.
        assertEquals(birthday.getYear() + "-" + birthday.getMonthValue() + "-" + birthday.getDayOfMonth(), StartMain.text(info.getView(), R.id.tv_date));
        // Back returns to home, whose header must already carry the new name and age.
        StartMain.back(activity);

        assertEquals("小明小", ((TextView) activity.findViewById(R.id.tv_baby_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_baby_date)).getText().toString().startsWith("5岁"));
    }

    @Test
    public void birthdayPickerIsSeededAndRefusesFutureAndOver14() throws Exception {
        // Saved before the screen opens, in the same year-month-day form the screen writes, so the
        // picker is seeded from it.
        PreferenceHelper.getInstance(AppContextHolder.getContext()).putString("baby_days", "2020-3-9");
        Fragment info = tap(activity.findViewById(R.id.tv_top_setting));
        String shown = StartMain.text(info.getView(), R.id.tv_date);
        DatePicker seeded = pickDate(info, null).getDatePicker();
        // The saved month 3 is read back as 2 because DatePicker months are 0-based.
        assertEquals(2020 + "/" + 2 + "/" + 9, seeded.getYear() + "/" + seeded.getMonth() + "/" + seeded.getDayOfMonth());

        // Tomorrow must be refused with a toast.
        pickDate(info, LocalDate.now().plusDays(1));
        assertEquals("不能选择未来的日期哦！", ShadowToast.getTextOfLatestToast());
        // Fourteen years and one day ago lies just past the limit, so this pick must be refused
        // too.
        pickDate(info, LocalDate.now().minusYears(14).minusDays(1));
        assertEquals("小朋友的年纪不能超过14岁哟！", ShadowToast.getTextOfLatestToast());
        // Neither refused pick changed the shown label or the saved preference.
        assertEquals(shown, StartMain.text(info.getView(), R.id.tv_date));
        assertEquals("2020-3-9", PreferenceHelper.getInstance(AppContextHolder.getContext()).getString("baby_days"));
    }

    @Test
    public void settingsShowAndCleanTheDownloadsAndTheCache() throws Exception {
        // A one-element array, because the anonymous callbacks can capture only effectively final
        // locals, yet must hand back a record or an error code.
        Object[] result = new Object[1];
        // Fetches track 100001 from the server and downloads the first track of the reply; success
        // stores the DownloadRecord, a request error stores the Integer code.
        CommonRequest.getTracksByIds(Collections.singletonMap("ids", "100001"), new DataResultCallback<BatchTrackList>() {
            public void onSuccess(BatchTrackList tracks) {
                TrackDownloadManager.getInstance().downloadTrack(tracks.getTracks().get(0), new TrackDownloadManager.ViewCallback<Object>(MineScreenTest.this) {
                    public void onComplete(DownloadRecord record) { result[0] = record; }
                });
            }
            public void onError(int code, String message) { result[0] = code; }
        });
        // Waits until either callback has filled result, so the instanceof check tells success
        // from error.
        StartMain.runUntil(() -> result[0] != null);
        assertTrue(result[0] instanceof DownloadRecord);
        long cache = ImageManager.getCacheSize();
        // The image cache must be non-empty before cleaning, so the zero read after cleaning shows
        // that the clean step removed it.
        assertTrue(cache > 0);

        // Two chained taps: the setting view opens baby info, and its iv_setting view opens
        // settings.
        Fragment settings = tap(tap(activity.findViewById(R.id.tv_top_setting)).getView().findViewById(R.id.iv_setting));
        // Expected text is the server's byte count for the track in MB with two decimals;
        // 3,145,728 bytes give 3145728 / 1024 / 1024 = 3.00MB.
        assertEquals(String.format("%.2fMB", PlatformServer.trackBytes(100001).length / 1024f / 1024f), StartMain.text(settings.getView(), R.id.tv_download_size));
        assertEquals(String.format("%.2fMB", cache / 1024f / 1024f), StartMain.text(settings.getView(), R.id.tv_cache_size));
        assertEquals("清理", StartMain.text(settings.getView(), R.id.tv_download_clean));

        // Each tap waits a second through the helper, so both clean actions have run before the
        // labels are read.
        tap(settings.getView().findViewById(R.id.tv_download_clean));
        tap(settings.getView().findViewById(R.id.tv_clean_cache));
        assertEquals("无/已清理/无/已清理", StartMain.text(settings.getView(), R.id.tv_download_size) + "/" + StartMain.text(settings.getView(), R.id.tv_download_clean)
                + "/" + StartMain.text(settings.getView(), R.id.tv_cache_size) + "/" + StartMain.text(settings.getView(), R.id.tv_clean_cache));
        // The download folder on disk must be empty, not only the label.
        assertEquals(0, new File(TrackDownloadManager.getInstance().getDownloadPath()).list().length);
        assertEquals(0, ImageManager.getCacheSize());

        // Two backs: settings back to baby info, then baby info back to home.
        StartMain.back(activity);
        StartMain.back(activity);
        // The downloads screen opened from the nav card must show its empty state, since the only
        // download was cleaned.
        Fragment downloads = tap(activity.findViewById(R.id.v_download_in_nav_card));
        assertEquals("您还没有下载过哦", StartMain.text(downloads.getView(), R.id.tv_nodata));
        assertEquals(View.VISIBLE, downloads.getView().findViewById(R.id.layout_nodata).getVisibility());
    }
}
