/*
 * Walks from Home to 办事指南 and into each category list, checking the list's title, its row count,
 * its newest guide and that no load-more footer shows. It also checks that rows appear only after
 * loading and that a guide row opens the guide page. The four arrays are read with the same index,
 * so entry i of each describes the same button.
 */
package com.renbetor.tax;

import static com.renbetor.tax.PolicyTest.article;
import static com.renbetor.tax.PolicyTest.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.renbetor.tax.bszn.BSZNContent;
import com.renbetor.tax.bszn.BSZNList;
import com.renbetor.tax.home.Home;

import org.junit.Test;

/** 办事指南: eight category buttons, each to its list of guides, each guide to its page. */
public class GuideTest extends AppTest {

    @Test
    public void eachCategoryButtonListsItsGuides() throws Exception {
        Activity guide = click(start(Home.class), R.id.bszn);
        int[] buttons = {R.id.swdj, R.id.rdgl, R.id.fpgl, R.id.zmgl, R.id.yhgl, R.id.sbzs, R.id.dbsq, R.id.xzjj};
        String[] titles = {"税务登记", "认定管理", "发票管理", "证明管理", "优惠管理", "申报征收", "担保申请", "行政救济"};
        // Each count is a category's whole list, so once it has arrived, load-more must be off, as
        // the loop's last assertion checks.
        int[] counts = {3, 2, 4, 2, 3, 3, 2, 2}; // cid 146 .. 153
        String[] newest = {"开业税务登记办理指南", "增值税一般纳税人资格认定办理指南", "发票领购办理指南", "完税证明开具办理指南",
                "减免税备案办理指南", "纳税申报办理指南", "纳税担保办理指南", "税务行政复议申请指南"};
        for (int i = 0; i < buttons.length; i++) {
            Activity category = click(guide, buttons[i]);
            assertTrue(category instanceof BSZNList);
            assertEquals(titles[i], title(category));
            ListView list = category.findViewById(R.id.xListView);
            // The count is copied to an effectively final local because the lambda below cannot
            // capture the changing loop index.
            int count = counts[i];
            waitFor(() -> rows(list) == count);
            // Row 1, not 0, is the newest guide, because PolicyTest.article counts the list header
            // as row 0.
            assertEquals(newest[i], article(list, 1).getTitle());
            assertFalse(loadMoreOn(list));
        }
    }

    @Test
    public void guideRowsReachTheListOnlyThroughTheMainThread() throws Exception {
        Activity category = click(click(start(Home.class), R.id.bszn), R.id.fpgl);
        ListView list = category.findViewById(R.id.xListView);
        // The count taken by rowsAtReport must still be 0, and the four guides appear only at the
        // later wait.
        assertEquals(0, rowsAtReport(list));
        waitFor(() -> rows(list) == 4);
    }

    @Test
    public void guideRowOpensItsPage() throws Exception {
        Activity category = click(click(start(Home.class), R.id.bszn), R.id.fpgl);
        ListView list = category.findViewById(R.id.xListView);
        waitFor(() -> rows(list) == 4);
        Activity page = openRow(list, 4);
        assertTrue(page instanceof BSZNContent);
        assertEquals("指南正文", title(page));
    }
}
