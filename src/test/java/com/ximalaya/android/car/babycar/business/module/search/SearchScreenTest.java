/*
 * Exercises the search screen of a launched MainActivity: recommendations, keyword history,
 * searching, refusal of illegal keywords and opening albums. The history lives in the
 * SearchKeywordStore singleton, which @Before clears and some tests fill before the screen opens.
 * openSearch taps the home search icon, lets three seconds run and keeps the top fragment's view
 * in screen, which every helper then reads. typeAndSearch focuses the box with the soft keyboard
 * up and fires the IME search action, so tests can check that a search hides the keyboard. Lists
 * are read straight from each RecyclerView's BaseQuickAdapter data.
 */
package com.ximalaya.android.car.babycar.business.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.StartMain;
import com.ximalaya.android.car.babycar.business.data.store.SearchKeywordStore;
import com.ximalaya.android.car.babycar.business.module.MainActivity;
import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import platformserver.PlatformServer;

/** The search screen, opened from the home screen's search icon, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SearchScreenTest {
    private MainActivity activity;
    /**
     * Root view of the search fragment, set by openSearch; helpers need openSearch to have run,
     * and it is reset when the screen is reopened.
     */
    private View screen;

    @BeforeClass
    public static void startServer() throws Exception {
        PlatformServer.setProxy(PlatformServer.start());
    }

    @Before
    public void launch() throws Exception {
        // the store is one per JVM: each test starts from an empty history
        SearchKeywordStore.getInstance().clearKeywords();
        activity = StartMain.launch(StartMain.launcher()).get();
    }

    private void openSearch() throws Exception {
        tap(activity.findViewById(R.id.iv_search));
        // Gives the screen three seconds for its loads before its view is taken.
        StartMain.run(Duration.ofSeconds(3));
        screen = StartMain.top(activity).getView();
    }

    /** Taps with the time between taps the click guards ask for. */
    private void tap(View view) throws Exception {
        StartMain.tap(view, Duration.ofSeconds(2));
    }

    /** Types into the search box (focused, keyboard up) and presses the keyboard's search action. */
    private void typeAndSearch(String text) throws Exception {
        EditText edit = screen.findViewById(R.id.et_search);
        edit.requestFocus();
        // The shadow activity's focus is set as well, and the keyboard shown next, so a later
        // check that it is hidden starts from it being visible.
        shadowOf(activity).setCurrentFocus(edit);
        keyboard().showSoftInput(edit, 0);
        // Text goes in as given, spaces included; any trimming is left to the screen, as the
        // padded search in the second test shows.
        edit.setText(text);
        // Fires the search action as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartMain.run(Duration.ofSeconds(3));
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @SuppressWarnings("unchecked")
    private List<Album> items(int listId) {
        // Casts the list's adapter to a BaseQuickAdapter of Album and returns its data list, which
        // the asserts compare by size, element and equality.
        return ((BaseQuickAdapter<Album, ?>) ((RecyclerView) screen.findViewById(listId)).getAdapter()).getData();
    }

    private ViewGroup tags() {
        // Container of the history tags, one child per keyword shown.
        return screen.findViewById(R.id.flow_layout);
    }

    @Test
    public void opensWithHistoryNewestFirstAndSixRecommendationsThatChangeAndWrap() throws Exception {
        // Nine keywords, added oldest first.
        for (int i = 1; i <= 9; i++) {
            SearchKeywordStore.getInstance().addKeyword("词" + i);
        }
        openSearch();
        // Newest first, and only eight are shown: the oldest keyword is left out.
        assertEquals("\n  词9\n  词8\n  词7\n  词6\n  词5\n  词4\n  词3\n  词2", StartMain.texts(tags()));
        List<Album> first = items(R.id.rv_list);
        assertEquals(6, first.size());
        // The sixth recommendation must be drawn on screen, not only held in the adapter.
        assertTrue(StartMain.texts(screen).contains(first.get(5).getAlbumTitle()));
        // the server gives 20: pages of 6, 6, 6 and 2, then the first again
        int[] sizes = {6, 6, 2, 6};
        for (int size : sizes) {
            tap(screen.findViewById(R.id.tv_change));
            assertEquals(size, items(R.id.rv_list).size());
        }
        // After four changes the list is back at the first page, equal element by element to the
        // first list.
        assertEquals(first, items(R.id.rv_list));
    }

    @Test
    public void searchShowsTheServersMatchesPageByPageAndJoinsTheHistory() throws Exception {
        openSearch();
        // Padded with spaces: the history must keep the trimmed word.
        typeAndSearch("  童话 ");
        // A search hides the keyboard and swaps the recommendation area for the result grid.
        assertFalse(shadowOf(keyboard()).isSoftInputVisible());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_search).getVisibility());
        RecyclerView result = screen.findViewById(R.id.rv_result);
        assertEquals(View.VISIBLE, result.getVisibility());
        List<Album> page1 = items(R.id.rv_result);
        // The first page holds 20 albums, each with the word in its title or intro.
        assertEquals(20, page1.size());
        for (Album album : page1) {
            assertTrue((album.getAlbumTitle() + album.getAlbumIntro()).contains("童话"));
        }
        // Each result cell shows the title with the track count on the line below.
        assertTrue(StartMain.texts(result).contains(page1.get(0).getAlbumTitle() + "\n  共" + page1.get(0).getIncludeTrackCount() + "集"));
        assertEquals(Arrays.asList("童话"), SearchKeywordStore.getInstance().getKeywords());
        // reaching the end of the grid loads page 2 below page 1
        result.scrollToPosition(19);
        StartMain.run(Duration.ofSeconds(3));
        // More than 20 albums now, with page 1 still at the top.
        assertTrue(items(R.id.rv_result).size() > 20);
        assertEquals(page1.get(0), items(R.id.rv_result).get(0));

        // A second search replaces the results instead of adding to them; with no matches the grid
        // shows its empty text.
        typeAndSearch("没有这个词");
        assertEquals(0, items(R.id.rv_result).size());
        assertTrue(StartMain.texts(result).contains("没有找到相关专辑"));
    }

    @Test
    public void keywordsWithIllegalCharactersAreRefused() throws Exception {
        openSearch();
        // Each keyword holds one refused character: slash, backslash, colon, star, question mark,
        // double quote, angle brackets, bar, tab or a surrogate pair.
        for (String bad : new String[]{"a/b", "a\\b", "格林:", "a*", "a?", "\"a", "<a>", "a|b", "a\tb", "童话\uD83D\uDE00"}) {
            // Reset so each keyword is judged by its own toast, not one left over from the keyword
            // before.
            ShadowToast.reset();
            typeAndSearch(bad);
            // The keyword is the assert message, so a failure names the one that got through.
            assertEquals(bad, "非法字符", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.GONE, screen.findViewById(R.id.rv_result).getVisibility());
        // No refused keyword reached the history.
        assertTrue(SearchKeywordStore.getInstance().getKeywords().isEmpty());
        // only spaces: nothing happens
        typeAndSearch("   ");
        assertEquals(View.GONE, screen.findViewById(R.id.rv_result).getVisibility());
    }

    @Test
    public void aHistoryTagSearchesAndClearEmptiesTheHistory() throws Exception {
        // Added in this order, so the newest-first tags show the later keyword first and this one
        // second.
        SearchKeywordStore.getInstance().addKeyword("小王子");
        SearchKeywordStore.getInstance().addKeyword("格林");
        openSearch();
        // Child 1 is the older keyword, second in the newest-first tags.
        tap(tags().getChildAt(1));
        assertEquals("小王子", StartMain.text(screen, R.id.et_search));
        assertEquals("小王子", items(R.id.rv_result).get(0).getAlbumTitle());
        // Searching a stored keyword moves it to the front without adding a second copy: still two
        // entries.
        assertEquals(Arrays.asList("小王子", "格林"), SearchKeywordStore.getInstance().getKeywords());

        // Back closes search; reopening rebuilds screen and its tags from the store.
        StartMain.back(activity);
        openSearch();
        assertEquals(2, tags().getChildCount());
        // Clearing must empty both the tags and the store.
        tap(screen.findViewById(R.id.tv_clear_history));
        assertEquals(0, tags().getChildCount());
        assertTrue(SearchKeywordStore.getInstance().getKeywords().isEmpty());
    }

    @Test
    public void albumsOpenTheirPageAndBackClosesTheScreenHidingTheKeyboard() throws Exception {
        openSearch();
        // The second recommendation, expected to be the album behind the second cell shown.
        Album recommended = items(R.id.rv_list).get(1);
        tap(((RecyclerView) screen.findViewById(R.id.rv_list)).getChildAt(1));
        assertTrue(StartMain.top(activity) instanceof AlbumFragment);
        assertTrue(StartMain.texts(StartMain.top(activity).getView()).contains(recommended.getAlbumTitle()));
        StartMain.back(activity);

        typeAndSearch("格林");
        tap(((RecyclerView) screen.findViewById(R.id.rv_result)).getChildAt(0));
        assertTrue(StartMain.top(activity) instanceof AlbumFragment);
        assertTrue(StartMain.texts(StartMain.top(activity).getView()).contains("格林童话"));
        StartMain.back(activity);

        // The keyboard is shown first, so the check after back proves that back hides it.
        keyboard().showSoftInput(screen.findViewById(R.id.et_search), 0);
        tap(screen.findViewById(R.id.back_btn));
        assertFalse(shadowOf(keyboard()).isSoftInputVisible());
        // Back closes the search screen, leaving no fragment on top.
        assertNull(StartMain.top(activity));
    }
}
