/*
 * Drives the home screen's search popup under Robolectric against the test server. Each test opens
 * the popup through openSearch, then types, picks a suggestion or tag, or presses the keyboard's
 * search key, and checks the results page that opens. The main field keeps the one MainActivity a
 * test uses, so a second openSearch in the same test reopens the popup on that screen. The type
 * and results helpers wait for answers from the server before a test reads them; both check for
 * the specific answer, so an earlier one does not count.
 */
package com.lorvivo.ShangYouCJ;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.PopActivity;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.lorvivo.ShangYouCJ.datamodal.NewsInfoEntity;
import com.lorvivo.ShangYouCJ.fragment.NewsDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.SouSuoJieGuoFragment;
import com.lorvivo.ShangYouCJ.view.ClearableEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    /**
     * JUnit builds a new instance for each test method, so this starts null in every test and is
     * set by openSearch or directly by the keyword-tag test.
     */
    private MainActivity main;

    /** Opens the search popup from the home bar's right button. */
    private View openSearch() {
        // One home screen a test: a second one would find the first one's cached list.
        if (main == null)
            main = startMain();
        // Clicking the bar's right container shows the popup; the latest popup window is taken as
        // that popup and must be showing before its content view is returned.
        main.findViewById(R.id.action_bar_right_container).performClick();
        PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    private static List<String> tags(View pop, int id) {
        // Returns what texts reads under the view with that id in the popup, in the order it gives
        // them.
        return texts(pop.findViewById(id));
    }

    /** Types text into the search box and waits for the suggestions that answer it. */
    private ListView type(View pop, String text) {
        ((ClearableEditText) pop.findViewById(R.id.etSearch)).setText(text);
        // The wait needs item 0 to contain the typed text, so suggestions still left from an
        // earlier text do not end it: after "股", the list holds "股市" until the answer for "养"
        // replaces it.
        ListView suggestions = pop.findViewById(R.id.glc_list);
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0
                && suggestions.getAdapter().getItem(0).toString().contains(text));
        return suggestions;
    }

    private static void pick(ListView list, int position) {
        // Builds a fresh row view for the position and clicks it, passing the position as the id
        // too. Callers add getHeaderViewsCount themselves when the list has headers.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The results page the last search opened, once its list has loaded. */
    private PopActivity results() {
        // A search with matches ends the wait through a non-empty list, and one without matches
        // ends it through the visible not-found view. The data source must be non-null before its
        // size is read.
        PopActivity page = openedPage();
        View notFound = page.findViewById(R.id.notFundKeyword);
        BaseListView list = page.findViewById(R.id.blv_sousuojieguo);
        waitFor(() -> list.getDataSource() != null && (list.getDataSource().size() > 0
                || notFound.getVisibility() == View.VISIBLE));
        return page;
    }

    private static String title(PopActivity page) {
        return ((TextView) page.findViewById(R.id.title_TextView)).getText().toString();
    }

    @Test
    public void hotKeywordsAreShownAsTags() {
        View pop = openSearch();
        waitFor(() -> ((ViewGroup) pop.findViewById(R.id.gvHotSearch)).getChildCount() > 0);
        assertEquals(Arrays.asList("股市", "基金", "新能源", "理财", "黄金"), tags(pop, R.id.gvHotSearch));
    }

    @Test
    public void suggestionsFollowTheText() {
        View pop = openSearch();
        // Item 0 is the whole keyword from the server, not the typed prefix.
        assertEquals("股市", type(pop, "股").getAdapter().getItem(0));
        ListView suggestions = type(pop, "养");
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("养老", suggestions.getAdapter().getItem(0));
        // ll_xia is expected to stay hidden while suggestions for "养" show.
        assertEquals(View.GONE, pop.findViewById(R.id.ll_xia).getVisibility());
    }

    @Test
    public void quickTypingShowsOnlyTheLastTextsSuggestions() {
        View pop = openSearch();
        // The second letter comes before the first one's suggestions have arrived.
        ((ClearableEditText) pop.findViewById(R.id.etSearch)).setText("养");
        ListView suggestions = type(pop, "养老");
        // settle runs after the wait, so a late answer for "养" alone is applied before the count
        // is checked; the count must still be the single match for "养老".
        settle();
        assertEquals(1, suggestions.getAdapter().getCount());
    }

    @Test
    public void theKeyboardsSearchKeyOpensTheResults() {
        View pop = openSearch();
        ClearableEditText box = pop.findViewById(R.id.etSearch);
        box.setText("黄金");
        // Sends the search action straight to the box, so the results open without any suggestion
        // being picked.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索\"黄金\"", title(results()));
    }

    @Test
    public void aMatchingSearchListsTheArticleAndOpensIt() {
        View pop = openSearch();
        pick(type(pop, "黄金"), 0);
        PopActivity page = results();
        assertEquals("搜索\"黄金\"", title(page));
        assertEquals(View.GONE, page.findViewById(R.id.notFundKeyword).getVisibility());
        BaseListView list = page.findViewById(R.id.blv_sousuojieguo);
        assertEquals(1, list.getDataSource().size());
        waitFor(() -> texts(list).contains("黄金价格再创新高"));

        // Data row 0 sits after the list's header views.
        pick(list, list.getHeaderViewsCount());
        // The row's model is not shown: the article is fetched again by its Guid, then pushed.
        waitFor(() -> page.getFm().findFragmentByTag(NewsDetailFragment.class.toString()) != null);
        PopFragment detail = (PopFragment) page.getFm().findFragmentByTag(NewsDetailFragment.class.toString());
        assertTrue(detail.getItem() instanceof NewsInfoEntity);
        waitFor(() -> texts(detail.getView()).contains("黄金价格再创新高"));
    }

    @Test
    public void aResultThatFailsToLoadClosesItsWaitDialog() {
        View pop = openSearch();
        pick(type(pop, "黄金"), 0);
        PopActivity page = results();
        BaseListView list = page.findViewById(R.id.blv_sousuojieguo);
        // The server stops after the results have loaded, so only the fetch by Guid that the click
        // starts fails.
        server.stop();
        pick(list, list.getHeaderViewsCount());
        waitFor(() -> "网络异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSearchWithNoMatchShowsTheNotFoundText() {
        View pop = openSearch();
        ListView suggestions = type(pop, "火星");
        // With no match, the single suggestion is the typed text in the "搜:  " form; picking it
        // still runs the search.
        assertEquals("搜:  火星", suggestions.getAdapter().getItem(0));
        pick(suggestions, 0);
        PopActivity page = results();
        assertEquals("搜索\"火星\"", title(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.notFundKeyword).getVisibility());
        assertEquals(0, ((BaseListView) page.findViewById(R.id.blv_sousuojieguo)).getDataSource().size());
    }

    @Test
    public void historyKeepsTheLatestTenNewestFirstUntilCleared() {
        View pop = openSearch();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.llEmptySearchHistoryReminder).getVisibility());
        // Eleven distinct words: only ten stay, so 词1 drops and 词11…词2 remain, newest first; 词5 is
        // then searched again.
        for (int i = 1; i <= 11; i++)
            pick(type(pop, "词" + i), 0);
        // Searching a kept word again moves it to the front instead of adding it twice.
        pick(type(pop, "词5"), 0);

        // Reopening the popup on the same screen makes it show the stored history.
        pop = openSearch();
        assertEquals(Arrays.asList("词5", "词11", "词10", "词9", "词8", "词7", "词6", "词4", "词3", "词2"),
                tags(pop, R.id.gvSearchHistory));
        pop.findViewById(R.id.ibClearSearchHistory).performClick();
        assertEquals(View.GONE, pop.findViewById(R.id.llSearchHistory).getVisibility());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.llEmptySearchHistoryReminder).getVisibility());
        // A popup opened after the clear still has no history, so the clear is stored and not only
        // shown.
        assertEquals(View.GONE, openSearch().findViewById(R.id.llSearchHistory).getVisibility());
    }

    @Test
    public void anArticlesKeywordTagOpensItsResults() {
        // No popup is needed here, so the screen is started directly.
        main = startMain();
        BaseListView home = main.findViewById(R.id.main_content_listview);
        waitFor(() -> home.getDataSource() != null && home.getDataSource().size() > 0);
        int row = 0;
        // Finds the article by its Title value; if no row has it, get throws and the test fails
        // there.
        while (!"央行下调存款准备金率".equals(home.getDataSource().get(row).getValue("Title")))
            row++;
        pick(home, row + home.getHeaderViewsCount());
        PopActivity page = openedPage();
        ViewGroup tags = page.findViewById(R.id.gvKeyWord);
        // Two keyword tags are expected, and tag 1 is the one whose search is checked below.
        waitFor(() -> tags.getChildCount() == 2);
        tags.getChildAt(1).findViewById(R.id.tvKeyWord).performClick();

        // The results open as a fragment inside the article's page, found by the class-name tag,
        // not as a new page.
        waitFor(() -> page.getFm().findFragmentByTag(SouSuoJieGuoFragment.class.toString()) != null);
        View results = page.getFm().findFragmentByTag(SouSuoJieGuoFragment.class.toString()).getView();
        BaseListView list = results.findViewById(R.id.blv_sousuojieguo);
        // The wait ends only at exactly two rows; the title then names the tag's keyword.
        waitFor(() -> list.getDataSource() != null && list.getDataSource().size() == 2);
        assertEquals("搜索\"基金\"", ((TextView) results.findViewById(R.id.title_TextView)).getText().toString());
    }
}
