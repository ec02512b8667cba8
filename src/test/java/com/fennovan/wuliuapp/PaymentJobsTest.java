/*
 * Drives the payment screens the way a user would and checks their results against the server's
 * replies and the local PayInfoDao records. Each test logs in once through openPayments, which
 * keeps the MainActivity in the main field, and then opens the payment list from the main grid.
 * The batch helpers type a bill code and press a button on BatchPayInfoActivity, then wait for
 * either the list to grow or a newer dialog than the one captured beforehand. payRows unwraps
 * whichever adapter a list holds so that assertions read the adapter's own PayInfo objects. The
 * scanner helpers feed synthetic NV21 frames into the shadowed Camera so that ZXing has a real QR
 * code to decode.
 */
package com.fennovan.wuliuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fennovan.wuliuapp.dao.PayInfoDao;
import com.fennovan.wuliuapp.data.PayInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.android.controls.qrcode.activity.WellaNexQRCodeCaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Payments (代付单): the list, batch and single payment against the server stand-in, and the scanner. */
public class PaymentJobsTest extends AppTestCase {

    /**
     * Set by the first login in a test and reused by later openPayments calls, so a test that
     * opens the list twice logs in only once.
     */
    private MainActivity main;

    private PayManageActivity openPayments() throws Exception {
        if (main == null) {
            main = logIn(syncedLoginScreen(), USER, PASSWORD);
        }
        // The main-grid item at position 16 is expected to start PayManageActivity, which
        // startNext then picks up.
        clickGrid(main, 16);
        PayManageActivity list = startNext(main, PayManageActivity.class);
        // Gives the list's first load 300 ms of main-looper time before the callers start polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return list;
    }

    /**
     * Returns the adapter's own list, not a copy, so rows the screen edits later show up in
     * objects a test already holds.
     */
    private static List<PayInfo> payRows(Activity screen, int listId) {
        ListAdapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
        // added, so the inner adapter is taken first.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Any adapter that is not a LoadPayInfoAdapter is cast to LoadEditPayInfoAdapter, so any
        // other adapter type fails here with a ClassCastException.
        return adapter instanceof LoadPayInfoAdapter ? ((LoadPayInfoAdapter) adapter).getPayInfoList()
                : ((LoadEditPayInfoAdapter) adapter).getPayInfoList();
    }

    private BatchPayInfoActivity openBatch(PayManageActivity list) {
        click(list, R.id.btnAddPay);
        return startNext(list, BatchPayInfoActivity.class);
    }

    /** Types a bill code, presses 查找 and waits for its row. */
    private static void find(BatchPayInfoActivity batch, String code, int rowsAfter) {
        type(batch.getWindow().getDecorView(), R.id.edtSearchBillNo, code);
        click(batch, R.id.imgBtnSearch);
        // rowsAfter is the expected total row count after the search, not the number of rows
        // added, so callers pass 1 for the first bill, 3 for the third and so on.
        waitFor(code, () -> payRows(batch, R.id.lstViewPayInfo).size() == rowsAfter);
    }

    /** Types a bill code, presses 查找 and returns the reason the screen shows. */
    private static String findRefused(BatchPayInfoActivity batch, String code) {
        // The dialog showing before the click is captured so that awaitDialogMessage waits for a
        // newer one rather than reading an old message.
        AlertDialog before = latestDialog();
        type(batch.getWindow().getDecorView(), R.id.edtSearchBillNo, code);
        click(batch, R.id.imgBtnSearch);
        return awaitDialogMessage(before);
    }

    private static void savePayments(BatchPayInfoActivity batch) {
        AlertDialog before = latestDialog();
        click(batch, R.id.btnSavePay);
        assertEquals("支付成功！", awaitDialogMessage(before));
    }

    @Test
    public void listShowsTodaysPaymentsWithItsSummaryAndPagesThroughThem() throws Exception {
        main = logIn(syncedLoginScreen(), USER, PASSWORD);
        // Seeds 17 paid records dated now for the logged-in server, so they fall within the list's
        // current day.
        PayInfoDao dao = new PayInfoDao(main);
        for (int i = 1; i <= 17; i++) {
            PayInfo pay = new PayInfo();
            pay.setServerGuid(AppStaticInfo.getLoginedServerGuid());
            pay.setBillId(String.format("B%02d", i));
            pay.setBillNo(String.format("GZ%04d", i));
            pay.setDSK(100.0);
            pay.setSXF(1.0);
            pay.setFK(99.0);
            pay.setPayStatus(1);
            pay.setPayDateTime(new Date());
            dao.insertPayInfo(pay);
        }
        PayManageActivity list = openPayments();
        // The first page holds 15 of the 17 rows.
        waitFor("the first page", () -> payRows(list, R.id.lstViewPayInfo).size() == 15);
        // Each seeded row has 100 collected, a fee of 1 and 99 paid out, so the totals for 17 rows
        // are 1700, 17 and 1683.
        assertEquals("合计：17票,代收1700.0,手续费17.0,付款1683.0", text(list, R.id.txtTotalPayInfoDesc));
        String first = payRows(list, R.id.lstViewPayInfo).get(0).getBillNo();

        list.getWindow().getDecorView().findViewById(R.id.btnLoadMoreData).performClick();
        // The load-more click gets two seconds of looper time, and afterwards the remaining 2 rows
        // must have been appended to make 17.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(17, payRows(list, R.id.lstViewPayInfo).size());

        // Refreshing must drop back to one page that starts with the same bill, and the load-more
        // button must still fetch the rest afterwards.
        click(list, R.id.btnRefreshPay);
        waitFor("the first page again", () -> payRows(list, R.id.lstViewPayInfo).size() == 15);
        assertEquals(first, payRows(list, R.id.lstViewPayInfo).get(0).getBillNo());
        list.getWindow().getDecorView().findViewById(R.id.btnLoadMoreData).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("the rest can be loaded again", 17, payRows(list, R.id.lstViewPayInfo).size());
    }

    /** A camera frame (NV21, the camera's preview size) showing the text as a QR code. */
    private static byte[] frameWithQrCode(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // An NV21 frame is a full-size luma plane followed by interleaved chroma at a quarter
        // resolution, so it is width*height*3/2 bytes. For example, a 640x480 preview needs 460800
        // bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A value of 128 is neutral chroma, which leaves the image grey-scale. The loop below
        // overwrites only the luma plane.
        Arrays.fill(frame, (byte) 128);
        // Centres the code. For a 640-wide preview and a 300-wide matrix, left is (640-300)/2 =
        // 170.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && y >= top && x < left + code.getWidth() && y < top + code.getHeight()
                        && code.get(x - left, y - top);
                // Dark modules get luma 16 and everything else gets 235, so the code is black on
                // white across the whole frame.
                frame[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    /** Opens the scanner the screen started, shows the camera a QR code and hands its result back. */
    private static void scan(Activity screen, String text) throws Exception {
        WellaNexQRCodeCaptureActivity scanner = startNext(screen, WellaNexQRCodeCaptureActivity.class);
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // Calls surfaceCreated directly so that the scanner opens its camera, which is then read
        // from the scanner's private camera field.
        scanner.surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // An all-zero frame of the right size goes first, and the result checked below comes only
        // after the frame carrying the code.
        shadowOf(camera).invokePreviewCallback(new byte[camera.getParameters().getPreviewSize().width
                * camera.getParameters().getPreviewSize().height * 3 / 2]);
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(camera, text));
        waitFor("the scanned code", scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Hands the scanner's result intent back to the screen that started it, the same way
        // onActivityResult would receive it.
        returnResult(screen, scanner);
    }

    @Test
    public void batchPaymentFindsBillsByCodeAndByScanRecomputesRemovesAndPaysThem() throws Exception {
        PayManageActivity list = openPayments();
        BatchPayInfoActivity batch = openBatch(list);
        // The server's answer for this bill is collection 3000 and fee 30, and the screen shows
        // 3020 as the payment.
        find(batch, "GZ2611002", 1);
        PayInfo typed = payRows(batch, R.id.lstViewPayInfo).get(0);
        assertEquals(3000.0, typed.getDSK(), 0.001);
        assertEquals(30.0, typed.getSXF(), 0.001);
        assertEquals(3020.0, typed.getFK(), 0.001);

        click(batch, R.id.imgBtnScanBarcode);
        int before = payRows(batch, R.id.lstViewPayInfo).size();
        // The scanned text is a URL whose b= query parameter holds the bill number, and that
        // number becomes the second row.
        scan(batch, "http://127.0.0.1/query?b=SZ2611002");
        waitFor("the scanned bill", () -> payRows(batch, R.id.lstViewPayInfo).size() == before + 1);
        assertEquals("SZ2611002", payRows(batch, R.id.lstViewPayInfo).get(1).getBillNo());
        AlertDialog shown = latestDialog();
        scan(batch, "GZ2611002");
        // The wait ends on either a toast or a new dialog, so a wrong reaction fails at the
        // assertion below instead of timing out.
        waitFor("the plain code's answer", () -> ShadowToast.getTextOfLatestToast() != null || latestDialog() != shown);
        assertEquals("a code without b= is the bill number", "当前单据编号已经在待支付列表中，请勿重复支付！", ShadowToast.getTextOfLatestToast());

        // Lets the ListView lay out its child rows before they are read with getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = batch.findViewById(R.id.lstViewPayInfo);
        ((EditText) rows.getChildAt(0).findViewById(R.id.edtSXF)).setText("40");
        // typed is the same object as the adapter's first row, so typing into the row's fee field
        // changes it in place: raising the fee from 30 to 40 lowers the payment from 3020 to 3010.
        assertEquals(3010.0, typed.getFK(), 0.001);

        find(batch, "FS2611001", 3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView fixed = batch.findViewById(R.id.lstViewStaticPayInfo);
        ((CheckBox) fixed.getChildAt(2).findViewById(R.id.chkSelected)).setChecked(true);
        click(batch, R.id.imgBtnRemovePay);
        // In this dialog the negative button is the one that goes ahead with the removal, as the
        // row count dropping from 3 to 2 shows.
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, payRows(batch, R.id.lstViewPayInfo).size());

        // Saving empties the batch list, and the refreshed payment list then holds the two paid
        // bills.
        savePayments(batch);
        assertTrue(payRows(batch, R.id.lstViewPayInfo).isEmpty());
        click(list, R.id.btnRefreshPay);
        waitFor("the paid bills in the list", () -> payRows(list, R.id.lstViewPayInfo).size() == 2);
        // Only the prefix is checked because the fee was edited. The 4500 collected is the 3000
        // from GZ2611002 plus 1500 from SZ2611002.
        assertTrue(text(list, R.id.txtTotalPayInfoDesc).startsWith("合计：2票,代收4500.0,手续费"));
        PayInfoDao dao = new PayInfoDao(list);
        assertTrue(dao.checkPayInfoExist(AppStaticInfo.getLoginedServerGuid(), "GZ2611002"));
        assertTrue(dao.checkPayInfoExist(AppStaticInfo.getLoginedServerGuid(), "SZ2611002"));
    }

    @Test
    public void anUnknownOrAlreadyPaidBillShowsTheServersReason() throws Exception {
        BatchPayInfoActivity batch = openBatch(openPayments());
        // The refusal text comes from the server's reply for a bill it does not know.
        assertEquals("未找到托运单号为XX0000的运单", findRefused(batch, "XX0000"));

        find(batch, "GZ2611003", 1);
        savePayments(batch);
        // Opens the list and a fresh batch screen again; main is already set, so no second login
        // happens.
        BatchPayInfoActivity again = openBatch(openPayments());
        assertEquals("该运单已付款", findRefused(again, "GZ2611003"));
    }

    @Test
    public void singlePaymentFindsABillAndPaysIt() throws Exception {
        openPayments();
        // openPayments has already logged in, so the single-payment screen can be built on its own
        // with the logged-in server set.
        EditPayInfoActivity single = Robolectric.buildActivity(EditPayInfoActivity.class).setup().get();
        type(single.getWindow().getDecorView(), R.id.edtSearchBillNo, "SZ2611001");
        click(single, R.id.btnQuery);
        waitFor("the bill", () -> !text(single, R.id.txtViewFK).isEmpty());
        assertEquals("深圳市鸿运电子有限公司", text(single, R.id.txtViewSendCompany));
        // The fee is typed into edtSSF, and the saved record's SXF must hold that 20.
        type(single.getWindow().getDecorView(), R.id.edtSSF, "20");
        // The payment shown after the fee is typed is read back from the screen and must equal the
        // FK that gets stored.
        double payment = Double.parseDouble(text(single, R.id.txtViewFK));
        AlertDialog before = latestDialog();
        click(single, R.id.btnSave);
        assertEquals("支付成功！", awaitDialogMessage(before));
        PayInfoDao dao = new PayInfoDao(single);
        assertTrue(dao.checkPayInfoExist(AppStaticInfo.getLoginedServerGuid(), "SZ2611001"));
        // Reads page 1, size 15, of today's payments; the record just saved is the only one this
        // test creates, so it is the first row.
        PayInfo paid = dao.selectPayInfoList(AppStaticInfo.getLoginedServerGuid(), WellaNexDateUtils.formatDate(new Date()), 1, 15).get(0);
        assertEquals("the typed fee is sent", 20.0, paid.getSXF(), 0.001);
        assertEquals(payment, paid.getFK(), 0.001);
    }

    @Test
    public void deleteRefusesAPaidRecordAndTheScannerCanBeLeft() throws Exception {
        PayManageActivity list = openPayments();
        BatchPayInfoActivity batch = openBatch(list);
        find(batch, "FS2611001", 1);
        savePayments(batch);
        click(list, R.id.btnRefreshPay);
        waitFor("the payment", () -> payRows(list, R.id.lstViewPayInfo).size() == 1);
        // Lets the refreshed rows lay out so that the first row's checkbox exists.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) ((ListView) list.findViewById(R.id.lstViewStaticPayInfo)).getChildAt(0)
                .findViewById(R.id.chkSelected)).setChecked(true);
        AlertDialog shown = latestDialog();
        click(list, R.id.btnDeletePay);
        assertEquals("FS2611001已经支付成功，不可进行删除！", awaitDialogMessage(shown));

        // The batch screen from the start of the test is still open and is reused to start the
        // scanner.
        click(batch, R.id.imgBtnScanBarcode);
        WellaNexQRCodeCaptureActivity scanner = startNext(batch, WellaNexQRCodeCaptureActivity.class);
        click(scanner, R.id.imgBtnActivityCaptureGoBack);
        assertTrue(scanner.isFinishing());
        // Leaving through the back button finishes the scanner with RESULT_CANCELED and shows no
        // toast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
