/*
 * Runs WiFi printing against WifiPrinter, a local listener whose received() gives the bytes of
 * each connection. The first test covers the printer screen's search, connect, disconnect and
 * failed ports. The other tests set both printer addresses and the two templates through
 * readyToPrint, print from the bill form or from bill management, then search the joined bytes
 * with count for GB2312 text and the INIT, RASTER and CUT sequences. stopPrinter runs after each
 * test, so neither the listener nor an address search outlives it.
 */
package com.fennovan.wuliuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinix.printerlib.RemotePrinter;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.dao.DatabaseHelper;
import com.fennovan.wuliuapp.data.BillInfo;
import com.fennovan.wuliuapp.utils.BluetoothPrintUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.printer.WifiPrinter;

/** WiFi printing: the printer screen, and bills and labels printed to the printer stand-in. */
public class WifiPrintJobsTest extends AppTestCase {

    /**
     * Printed text is compared as GB2312 bytes, the encoding the asserts expect from the app.
     */
    private static final Charset GB2312 = Charset.forName("GB2312");
    private WifiPrinter printer;

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.stop();
        }
        // Stops any printer address search still running, so it cannot reach into the next test.
        RemotePrinter.cancelGetWifiPrinterIP();
    }

    /**
     * Port 0 lets the system pick a free port; closing the socket at once leaves that port with
     * nothing listening.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void printerScreenFindsTheStandInConnectsAndCloses() throws Exception {
        printer = WifiPrinter.start(0, null);
        MainActivity main = logIn(syncedLoginScreen(), USER, PASSWORD);
        clickGrid(main, 21);
        WifiPrinterSettingActivity screen = startNext(main, WifiPrinterSettingActivity.class);
        click(screen, R.id.btn_wifi_search);
        ListView list = screen.findViewById(R.id.lv_wifilist);
        // Row 0 can be read only once the adapter holds it and the list has laid it out.
        waitFor("the printer in the list", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("127.0.0.1  " + WifiPrinter.MODEL, ((TextView) list.getChildAt(0).findViewById(R.id.tv_wifiname)).getText().toString());

        // The port is typed first, because clicking the row fills in the address and connects with
        // the port on screen.
        type(screen.getWindow().getDecorView(), R.id.et_port, String.valueOf(printer.getPort()));
        shadowOf(list).performItemClick(0);
        assertEquals("127.0.0.1", text(screen, R.id.et_ip));
        waitFor("连接成功", () -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已连接", text(screen, R.id.btn_connect));

        click(screen, R.id.btn_close_connect);
        assertEquals("断开成功", ShadowToast.getTextOfLatestToast());

        type(screen.getWindow().getDecorView(), R.id.et_port, String.valueOf(closedPort()));
        click(screen, R.id.btn_connect);
        waitFor("连接失败", () -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so that the next wait sees only the toast from the empty-port try.
        ShadowToast.reset();
        type(screen.getWindow().getDecorView(), R.id.et_port, "");
        click(screen, R.id.btn_connect);
        waitFor("an empty port tried as 9100", () -> ShadowToast.getTextOfLatestToast() != null);
        // Whatever listens on 9100, the try ends in one of the two toasts and leaves no dialog
        // showing.
        assertTrue(Arrays.asList("连接成功", "连接失败").contains(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        screen.finish();
        clickGrid(main, 21);
        // The connected address is kept and shown again when the screen reopens.
        assertEquals("127.0.0.1", text(startNext(main, WifiPrinterSettingActivity.class), R.id.et_ip));
    }

    /** Logs in, with the server's templates saved and both WiFi printers set to the stand-in. */
    private MainActivity readyToPrint(String printerAddress) throws Exception {
        MainActivity main = readyForBills();
        String guid = AppStaticInfo.getLoginedServerGuid();
        AppSystemConfigDao config = new AppSystemConfigDao(main);
        config.writeConfigValue(guid, "PrintBillFormWIFIPrinterIP", printerAddress);
        config.writeConfigValue(guid, "PrintBiaoQianWIFIPrinterIP", printerAddress);
        // PrintBillFormNumber 2 gives two copies of each bill form, as the counts in the print
        // tests show.
        config.writeConfigValue(guid, "PrintBillFormNumber", "2");
        BluetoothPrintUtils.savePrintTemplate(main, new String(Files.readAllBytes(new File("stubs/server/PrintTemplate.txt").toPath()), "UTF-8"));
        BluetoothPrintUtils.savePrintBiaoQian(main, new String(Files.readAllBytes(new File("stubs/server/PrintBiaoQian.txt").toPath()), "UTF-8"));
        return main;
    }

    /**
     * Counts every occurrence of part in data, overlaps included: each start i that leaves room
     * for the whole pattern is tried, and the labelled continue drops a start at its first
     * mismatch. For example, {1,1} in {1,1,1} counts 2, and an empty part counts data.length + 1.
     */
    private static int count(byte[] data, byte[] part) {
        int n = 0;
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            n++;
        }
        return n;
    }

    /**
     * Joins the bytes of all connections in order, so counts cover every job sent so far.
     */
    private byte[] printed() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] connection : printer.received()) {
            all.write(connection, 0, connection.length);
        }
        return all.toByteArray();
    }

    private static final byte[] INIT = { 0x1B, 0x40 };
    private static final byte[] RASTER = { 0x1D, 0x76, 0x30, 0x00 };
    private static final byte[] CUT = { 0x1D, 0x56, 66, 55 };

    @Test
    public void printInTheFormSendsEachCopyOfTheBillAndItsLabels() throws Exception {
        printer = WifiPrinter.start(0, null);
        MainActivity main = readyToPrint("127.0.0.1:" + printer.getPort());
        clickGrid(main, 0);
        FormDataActivity form = startNext(main, FormDataActivity.class);
        fillBill(form, "华强$电子", "3");
        click(form, R.id.btnPrint);

        AlertDialog labels = latestDialog();
        // The label dialog offers the piece count, 3, and is set to 1 so that only the first label
        // prints.
        assertEquals("3", ((EditText) shadowOf(labels).getView()).getText().toString());
        ((EditText) shadowOf(labels).getView()).setText("1");
        press(labels, AlertDialog.BUTTON_POSITIVE);
        BillInfoDao bills = new BillInfoDao(main);
        BillInfo saved = bills.selectBillInfo(AppStaticInfo.getLoginedServerGuid(), "", -1, 1, 10).get(0);
        // The print number reaching 1 marks that the printing has finished.
        waitFor("the print count", () -> bills.selectBillInfo(saved.getGuid()).getPrintNumber() == 1);

        byte[] data = printed();
        assertTrue(data.length > 2 && data[0] == 0x1B && data[1] == 0x40);
        // Two bill copies and one label each carry the code and the consignee, giving 3; the place
        // appears only on the bill template, giving 2.
        assertEquals("two bill copies and one label", 3, count(data, "托运单号：GZ000001".getBytes(GB2312)));
        assertEquals(2, count(data, "到达地：深圳南山".getBytes(GB2312)));
        assertEquals(3, count(data, "收货人：华强$电子".getBytes(GB2312)));
        assertEquals(1, count(data, "第1件/共3件".getBytes(GB2312)));
        // RASTER and CUT come once per bill copy, so 2 each; the label adds neither.
        assertEquals("the bill template's QR code and cut, per copy", 2, count(data, RASTER));
        assertEquals(2, count(data, CUT));
        assertTrue(count(data, INIT) >= 4);
    }

    @Test
    public void billManagementPrintsBillFormsAndAsksTheNumberOfLabels() throws Exception {
        printer = WifiPrinter.start(0, null);
        MainActivity main = readyToPrint("127.0.0.1:" + printer.getPort());
        saveBill("bill-1", "000007", 2);
        BillManageActivity manage = billManageWithFirstBillChecked(main);
        click(manage, R.id.btnPrint);
        BillInfoDao bills = new BillInfoDao(main);
        waitFor("the print count", () -> bills.selectBillInfo("bill-1").getPrintNumber() == 1);
        assertEquals(2, count(printed(), "托运单号：GZ000007".getBytes(GB2312)));
        assertEquals(2, count(printed(), CUT));
        // MHPprintnumber 1 caps each bill at one print, so the bill already printed once above is
        // refused, with its code listed after \r\n.
        DatabaseHelper.getIntance(main).getWritableDatabase().execSQL(
                "UPDATE SystemConfig SET ConfigValue='1' WHERE ConfigName='MHPprintnumber'");
        AlertDialog before = latestDialog();
        click(manage, R.id.btnPrint);
        assertEquals("以下单据已经超过限定打印次数：1次，或者已作废：\r\nGZ000007", awaitDialogMessage(before));

        printLabels(manage, 2);
        byte[] label = "货物：服装  第1件/共2件".getBytes(GB2312);
        waitFor("the labels", () -> count(printed(), label) == 1 && count(printed(), "第2件/共2件".getBytes(GB2312)) == 1);
        // Labels 1 and 2 of 2 are printed, and the CUT count stays at the 2 from the bill copies.
        assertEquals("labels have no cut", 2, count(printed(), CUT));
    }

    @Test
    public void aBillWithoutRemarksPrintsThemEmpty() throws Exception {
        printer = WifiPrinter.start(0, null);
        MainActivity main = readyToPrint("127.0.0.1:" + printer.getPort());
        // A label template with only remarks and place; the remarks prefix must still print once
        // for a bill without remarks.
        BluetoothPrintUtils.savePrintBiaoQian(main, "<PrintTemplate><Text value=\"备注：###Remarks###\" /><Text value=\"到达地：###Place###\" /></PrintTemplate>");
        saveBill("bill-1", "000007", 1);
        printLabels(billManageWithFirstBillChecked(main), 1);
        waitFor("the label", () -> count(printed(), "到达地：深圳南山".getBytes(GB2312)) == 1);
        assertEquals(1, count(printed(), "备注：".getBytes(GB2312)));
    }

    @Test
    public void withNoPrinterListeningThePrintFails() throws Exception {
        // Nothing listens at this address, so the print fails on connecting and the print count
        // stays 0.
        MainActivity main = readyToPrint("127.0.0.1:" + closedPort());
        saveBill("bill-1", "000007", 2);
        BillManageActivity manage = billManageWithFirstBillChecked(main);
        AlertDialog before = latestDialog();
        click(manage, R.id.btnPrint);
        assertEquals("打印失败：连接打印机失败", awaitDialogMessage(before));
        assertEquals(0, new BillInfoDao(main).selectBillInfo("bill-1").getPrintNumber());

        // A printer that takes the connection and drops it at once: the data cannot be sent.
        ServerSocket dropping = new ServerSocket(0);
        new Thread(() -> {
            try (Socket taken = dropping.accept()) {
                // SO_LINGER on with a timeout of 0 makes close send a reset instead of a normal
                // close, so the app's send fails.
                taken.setSoLinger(true, 0);
            } catch (Exception e) {
            }
        }).start();
        // Only the bill form printer is moved to the dropping socket, since that is the printer
        // the print button uses here.
        new AppSystemConfigDao(main).writeConfigValue(AppStaticInfo.getLoginedServerGuid(), "PrintBillFormWIFIPrinterIP", "127.0.0.1:" + dropping.getLocalPort());
        before = latestDialog();
        click(manage, R.id.btnPrint);
        assertEquals("打印失败：发送数据失败", awaitDialogMessage(before));
        assertEquals(0, new BillInfoDao(main).selectBillInfo("bill-1").getPrintNumber());
        dropping.close();
    }
}
