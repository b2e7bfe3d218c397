/*
 * Exercises 政策法规 through its three tabs (0 latest, 1 preferential, 2 keyword search) and the
 * article page. The static helpers article and openRow are also used by GuideTest and NewsTest.
 * openRow taps a row and requires the page's HTML to hold that row's title, publish time and body,
 * so every row-opening test also checks what was handed to the page. The lists page by ten, start
 * again from page one on pull-down, and keep their shown rows when a refresh fails.
 */
package com.renbetor.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetor.tax.home.Home;
import com.renbetor.tax.util.ArticleInfo;
import com.renbetor.tax.zcfg.ZCFGContent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 政策法规: the two article lists, the keyword search and the article page, opened from Home. */
public class PolicyTest extends AppTest {

    /** The article behind list row n (row 1 is the first article: the header is row 0). */
    static ArticleInfo article(ListView list, int row) {
        // getItemAtPosition counts the header, so row numbers match positions on screen rather
        // than adapter indexes.
        return (ArticleInfo) list.getItemAtPosition(row);
    }

    /** Taps row n, then checks that the page opened shows that article's title, date and body. */
    static Activity openRow(ListView list, int row) throws Exception {
        ArticleInfo info = article(list, row);
        // A null view is passed, with the row used as both position and id, so the item click
        // handler gets the same numbers a real tap would.
        list.performItemClick(null, row, row);
        Activity page = next();
        // Only HTML passed through loadDataWithBaseURL is seen here, so the page must load its
        // article as data and not by URL.
        String html = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
        // The HTML itself is the failure message, so a mismatch shows what the page was actually
        // given.
        assertTrue(html, html.contains(info.getTitle()) && html.contains("发布时间：" + info.getTtime())
                && html.contains(info.getContent()));
        return page;
    }

    static Activity policy() throws Exception {
        return click(start(Home.class), R.id.zcfg);
    }

    @Test
    public void latestListPagesByFooterAndRefreshesByPullingDown() throws Exception {
        Activity tab = tab(policy(), 0);
        ListView list = tab.findViewById(R.id.listView1);
        waitFor(() -> rows(list) == 10);
        assertEquals("关于小微企业免征增值税和营业税有关问题的公告", article(list, 1).getTitle());
        assertTrue(loadMoreOn(list));
        tapFooter(tab);
        waitFor(() -> rows(list) == 20);
        tapFooter(tab);
        // The second footer tap adds only the last 3 articles: 10 + 10 + 3 = 23. The footer then
        // turns off, and a pull-down goes back to 10 rows with the footer on again.
        waitFor(() -> rows(list) == 23);
        assertEquals(0, article(list, 23).getFlag());
        assertFalse(loadMoreOn(list));
        pullDown(list);
        waitFor(() -> rows(list) == 10);
        assertTrue(loadMoreOn(list));
    }

    @Test
    public void articlesReachTheListsOnlyThroughTheMainThread() throws Exception {
        Activity latest = tab(policy(), 0);
        ListView list = latest.findViewById(R.id.listView1);
        // Each rowsAtReport count must stay at the rows already shown: 0 before the first page, 10
        // after the footer tap and idle, and 0 for the first search. The new rows are seen only at
        // the waits that follow.
        assertEquals(0, rowsAtReport(list));
        waitFor(() -> rows(list) == 10);
        tapFooter(latest);
        idle();
        assertEquals(10, rowsAtReport(list));
        waitFor(() -> rows(list) == 20);

        Activity search = tab(policy(), 2);
        ListView found = search.findViewById(R.id.infolist);
        search(search, "关于");
        idle();
        assertEquals(0, rowsAtReport(found));
        waitFor(() -> rows(found) == 10);
    }

    @Test
    public void failedRefreshKeepsTheArticlesShownForTaps() throws Exception {
        ListView list = tab(policy(), 1).findViewById(R.id.listView1);
        waitFor(() -> rows(list) == 3);
        serverDown();
        pullDown(list);
        waitFor(() -> "暂无信息！".equals(ShadowToast.getTextOfLatestToast()));
        // Row 3 is the last of the three preferential articles, kept and openable after the failed
        // refresh.
        assertTrue(openRow(list, 3) instanceof ZCFGContent);
    }

    @Test
    public void latestRowOpensItsArticle() throws Exception {
        ListView list = tab(policy(), 0).findViewById(R.id.listView1);
        waitFor(() -> rows(list) == 10);
        Activity page = openRow(list, 1);
        assertTrue(page instanceof ZCFGContent);
        // Besides the checks in openRow, the page for a policy article carries the 法规正文 title.
        assertEquals("法规正文", title(page));
    }

    @Test
    public void preferentialTabListsItsOwnCategory() throws Exception {
        Activity tab = tab(policy(), 1);
        ListView list = tab.findViewById(R.id.listView1);
        waitFor(() -> rows(list) == 3);
        assertEquals("小微企业税收优惠政策解读", article(list, 1).getTitle());
        assertFalse(loadMoreOn(list));
        assertTrue(openRow(list, 3) instanceof ZCFGContent);
    }

    @Test
    public void backKeyReturnsHome() throws Exception {
        Activity group = policy();
        group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(next() instanceof Home);
        assertTrue(group.isFinishing());
    }

    static void search(Activity search, String key) {
        // Types the keyword into the content field and clicks search without waiting, so callers
        // wait for the rows they expect.
        type(search, R.id.content, key);
        search.findViewById(R.id.searchButton).performClick();
    }

    @Test
    public void searchByTitleAndBodyOrTitleOnlyMarksTheKeyword() throws Exception {
        Activity search = tab(policy(), 2);
        ListView list = search.findViewById(R.id.infolist);
        search(search, "增值税");
        waitFor(() -> rows(list) == 5);
        search.findViewById(R.id.toggleButton1).performClick(); // 仅标题
        search(search, "增值税");
        // In title-only mode the same keyword finds 4 rows instead of 5, so one earlier match was
        // in a body only.
        waitFor(() -> rows(list) == 4);
        // Positions 1 to 4 are used because the adapter from a list with a header puts the header
        // at 0. Each title must carry exactly one colour span, and it must cover exactly the
        // keyword.
        for (int row = 1; row <= 4; row++) {
            View view = list.getAdapter().getView(row, null, list);
            Spanned title = (Spanned) ((TextView) view.findViewById(R.id.titletext)).getText();
            ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
            assertEquals(1, marks.length);
            assertEquals("增值税", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());
        }
        assertTrue(openRow(list, 2) instanceof ZCFGContent);
    }

    @Test
    public void searchPagesByTheKeywordSearchedAndStartsAgainOnRefresh() throws Exception {
        Activity search = tab(policy(), 2);
        ListView list = search.findViewById(R.id.infolist);
        search(search, "关于");
        waitFor(() -> rows(list) == 10);
        // A new keyword is typed but not searched, so the footer must keep paging the first
        // keyword: row 20, on page two, still contains it.
        type(search, R.id.content, "增值税");
        tapFooter(search);
        waitFor(() -> rows(list) == 20);
        assertTrue(article(list, 20).getTitle().contains("关于"));
        pullDown(list);
        waitFor(() -> rows(list) == 10);
        tapFooter(search); // page 2 again, not page 3
        waitFor(() -> rows(list) == 20);
    }

    @Test
    public void searchWithEmptyFieldAsksForIt() throws Exception {
        Activity search = tab(policy(), 2);
        search(search, "");
        // The toast is checked at once with no wait, so an empty keyword is rejected before any
        // request, and the result list stays hidden.
        assertEquals("请填写完整内容！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.infolist).getVisibility());
    }

    @Test
    public void listWithServerDownSaysNoInformation() throws Exception {
        serverDown();
        // The server is stopped before the tab opens, so its first load fails; the tab must show
        // the toast and stay open with no rows.
        Activity tab = tab(policy(), 0);
        waitFor(() -> "暂无信息！".equals(ShadowToast.getTextOfLatestToast()));
        // idle runs anything still posted after the toast before the rows are counted.
        idle();
        assertEquals(0, rows(tab.findViewById(R.id.listView1)));
        assertFalse(tab.isFinishing());
    }
}
