/*
 * Drives the bill management screen under Robolectric and checks paging, the footer that loads
 * more rows, the upload-status and text filters, opening a bill with a double tap, voiding, and
 * how the columns stay aligned. openWithBills saves the bills through the DAO, opens the screen
 * from the main grid and waits for the first page. It also sets the dao field that later
 * assertions read. The screen pairs a fixed list (lstViewStaticBillInfo, which holds the
 * checkboxes) with a horizontally scrolling list (lstViewBillInfo, which holds the cells). The
 * tests read rows and cells from both lists.
 */
package com.fennovan.wuliuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.data.BillInfo;

import org.junit.Test;

import java.time.Duration;

/** Waybill management (单据管理): paging, filters, opening a bill, voiding, linked columns. */
public class BillManageJobsTest extends AppTestCase {

    private BillInfoDao dao;

    /** Saves bills 01.. to receivers 收货01.. (newest listed first); bill 01 uploaded, bill 02 refused. */
    private BillManageActivity openWithBills(int count) throws Exception {
        MainActivity main = readyForBills();
        dao = new BillInfoDao(main);
        for (int i = 1; i <= count; i++) {
            // The guid and the number come from the same counter, padded to two and six digits, so
            // bill 3 has guid "03" and number "000003". The last argument is 1 for every bill.
            saveBill(String.format("%02d", i), String.format("%06d", i), 1);
        }
        // One uploaded bill and one refused bill give the status filters something to split: five
        // bills become 1 success, 1 error and 3 not uploaded.
        dao.updateBillUploadedDataID("01", "9001");
        dao.updateBillUploadErrorStatus("02", 2, "单号重复");
        // Grid position 1 opens bill management, as the screen table in MainScreenJobsTest also
        // shows.
        clickGrid(main, 1);
        BillManageActivity manage = startNext(main, BillManageActivity.class);
        // The list fills asynchronously, so the helper waits until at least one row is shown.
        waitFor("the first page", () -> rows(manage) > 0);
        return manage;
    }

    private static ListView list(BillManageActivity manage, int id) {
        return manage.findViewById(id);
    }

    private static int rows(BillManageActivity manage) {
        ListView list = list(manage, R.id.lstViewBillInfo);
        // The load-more button is a footer view, and the adapter counts it as an item. Subtracting
        // footers leaves only bill rows: 16 adapter items with the footer give 15 rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * The change starts a new query, so waiting for exactly expectedRows keeps the previous
     * query's count from passing.
     */
    private static void search(BillManageActivity manage, Runnable change, int expectedRows) {
        change.run();
        waitFor(expectedRows + " rows", () -> rows(manage) == expectedRows);
    }

    @Test
    public void listsFifteenBillsAPageAndLoadsTheRest() throws Exception {
        BillManageActivity manage = openWithBills(17);
        assertEquals(15, rows(manage));
        View more = manage.getWindow().getDecorView().findViewById(R.id.btnLoadMoreData);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Idles two seconds of fake main-looper time so the next page can be added before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(17, rows(manage));
        // After the last page the footer is removed, so the rows equal the adapter count.
        assertEquals(0, list(manage, R.id.lstViewBillInfo).getFooterViewsCount());
        // The fixed list has no footer and carries all 17 rows as well.
        assertEquals(17, list(manage, R.id.lstViewStaticBillInfo).getAdapter().getCount());

        // Refresh goes back to a first page of 15, and the footer must come back so that the
        // remaining two rows can load again.
        search(manage, () -> click(manage, R.id.btnRefresh), 15);
        manage.getWindow().getDecorView().findViewById(R.id.btnLoadMoreData).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("the rest can be loaded again", 17, rows(manage));
    }

    @Test
    public void filtersByUploadStatusAndSearchText() throws Exception {
        BillManageActivity manage = openWithBills(5);
        assertEquals(5, rows(manage));
        search(manage, () -> ((RadioButton) manage.findViewById(R.id.radbtnUploadSuccess)).setChecked(true), 1);
        // BillInfoRow has a single abstract method, so a lambda can supply the list while cell
        // reads row 0's view.
        assertEquals("上传成功", ((BillInfoRow) () -> list(manage, R.id.lstViewBillInfo)).cell(0, R.id.txtUploadStatus));
        search(manage, () -> ((RadioButton) manage.findViewById(R.id.radbtnUploadError)).setChecked(true), 1);
        search(manage, () -> ((RadioButton) manage.findViewById(R.id.radbtnUnUpload)).setChecked(true), 3);
        search(manage, () -> ((RadioButton) manage.findViewById(R.id.radbtnAll)).setChecked(true), 5);
        type(manage.getWindow().getDecorView(), R.id.edtSearchBill, "收货04");
        search(manage, () -> click(manage, R.id.btnSearchBill), 1);
        assertEquals("收货04", ((BillInfoRow) () -> list(manage, R.id.lstViewBillInfo)).cell(0, R.id.txtReceiveCompany));
    }

    @Test
    public void doubleTapOnARowOpensItsBillInTheForm() throws Exception {
        BillManageActivity manage = openWithBills(3);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = list(manage, R.id.lstViewBillInfo).getChildAt(0).findViewById(R.id.txtBillNo);
        // The first click only arms the double tap, so no activity may start until the same cell
        // is clicked a second time.
        cell.performClick();
        assertEquals(null, shadowOf(manage).peekNextStartedActivity());
        cell.performClick();
        Intent open = shadowOf(manage).getNextStartedActivity();
        assertEquals(FormDataActivity.class.getName(), open.getComponent().getClassName());
        // Type 2 is the edit mode that FormDataJobsTest also uses. Bills are listed newest first,
        // so row 0 is bill "03".
        assertEquals(2, open.getIntExtra("OperateBillType", 0));
        assertEquals("03", open.getStringExtra("BillGuid"));
    }

    @Test
    public void voidsTheCheckedBillsWhichShowAsVoidAndAreLeftOutOfUpload() throws Exception {
        BillManageActivity manage = openWithBills(3);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) list(manage, R.id.lstViewStaticBillInfo).getChildAt(0).findViewById(R.id.chkSelected)).setChecked(true);
        click(manage, R.id.btnZuoFei);
        AlertDialog confirm = latestDialog();
        assertEquals("是否真的要作废当前选择的单据么？", shadowOf(confirm).getMessage().toString());
        // The negative button is the one that confirms the void here.
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        // The void mark arrives after an update, so the main looper is idled on each check.
        waitFor("the void mark", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ((BillInfoRow) () -> list(manage, R.id.lstViewBillInfo)).cell(0, R.id.txtBillNo).endsWith("-作废");
        });
        // IsValid 1 marks a voided bill, the same value that MainScreenJobsTest counts as void.
        assertEquals(1, dao.selectBillInfo("03").getIsValid());
        // The voided bill must be missing from the bills that are queued for upload.
        for (BillInfo bill : dao.selectUnUploadBillInfo(AppStaticInfo.getLoginedServerGuid())) {
            assertFalse("03".equals(bill.getGuid()));
        }
    }

    @Test
    public void columnsAndTitleRowMoveWithTheItemRows() throws Exception {
        BillManageActivity manage = openWithBills(15);
        shadowOf(Looper.getMainLooper()).idle();
        View items = manage.findViewById(R.id.horizontalScrollViewItem);
        // Scrolling the item columns must carry the title row to the same offset. The check that
        // follows ensures the scroll was not clamped to zero.
        items.scrollTo(120, 0);
        assertEquals(items.getScrollX(), manage.findViewById(R.id.horizontalScrollViewTitle).getScrollX());
        assertTrue(items.getScrollX() > 0);

        ListView fixed = list(manage, R.id.lstViewStaticBillInfo);
        ListView scrolling = list(manage, R.id.lstViewBillInfo);
        int x = scrolling.getWidth() / 2;
        long down = SystemClock.uptimeMillis();
        // A synthetic drag from y 400 to y 100, made of ten 30-pixel moves 10 ms apart and ending
        // with an up event at 120 ms. The fixed list must then show the same first row, with its
        // first child at the same top offset.
        scrolling.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 400, 0));
        for (int step = 1; step <= 10; step++) {
            scrolling.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, 400 - step * 30, 0));
        }
        scrolling.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scrolling.getFirstVisiblePosition() > 0);
        assertEquals(scrolling.getFirstVisiblePosition(), fixed.getFirstVisiblePosition());
        assertEquals(scrolling.getChildAt(0).getTop(), fixed.getChildAt(0).getTop());
    }

    /** Reads a cell of a shown row. */
    private interface BillInfoRow {
        ListView list();

        /**
         * The row is a child index among the views on screen, not an adapter position, so only
         * visible rows can be read.
         */
        default String cell(int row, int id) {
            return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
        }
    }
}
