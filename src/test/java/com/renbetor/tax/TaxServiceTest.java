/*
 * Tests the 纳税服务 module through open(), which clicks the module button on Home and then the given
 * sub-button. Shared helpers: submit clicks a button and waits for the progress dialog it shows to
 * close. dialogMessage and confirm read and accept the latest alert; cell renders one adapter row;
 * openRow taps a row and returns the next activity. Sections cover local guide pages, the invoice
 * check, complaints with their look-up, and consultations with their list, per-person list, search
 * and question form. Submissions are checked afterwards through those look-ups.
 */
package com.renbetor.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetor.tax.home.Home;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 纳税服务: guides, invoice check, complaints and online consultations, opened from Home. */
public class TaxServiceTest extends AppTest {
    /**
     * A valid invoice check's HTML must begin with exactly this block and hold no body tag or
     * return link, so only the result part of the reply is shown.
     */
    static final String RESULT_MARKER = "<div style=\"margin:3px;height:21px;text-align:center;"
            + "vertical-align:middle;background-color:skyblue\">查询结果</div>";

    static Activity open(int button) throws Exception {
        return click(click(start(Home.class), R.id.nsfw), button);
    }

    /**
     * getView with no convert view builds a fresh row on each call, so a cell can be read without
     * layout. Search lists are read from position 1 below because of their header, result lists
     * from 0.
     */
    static String cell(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Unlike PolicyTest.openRow, this checks no page content and only returns the activity the tap
     * started.
     */
    static Activity openRow(ListView list, int position) throws Exception {
        list.performItemClick(null, position, position);
        return next();
    }

    /** Clicks a button whose handler shows a progress dialog, and waits for the worker's reply. */
    static void submit(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // The dialog is taken right after the click, so the button must show its progress dialog
        // on the click itself. Otherwise the wait watches whatever dialog was shown before.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void confirm() {
        // After the positive button, idle lets its handler run, such as finishing the form, before
        // the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static int backgroundOf(Activity page) {
        // Compares backgrounds by the drawable resource they were created from rather than by
        // pixels.
        return shadowOf(page.findViewById(R.id.nsfwcontent).getBackground()).getCreatedFromResId();
    }

    // ---------------------------------------------------------------- 1. guides

    @Test
    public void taxer1GuideButtonOpensItsLocalPage() throws Exception {
        // Path: the cjfw screen, its button1, that screen's button1, then bg. The guide's WebView
        // is expected as the last child of nsfwcontent.
        Activity taxer121 = click(click(open(R.id.cjfw), R.id.button1), R.id.button1);
        Activity page = click(taxer121, R.id.bg);
        ViewGroup layout = page.findViewById(R.id.nsfwcontent);
        WebView web = (WebView) layout.getChildAt(layout.getChildCount() - 1);
        // The page must load a bundled asset by URL rather than HTML data.
        assertEquals("file:///android_asset/1_2_1_3.htm", shadowOf(web).getLastLoadedUrl());
        assertEquals(R.drawable.taxer1_2, backgroundOf(page));
    }

    @Test
    public void taxer2And3ButtonsOpenPagesThatExist() throws Exception {
        // Button rows pair with backgrounds by index t: row 0 is on the screen opened by button2,
        // row 1 on the one opened by button3.
        int[][] buttons = {{R.id.dehd, R.id.detz, R.id.djgl, R.id.ty, R.id.fy}, {R.id.grxxdj, R.id.zrrbgdj, R.id.wszm, R.id.sqdkfp}};
        int[] backgrounds = {R.drawable.taxer2_2, R.drawable.taxer3_2};
        Activity cjfw = open(R.id.cjfw);
        for (int t = 0; t < 2; t++) {
            Activity taxer = click(cjfw, t == 0 ? R.id.button2 : R.id.button3);
            for (int button : buttons[t]) {
                Activity page = click(taxer, button);
                String name = page.getIntent().getStringExtra("name");
                // Each page names its asset in the extra "name", which must start with "2_" for t
                // = 0 and "3_" for t = 1.
                assertTrue(name, name.startsWith((t + 2) + "_"));
                // Opening name + ".htm" from assets throws if the file is absent, which fails the
                // test; the stream is closed at once.
                RuntimeEnvironment.getApplication().getAssets().open(name + ".htm").close();
                assertEquals(backgrounds[t], backgroundOf(page));
            }
        }
    }

    // ---------------------------------------------------------------- 2. invoice check

    static void checkInvoice(Activity fpcx, String code, String number, String amount) {
        // Fills code, number and amount, then clicks search without waiting, so each caller waits
        // for its own outcome.
        type(fpcx, R.id.fpcodecontent, code);
        type(fpcx, R.id.fpnumcontent, number);
        type(fpcx, R.id.fpcashcontent, amount);
        fpcx.findViewById(R.id.search).performClick();
    }

    @Test
    public void validInvoiceShowsTheCutOutResult() throws Exception {
        Activity fpcx = open(R.id.fpcx);
        checkInvoice(fpcx, "133001420011", "00123456", "1000.00");
        WebView web = fpcx.findViewById(R.id.webView1);
        // The result arrives asynchronously, so the test waits until the WebView has received
        // data.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith(RESULT_MARKER));
        assertTrue(html, html.contains("发票真实有效"));
        assertFalse(html, html.contains("<body") || html.contains("返回"));
    }

    @Test
    public void invoiceCheckRejectsEmptyFieldsBadCodesAndReportsNetworkErrors() throws Exception {
        Activity fpcx = open(R.id.fpcx);
        checkInvoice(fpcx, "133001420011", "00123456", "");
        // An empty amount is rejected at once, with no wait.
        assertEquals("请填写完整内容！", ShadowToast.getTextOfLatestToast());
        checkInvoice(fpcx, "12345", "00123456", "1000.00");
        // A short code is rejected only after the request, so the toast is awaited.
        waitForToast("请输入正确的发票代码！");
        serverDown();
        checkInvoice(fpcx, "133001420011", "00123456", "1000.00");
        waitForToast("网络连接异常！");
        // With the server down, the error toast comes and nothing at all is loaded into the result
        // view.
        assertNull(shadowOf((WebView) fpcx.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL());
    }

    // ---------------------------------------------------------------- 3, 4. complaints

    static ListView lookUp(Activity tsjb, String name, String phone) throws Exception {
        type(tsjb, R.id.namecontent, name);
        type(tsjb, R.id.phonecontent, phone);
        // submit waits for the progress dialog to close, so the returned result list is already
        // filled for the caller's assertions.
        submit(tsjb, R.id.search);
        return tsjb.findViewById(R.id.resultlist);
    }

    /**
     * Fills the four text fields only; the complaint type and the send click are left to the
     * caller.
     */
    static void fillComplaint(Activity form, String title, String content, String name, String phone) {
        type(form, R.id.titlecontent, title);
        type(form, R.id.tsjbcontent, content);
        type(form, R.id.namecontent, name);
        type(form, R.id.phonenum, phone);
    }

    @Test
    public void submittedComplaintIsFoundByLookUp() throws Exception {
        Activity tsjb = open(R.id.tsjb);
        Activity form = click(tsjb, R.id.formButton);
        fillComplaint(form, "窗口人员迟到", "上午九点窗口仍无人办公。", "钱七", "13900000007");
        pick(form, R.id.showlist, 3);
        assertEquals("纳税服务投诉", text(form, R.id.showlist));
        submit(form, R.id.send);
        assertEquals("提交成功", dialogMessage());
        confirm();
        // Confirming the success alert must finish the form.
        assertTrue(form.isFinishing());

        ListView list = lookUp(tsjb, "钱七", "13900000007");
        // The new complaint is then the only row for that name and phone, unanswered, at position
        // 0 since result lists have no header.
        assertEquals(1, rows(list));
        assertEquals("窗口人员迟到", cell(list, 0, R.id.zxtitle));
        assertEquals("未回复", cell(list, 0, R.id.zxanswer));
    }

    @Test
    public void complaintFormWithAnEmptyFieldIsNotSent() throws Exception {
        Activity form = click(open(R.id.tsjb), R.id.formButton);
        fillComplaint(form, "窗口人员迟到", "", "钱七", "13900000007");
        form.findViewById(R.id.send).performClick();
        assertEquals("请填写完整内容！", ShadowToast.getTextOfLatestToast());
        // Either no dialog was ever made or the latest one is not showing, so no send started.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lookUpListsComplaintsAndOpensTheirDetails() throws Exception {
        ListView list = lookUp(open(R.id.tsjb), "张三", "13800000001");
        assertEquals(2, rows(list));
        assertEquals("某饭店消费后拒开发票", cell(list, 0, R.id.zxtitle));
        assertEquals("未回复", cell(list, 0, R.id.zxanswer));
        assertEquals("办税服务厅排队时间过长", cell(list, 1, R.id.zxtitle));
        assertEquals("已回复", cell(list, 1, R.id.zxanswer));

        // Row 0 is unanswered, so its reply text and reply time are empty; row 1 carries both.
        Activity info = openRow(list, 0);
        assertEquals("张三", text(info, R.id.namecontent));
        assertEquals("某饭店消费后拒开发票", text(info, R.id.titlecontent));
        assertEquals("2014-03-23 09:15:00", text(info, R.id.tstimecontent));
        assertTrue(text(info, R.id.content).startsWith("3月22日在某饭店用餐消费360元"));
        assertEquals("", text(info, R.id.hfcontent));
        assertEquals("", text(info, R.id.hftimecontent));

        info = openRow(list, 1);
        assertEquals("已增设申报窗口并在高峰期开放预约服务，感谢您的监督。", text(info, R.id.hfcontent));
        assertEquals("2014-03-12 10:00:00", text(info, R.id.hftimecontent));
    }

    @Test
    public void lookUpWithServerDownReportsNetworkError() throws Exception {
        Activity tsjb = open(R.id.tsjb);
        serverDown();
        lookUp(tsjb, "张三", "13800000001");
        // The look-up reports the network error as a toast without the exclamation mark the
        // invoice check uses.
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lookUpsAnsweredWithAnErrorStatusReportNetworkError() throws Exception {
        Activity tsjb = open(R.id.tsjb);
        // The consultation screen is opened and fully loaded before the server starts failing, so
        // only the two look-ups meet the error status.
        Activity wszx = consultations();
        serverFails();
        lookUp(tsjb, "张三", "13800000001");
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        myConsultations(wszx, "张三", "13800000001");
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formsAnswerTheirButtonsWhileNoFieldHasFocus() throws Exception {
        Activity complaint = click(open(R.id.tsjb), R.id.formButton);
        pick(complaint, R.id.showlist, 3);
        assertEquals("纳税服务投诉", text(complaint, R.id.showlist));
        // Send and back are clicked while no field was ever typed into, so neither button may
        // depend on a field having focus.
        complaint.findViewById(R.id.send).performClick();
        assertEquals("请填写完整内容！", ShadowToast.getTextOfLatestToast());
        complaint.findViewById(R.id.backButton).performClick();
        assertTrue(complaint.isFinishing());

        Activity question = click(consultations(), R.id.formButton);
        // Clearing toasts makes the next assertion pass only on a new toast from the question
        // form.
        ShadowToast.reset();
        question.findViewById(R.id.send).performClick();
        assertEquals("请填写完整内容！", ShadowToast.getTextOfLatestToast());
        question.findViewById(R.id.backButton).performClick();
        assertTrue(question.isFinishing());
    }

    // ---------------------------------------------------------------- 5-8. consultations

    /** Opens 网上咨询 and lets its list tab finish loading, as the user sees it. */
    static Activity consultations() throws Exception {
        Activity wszx = open(R.id.wszx);
        // Opening shows a loading dialog for the list tab; once it closes, the first page has
        // arrived.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return wszx;
    }

    @Test
    public void consultationListPagesRefreshesAndOpensRows() throws Exception {
        Activity zxList = tab(consultations(), 0);
        ListView list = zxList.findViewById(R.id.listView1);
        // The footer turning on marks a full first page of ten; a tap adds the last 3 for 13 and
        // turns it off, and a pull-down returns to 10 with it on.
        waitFor(() -> loadMoreOn(list));
        assertEquals(10, rows(list));

        tapFooter(zxList);
        waitFor(() -> !loadMoreOn(list));
        assertEquals(13, rows(list));

        pullDown(list);
        waitFor(() -> rows(list) == 10);
        assertTrue(loadMoreOn(list));

        // Position 1 is the first consultation, since position 0 is the list header.
        Activity info = openRow(list, 1);
        assertEquals("小规模纳税人能否申请代开专用发票", text(info, R.id.titlecontent));
        assertEquals("2014-03-26 16:20:00", text(info, R.id.time));
    }

    @Test
    public void consultationRowsReachTheListsOnlyThroughTheMainThread() throws Exception {
        Activity wszx = consultations();
        Activity zxList = tab(wszx, 0);
        ListView list = zxList.findViewById(R.id.listView1);
        // Page one is already loaded by consultations(), so the footer can be tapped at once; the
        // count still reads ten until the wait sees 13.
        tapFooter(zxList);
        assertEquals(10, rowsAtReport(list));
        waitFor(() -> rows(list) == 13);

        Activity myZx = tab(wszx, 1);
        type(myZx, R.id.namecontent, "张三");
        type(myZx, R.id.phonecontent, "13800000001");
        myZx.findViewById(R.id.search).performClick();
        idle();
        ListView mine = myZx.findViewById(R.id.resultlist);
        // The per-person result list reports no rows until the reply is shown; it then holds
        // three.
        assertEquals(0, rowsAtReport(mine));
        waitFor(() -> rows(mine) == 3);
    }

    @Test
    public void loadMoreThatFailsAsksForTheSamePageAgain() throws Exception {
        Activity zxList = tab(consultations(), 0);
        ListView list = zxList.findViewById(R.id.listView1);
        serverDown();
        tapFooter(zxList);
        // With the server down, the footer tap shows the toast and the footer comes back on for
        // another try.
        waitForToast("暂无信息！");
        waitFor(() -> loadMoreOn(list));
        startServer();
        tapFooter(zxList);
        // After the server restarts, one more tap gives 13 rows, so the retry asked for the page
        // that had failed.
        waitFor(() -> rows(list) == 13);
    }

    @Test
    public void consultationListWithServerDownSaysNoInformation() throws Exception {
        serverDown();
        ListView list = tab(consultations(), 0).findViewById(R.id.listView1);
        waitForToast("暂无信息！");
        // The server is stopped before the screen opens; after the loading dialog closes, the list
        // shows the toast and no rows.
        assertEquals(0, rows(list));
    }

    static ListView myConsultations(Activity wszx, String name, String phone) throws Exception {
        // The per-person tab is index 1; it is shared by the error, listing and submission tests.
        Activity myZx = tab(wszx, 1);
        type(myZx, R.id.namecontent, name);
        type(myZx, R.id.phonecontent, phone);
        submit(myZx, R.id.search);
        return myZx.findViewById(R.id.resultlist);
    }

    @Test
    public void myConsultationsListsThePersonsRowsAndOpensThem() throws Exception {
        ListView list = myConsultations(consultations(), "张三", "13800000001");
        assertEquals(3, rows(list));
        assertEquals("未回复", cell(list, 0, R.id.zxanswer));
        assertEquals("已回复", cell(list, 1, R.id.zxanswer));
        Activity info = openRow(list, 0);
        // Position 0 is the first row here: unlike the search list, this result list has no
        // header.
        assertEquals("小规模纳税人能否申请代开专用发票", text(info, R.id.titlecontent));
        assertEquals("", text(info, R.id.answer));
    }

    static ListView searchConsultations(Activity wszx, String keyword) throws Exception {
        // The search tab is index 2; its button is searchButton rather than search.
        Activity zxSearch = tab(wszx, 2);
        type(zxSearch, R.id.content, keyword);
        submit(zxSearch, R.id.searchButton);
        return zxSearch.findViewById(R.id.infolist);
    }

    @Test
    public void consultationSearchFindsMatchingRows() throws Exception {
        ListView list = searchConsultations(consultations(), "发票");
        assertEquals(4, rows(list));
        // Positions start at 1 because the search list has a header, so position 2 is the second
        // of the 4 matches.
        assertEquals("普通发票丢失怎么办", cell(list, 2, R.id.zxtitle));
        Activity info = openRow(list, 1);
        assertEquals("小规模纳税人能否申请代开专用发票", text(info, R.id.titlecontent));
    }

    @Test
    public void searchLoadsMoreForTheKeywordSearchedNotTheOneNowTyped() throws Exception {
        Activity wszx = consultations();
        ListView found = searchConsultations(wszx, "？");
        Activity zxSearch = tab(wszx, 2);
        // The question-mark keyword fills a full first page of ten. Typing a new keyword without
        // searching must not change what the footer loads, which gives two more rows, 12 in all.
        assertEquals(10, rows(found));
        type(zxSearch, R.id.content, "发票");
        tapFooter(zxSearch);
        waitFor(() -> rows(found) == 12);
    }

    @Test
    public void consultationSearchNeedsAKeyword() throws Exception {
        Activity zxSearch = tab(consultations(), 2);
        type(zxSearch, R.id.content, "");
        // Clicked directly rather than through submit, since an empty keyword shows no progress
        // dialog; the toast appears at once and the list stays hidden.
        zxSearch.findViewById(R.id.searchButton).performClick();
        assertEquals("请填写完整内容！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, zxSearch.findViewById(R.id.infolist).getVisibility());
    }

    static Activity askQuestion(Activity wszx, String title) throws Exception {
        // Only the title varies; body, name and phone are fixed, so a submission is found by that
        // name and phone. The form is returned so callers can check that it finished.
        Activity form = click(wszx, R.id.formButton);
        type(form, R.id.titlecontent, title);
        type(form, R.id.zxcontent, "从事网约车工作的个人如何申报缴纳个人所得税？");
        type(form, R.id.namecontent, "钱七");
        type(form, R.id.phonenum, "13900000007");
        submit(form, R.id.send);
        return form;
    }

    @Test
    public void submittedConsultationIsFoundByMyConsultationsAndSearch() throws Exception {
        Activity wszx = consultations();
        Activity form = askQuestion(wszx, "网约车收入如何纳税");
        assertEquals("提交成功", dialogMessage());
        confirm();
        assertTrue(form.isFinishing());

        ListView mine = myConsultations(wszx, "钱七", "13900000007");
        assertEquals(1, rows(mine));
        // The new question is position 0 in the per-person list but position 1 in the search list,
        // whose header takes 0.
        assertEquals("网约车收入如何纳税", cell(mine, 0, R.id.zxtitle));
        assertEquals("未回复", cell(mine, 0, R.id.zxanswer));

        ListView found = searchConsultations(wszx, "网约车");
        assertEquals(1, rows(found));
        assertEquals("网约车收入如何纳税", cell(found, 1, R.id.zxtitle));
    }

    @Test
    public void searchRefreshShowsAConsultationSubmittedSince() throws Exception {
        Activity wszx = consultations();
        ListView found = searchConsultations(wszx, "发票");
        assertEquals(4, rows(found));
        askQuestion(wszx, "网约车发票如何开具");
        confirm();
        // The search ran before the question was asked, so only the pull-down's fresh request
        // shows it: 4 rows become 5, the new one first, with no footer.
        pullDown(found);
        waitFor(() -> rows(found) == 5);
        assertEquals("网约车发票如何开具", cell(found, 1, R.id.zxtitle));
        assertFalse(loadMoreOn(found));
    }

    @Test
    public void consultationSubmitWithServerDownSaysServerBusy() throws Exception {
        Activity wszx = consultations();
        serverDown();
        askQuestion(wszx, "网约车收入如何纳税");
        // With the server down, a submission reports through its alert message, not through the
        // network-error toast the look-ups use.
        assertEquals("服务器繁忙，请稍后再试", dialogMessage());
    }
}
