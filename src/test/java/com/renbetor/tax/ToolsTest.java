/*
 * Robolectric tests of the tools screen that a click on Home opens: the calculator list on tab 0,
 * the personal tax form on tab 1 and the tax calendar on tab 2. The helpers chain together.
 * tools() returns the activity the Home click started, calculator() clicks a list row and returns
 * the next started activity, and compute() types an amount, presses compute and reads the shown
 * result. Rejected input is checked only through the latest toast.
 */
package com.renbetor.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetor.tax.home.Home;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 税务小工具: calculators and the tax calendar, opened from Home. */
public class ToolsTest extends AppTest {

    static Activity tools() throws Exception {
        return click(start(Home.class), R.id.swxgj);
    }

    /** Row n of TaxCounter's list opens its calculator. */
    static Activity calculator(int row) throws Exception {
        ListView list = tab(tools(), 0).findViewById(R.id.taxtypelist);
        list.performItemClick(null, row, row);
        return next();
    }

    static String compute(Activity activity, String amount) {
        type(activity, R.id.value, amount);
        activity.findViewById(R.id.compute).performClick();
        return text(activity, R.id.showresult);
    }

    @Test
    public void taxCounterRowsOpenTheirCalculators() throws Exception {
        String[] titles = {"营业税", "城市维护建设税", "教育费附加", "地方教育费附加", "文化事业建设税", "企业所得税", "房产税", "印花税"};
        ListView list = tab(tools(), 0).findViewById(R.id.taxtypelist);
        // The list must have exactly eight rows, and row n must open the calculator whose title is
        // titles[n], so adding or reordering rows breaks this loop.
        assertEquals(8, list.getAdapter().getCount());
        for (int row = 0; row < 8; row++) {
            list.performItemClick(null, row, row);
            assertEquals(titles[row], title(next()));
        }
    }

    @Test
    public void businessTaxIsAmountTimesTheTypesRate() throws Exception {
        Activity tax = calculator(1);
        // At the default type, 1000 gives 70.00, a 7% rate; picking type 1 drops the rate to 5%,
        // so 1000 then gives 50.00.
        assertEquals("70.00元", compute(tax, "1000"));
        pick(tax, R.id.typelist, 1);
        assertEquals("县城乡镇", text(tax, R.id.typelist));
        assertEquals("50.00元", compute(tax, "1000"));
        // Empty, negative and malformed amounts each raise their own toast instead of a result.
        compute(tax, "");
        assertEquals("请输入金额！", ShadowToast.getTextOfLatestToast());
        compute(tax, "-5");
        assertEquals("请输入正确的金额！", ShadowToast.getTextOfLatestToast());
        // 3456789.12 × 5% = 172839.456, which is shown rounded to two places as 172839.46.
        assertEquals("172839.46元", compute(tax, "3456789.12"));
        compute(tax, ".");
        assertEquals("请输入正确的数值！", ShadowToast.getTextOfLatestToast());
        // Clearing R.id.lv makes even a valid amount fail, with the message used for a malformed
        // number.
        type(tax, R.id.lv, "");
        compute(tax, "1000");
        assertEquals("请输入正确的数值！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void houseTaxTakesSeventyPercentOfTheValueForTheFirstType() throws Exception {
        Activity tax = calculator(6);
        // For the first type, 1000000 × 70% × 1.2% = 8400.00. Type 1 applies 12% to the full
        // amount, so 10000 gives 1200.00 and 1234567.89 gives 148148.1468, rounded to 148148.15.
        assertEquals("8400.00元", compute(tax, "1000000"));
        pick(tax, R.id.typelist, 1);
        assertEquals("1200.00元", compute(tax, "10000"));
        assertEquals("148148.15元", compute(tax, "1234567.89"));
        compute(tax, ".");
        assertEquals("请输入正确的数值！", ShadowToast.getTextOfLatestToast());
        type(tax, R.id.lv, "");
        compute(tax, "1000");
        assertEquals("请输入正确的数值！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printTaxPerMilleWithFloorAndPerPiece() throws Exception {
        Activity tax = calculator(7);
        tax.findViewById(R.id.compute).performClick(); // nothing holds focus yet
        assertEquals("请输入金额！", ShadowToast.getTextOfLatestToast());
        // At the default type, 10000 gives 3.00, a rate of 0.3‰.
        assertEquals("3.00元", compute(tax, "10000"));
        pick(tax, R.id.typelist, 4);
        assertEquals("1.00元", compute(tax, "500"));
        // Type 12 turns the input into a count of account books priced per piece: 3 books give
        // 15.00, or 5.00 each.
        pick(tax, R.id.typelist, 12);
        assertEquals("账簿数量：", text(tax, R.id.taxvalue));
        assertEquals("元/件", text(tax, R.id.percent));
        assertEquals("15.00元", compute(tax, "3"));
        pick(tax, R.id.typelist, 1);
        assertEquals("计税金额：", text(tax, R.id.taxvalue));
        assertEquals("‰", text(tax, R.id.percent));
        assertEquals("请输入金额", ((TextView) tax.findViewById(R.id.value)).getHint().toString());
        // 5432109.87 × 0.5‰ = 2716.054935, which is shown as 2716.05.
        assertEquals("2716.05元", compute(tax, "5432109.87"));
        type(tax, R.id.lv, "");
        compute(tax, "1000");
        assertEquals("请输入正确的数值！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personTaxBrackets() throws Exception {
        Activity tax = tab(tools(), 1);
        type(tax, R.id.cashcontent, "10000");
        tax.findViewById(R.id.compute).performClick();
        // The tax and the amount after tax add back to the input: 745 + 9255 = 10000.
        assertEquals("745.00元", text(tax, R.id.taxresult));
        assertEquals("9255.00元", text(tax, R.id.cashresult));
        type(tax, R.id.cashcontent, "5000");
        tax.findViewById(R.id.compute).performClick();
        assertEquals("45.00元", text(tax, R.id.taxresult));

        pick(tax, R.id.showlist, 1);
        assertEquals(View.GONE, tax.findViewById(R.id.linecontent).getVisibility());
        type(tax, R.id.cashcontent, "100000");
        tax.findViewById(R.id.compute).performClick();
        assertEquals("20250.00元", text(tax, R.id.taxresult));

        // Type 3 takes a flat 20% here, so 1000 gives 200.00.
        pick(tax, R.id.showlist, 3);
        type(tax, R.id.cashcontent, "1000");
        tax.findViewById(R.id.compute).performClick();
        assertEquals("200.00元", text(tax, R.id.taxresult));
        type(tax, R.id.cashcontent, "");
        tax.findViewById(R.id.compute).performClick();
        assertEquals("请填写完整内容！", ShadowToast.getTextOfLatestToast());
        type(tax, R.id.cashcontent, ".");
        tax.findViewById(R.id.compute).performClick();
        assertEquals("请填写正确的数值！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taxCalendarShowsTwelveMonthsAndMarksThisOne() throws Exception {
        Activity calendar = tab(tools(), 2);
        ListView list = calendar.findViewById(R.id.list);
        // The adapter may still be unset when the tab opens, so the test polls for it before
        // counting rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(12, list.getAdapter().getCount());
        // Calendar.MONTH counts from 0, like the rows, so the current month's row is the one whose
        // number is drawn in #FF7F00.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        View row = list.getAdapter().getView(month, null, list);
        assertEquals(Color.parseColor("#FF7F00"), ((TextView) row.findViewById(R.id.number)).getCurrentTextColor());
        assertNotNull(list.getAdapter().getItem(11));
    }

    @Test
    public void taxCalendarWithServerDown() throws Exception {
        // The failure toast may come only after the tab opens, so the test polls for it rather
        // than checking at once.
        serverDown();
        tab(tools(), 2);
        waitFor(() -> "网络连接出错！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
