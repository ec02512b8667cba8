/*
 * Opens each report and the waybill query from the main grid after an online login, runs its
 * search and checks the rows, totals and ratios the replies produce. openReport logs in once and
 * keeps MainActivity in main, so several reports can be opened in one test. The search helper
 * clears the adapter's live row list before pressing the search button, then waits until rows come
 * back or a newer dialog appears. Rows are maps from column titles to formatted strings, and row
 * picks one by a column value. The last test checks that each ReportListActivity position starts
 * the expected report method or the bill query screen.
 */
package com.fennovan.wuliuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.fennovan.wuliuapp.dao.BillInfoDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Reports and waybill tracking, each from its grid item after an online login. */
public class ReportJobsTest extends AppTestCase {

    private MainActivity main;

    /**
     * position is the main-grid item. The started activity is expected to be of the given class,
     * and startNext picks it up.
     */
    private <T extends Activity> T openReport(int position, Class<T> screen) throws Exception {
        if (main == null) {
            main = logIn(syncedLoginScreen(), USER, PASSWORD);
        }
        clickGrid(main, position);
        return startNext(main, screen);
    }

    private static List<Map<String, String>> rows(Activity report, int listId) {
        ListAdapter adapter = ((ListView) report.findViewById(listId)).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // The adapter's own list is returned, which lets search clear it before a query.
        return ((LoadReportStyle1Adapter) adapter).getReportInfoList();
    }

    /** Presses 查询 and waits for the rows (or the dialog) the reply brings. */
    private static List<Map<String, String>> search(Activity report) {
        AlertDialog before = latestDialog();
        // Clearing the live list first keeps the wait below from passing on rows left over from an
        // earlier search.
        rows(report, R.id.lstViewReportInfo).clear();
        click(report, R.id.btnSearchReport);
        // Ends when rows arrive or a new dialog shows, so an error reply returns an empty list
        // instead of hanging.
        waitFor("the report", () -> !rows(report, R.id.lstViewReportInfo).isEmpty() || latestDialog() != before);
        return rows(report, R.id.lstViewReportInfo);
    }

    /**
     * Returns the first row whose value for the key matches, comparing with equals so that a
     * missing column never matches.
     */
    private static Map<String, String> row(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        throw new AssertionError("no row with " + key + "=" + value + " in " + rows);
    }

    @Test
    public void netReportsSumTheBillsPerNetAndDestinationForTheChosenNetAndDates() throws Exception {
        ReportStyle1Activity netget = openReport(3, ReportStyle1Activity.class);
        assertEquals("网点收货统计报表", text(netget, R.id.txtViewReportTitle));
        // The net spinner's first entry covers all nets, so the first search below runs over every
        // net.
        assertEquals("全部网点", ((Spinner) netget.findViewById(R.id.spinnerNetInfo)).getItemAtPosition(0).toString());
        List<Map<String, String>> all = search(netget);
        assertEquals(4, all.size());
        Map<String, String> gz = row(all, "网点名称", "广州总部");
        assertEquals("4", gz.get("单据数"));
        assertEquals("83", gz.get("件数"));
        assertEquals("2230.00", gz.get("运费"));
        assertEquals("8000.00", gz.get("代收"));

        select(netget.findViewById(R.id.spinnerNetInfo), "深圳网点");
        click(netget, R.id.imgViewBeginDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 10 shows as 11 in the date field.
        picker.updateDate(2026, 10, 10);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals("2026-11-10", text(netget, R.id.edtBeginDate));
        // With one net and a start date chosen, the reply holds that net's single row.
        List<Map<String, String>> shenzhen = search(netget);
        assertEquals(1, shenzhen.size());
        assertEquals("2", shenzhen.get(0).get("单据数"));

        // Each line here opens another report from the same logged-in main screen and checks one
        // cell of its reply.
        assertEquals("12", row(search(openReport(6, ReportStyle1Activity.class)), "到达地", "深圳宝安").get("件数"));
        List<Map<String, String>> arrnet = search(openReport(7, ReportStyle1Activity.class));
        // Reports like this one end with a 合计 row, so the totals are read from the last entry.
        assertEquals("合计", arrnet.get(arrnet.size() - 1).get("网点名称"));
        assertEquals("3", arrnet.get(arrnet.size() - 1).get("单据数"));
        assertEquals("4200.00", row(search(openReport(8, ReportStyle1Activity.class)), "到达地", "广州白云").get("代收"));
        assertEquals("1364.00", row(search(openReport(4, ReportStyle1Activity.class)), "网点名称", "广州总部").get("重量"));
    }

    @Test
    public void aBillUploadedByTheAppCountsAsNotLoaded() throws Exception {
        main = readyForBills();
        // Saves one local bill with 5 pieces, and the upload below must mark it with upload status
        // 1.
        saveBill("up-1", "000001", 5);
        clickGrid(main, 1);
        BillManageActivity manage = startNext(main, BillManageActivity.class);
        click(manage, R.id.btnUploadData);
        waitFor("the upload", () -> new BillInfoDao(main).selectBillInfo("up-1").getUploadStatus() == 1);

        // In the report at position 5, that uploaded bill is the only one counted for 广州总部: one
        // bill with the 5 pieces saved above.
        Map<String, String> gz = row(search(openReport(5, ReportStyle1Activity.class)), "网点名称", "广州总部");
        assertEquals("1", gz.get("单据数"));
        assertEquals("5", gz.get("件数"));
    }

    @Test
    public void collectionAndReceiptReportsAddTheirTotalsRow() throws Exception {
        ReportStyle1Activity netcoll = openReport(13, ReportStyle1Activity.class);
        assertEquals("代收情况表", text(netcoll, R.id.txtViewReportTitle));
        List<Map<String, String>> coll = search(netcoll);
        Map<String, String> gz = row(coll, "网点名称", "广州总部");
        assertEquals("3000.00", gz.get("已收"));
        assertEquals("5000.00", gz.get("未收"));
        assertEquals("0.00", gz.get("手续费"));
        Map<String, String> total = coll.get(coll.size() - 1);
        assertEquals("合计", total.get("网点名称"));
        // The total is compared as a number because only its value is checked here, not its
        // formatting.
        assertEquals(13600.0, Double.parseDouble(total.get("已收")), 0.001);

        List<Map<String, String>> back = search(openReport(14, ReportStyle1Activity.class));
        assertEquals("2", row(back, "网点名称", "广州总部").get("已回"));
        assertEquals(4.0, Double.parseDouble(back.get(back.size() - 1).get("已回")), 0.001);
        assertEquals(3.0, Double.parseDouble(back.get(back.size() - 1).get("未回")), 0.001);
    }

    @Test
    public void cashAndProfitReportsShowGrossProfitAndItsRate() throws Exception {
        // ReportStyle2Activity reports are read through the same rows helper, and their gross
        // profit and rate come from separate text views.
        ReportStyle2Activity cash = openReport(10, ReportStyle2Activity.class);
        click(cash, R.id.btnSearchReport);
        waitFor("the cash report", () -> !rows(cash, R.id.lstViewReportInfo).isEmpty());
        assertEquals("现付运费", rows(cash, R.id.lstViewReportInfo).get(0).get("收支项目"));
        assertEquals("2050.0", text(cash, R.id.txtViewMaoLi));
        assertEquals("100.0%", text(cash, R.id.txtViewMaoLiLv));

        ReportStyle2Activity profit = openReport(11, ReportStyle2Activity.class);
        click(profit, R.id.btnSearchReport);
        // The profit report is waited on through its second list, lstViewReportInfo_ZhiChu.
        waitFor("the profit report", () -> !rows(profit, R.id.lstViewReportInfo_ZhiChu).isEmpty());
        assertEquals("5020.0", text(profit, R.id.txtViewMaoLi));
        assertEquals("93.66%", text(profit, R.id.txtViewMaoLiLv));
    }

    @Test
    public void receivablesAndPayablesReportShowsTheBalance() throws Exception {
        ReportStyle2Activity arap = openReport(12, ReportStyle2Activity.class);
        click(arap, R.id.btnSearchReport);
        waitFor("the receivables", () -> !rows(arap, R.id.lstViewReportInfo).isEmpty());
        List<Map<String, String>> in = rows(arap, R.id.lstViewReportInfo);
        assertEquals("2410.0", row(in, "应收项目", "应收到付款").get("应收金额"));
        assertEquals("2790.0", row(in, "应收项目", "应收合计").get("应收金额"));
        assertEquals("24440.0", row(rows(arap, R.id.lstViewReportInfo_ZhiChu), "应付项目", "应付合计").get("应付金额"));
        // The balance is receivables total minus payables total: 2790 - 24440 = -21650.
        assertEquals("-21650.0", text(arap, R.id.txtViewMaoLi));
    }

    @Test
    public void billQueryShowsTheTrackingOfABillAndSaysWhenThereIsNone() throws Exception {
        BillQueryActivity query = openReport(2, BillQueryActivity.class);
        type(query.getWindow().getDecorView(), R.id.edtSearchBill, "GZ2611004");
        click(query, R.id.btnSearchReport);
        waitFor("the bill", () -> !text(query, R.id.txtViewTuoYunDanHao).isEmpty());
        assertEquals("GZ2611004", text(query, R.id.txtViewTuoYunDanHao));
        assertEquals("已中转", text(query, R.id.txtViewYuDanZhuangTai));
        assertEquals("回付", text(query, R.id.txtViewFuKuanFangShi));
        // The transfer field shows only the date part of the reply's value.
        assertEquals("2026-11-21", text(query, R.id.txtViewZhongZhuanPeiSongShiJian));
        assertEquals("未回", text(query, R.id.txtViewHuiDanZhuangTai));

        // A bill the server has no record of must end in the not-found dialog rather than leaving
        // the old bill on screen.
        type(query.getWindow().getDecorView(), R.id.edtSearchBill, "XX0000");
        AlertDialog before = latestDialog();
        click(query, R.id.btnSearchReport);
        assertEquals("未查询到对应的单据，请确认！", awaitDialogMessage(before));
    }

    @Test
    public void withTheServerDownTheReportShowsTheError() throws Exception {
        ReportStyle1Activity report = openReport(3, ReportStyle1Activity.class);
        // The server stops after the report is open, so only the search request fails.
        server.stop();
        AlertDialog before = latestDialog();
        click(report, R.id.btnSearchReport);
        waitFor("the error", () -> latestDialog() != before);
        assertEquals("错误", shadowOf(latestDialog()).getTitle().toString());
        // The failed search leaves the list empty, because search was not used and nothing
        // refilled it.
        assertTrue(rows(report, R.id.lstViewReportInfo).isEmpty());
    }

    @Test
    public void reportListOpensEachReport() throws Exception {
        main = logIn(syncedLoginScreen(), USER, PASSWORD);
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        // Indexed by list position. A null entry marks the position that opens BillQueryActivity
        // instead of passing a report method name.
        String[] names = { "netget", "netarr", "netsend", "arrarea", "arrnet", "arrnetarea", null,
                "netcash", "netprofit", "netarap", "netcoll", "backbill" };
        for (int position = 0; position < names.length; position++) {
            clickGrid(list, position);
            // Each started intent is taken off Robolectric's queue, so the next click's intent is
            // the one read next.
            Intent next = shadowOf(list).getNextStartedActivity();
            if (names[position] == null) {
                assertEquals(BillQueryActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(names[position], next.getStringExtra("ReportMethodName"));
            }
        }
    }
}
