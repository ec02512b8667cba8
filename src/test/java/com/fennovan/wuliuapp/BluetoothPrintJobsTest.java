/*
 * Drives Bluetooth printer setup and printing through Robolectric's Bluetooth shadows and the
 * label printer SDK, whose printed lines are read back from the log under the SDK's tag. device()
 * registers a shadowed remote device and adds every bonded one to the bonded set. That set is
 * handed to the adapter as its bonded devices, so it carries over between calls within a test. The
 * setup test walks through the bonded list, discovery, pairing, role choice and unpairing. The
 * print tests start from readyToPrint, which stores both addresses, the copy count and the
 * templates, then clears the log so that printed() counts only the test's own output.
 */
package com.fennovan.wuliuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.utils.BluetoothPrintUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import zpSDK.zpSDK.zpSDK_2;

/** Bluetooth printing: the printer setup screen, and bills and labels printed through the label printer SDK. */
public class BluetoothPrintJobsTest extends AppTestCase {

    /**
     * Fixed addresses let the stored configuration values be compared with the device the test
     * chose.
     */
    private static final String BILL_PRINTER = "00:11:22:33:44:01";
    private static final String LABEL_PRINTER = "00:11:22:33:44:02";
    /**
     * JUnit builds a new test instance per test method, so each test starts with an empty set.
     */
    private final Set<BluetoothDevice> bonded = new HashSet<>();

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private BluetoothDevice device(String mac, String name, int bondState) {
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        // BluetoothClass has no public constructor, so ReflectionHelpers builds one from the raw
        // value.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, 0x0680)));
        if (bondState == BluetoothDevice.BOND_BONDED) {
            bonded.add(device);
        }
        // Resets the adapter's bonded devices on every call. A device registered as bonded
        // therefore shows up in the list, and one registered as not bonded stays out of it.
        shadowOf(adapter()).setBondedDevices(bonded);
        return device;
    }

    private static void broadcast(String action, BluetoothDevice device) {
        // Sends the broadcast that the setup screen listens for, then idles so its receiver runs
        // before the next assertion.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvListItemPrinterName)).getText().toString();
    }

    /**
     * Answers the printer-type dialog by tapping item role and then the positive button. Index 0
     * stores PrintBillFormPrinterMAC and index 1 stores PrintBiaoQianPrinterMAC, as the assertions
     * after each call show.
     */
    private static void chooseRole(int role) {
        AlertDialog roles = latestDialog();
        assertEquals("请配置打印机类型", shadowOf(roles).getTitle().toString());
        shadowOf(roles).clickOnItem(role);
        press(roles, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void setupListsBondedPrintersFindsAndPairsOthersAssignsRolesAndUnpairs() throws Exception {
        shadowOf(adapter()).setEnabled(true);
        device(BILL_PRINTER, "单据机", BluetoothDevice.BOND_BONDED);
        MainActivity main = logIn(syncedLoginScreen(), USER, PASSWORD);
        // Grid position 18 opens the Bluetooth setup screen.
        clickGrid(main, 18);
        ConnectBluetoothActivity setup = startNext(main, ConnectBluetoothActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView bondedList = setup.findViewById(R.id.listViewBoundedBT);
        assertEquals("单据机", shown(bondedList, 0));

        click(setup, R.id.btnSearchBluetooth);
        // The search button starts discovery, and the found device is then fed in through
        // ACTION_FOUND.
        assertTrue(adapter().isDiscovering());
        BluetoothDevice labelPrinter = device(LABEL_PRINTER, "标签机", BluetoothDevice.BOND_NONE);
        broadcast(BluetoothDevice.ACTION_FOUND, labelPrinter);
        ListView found = setup.findViewById(R.id.listViewSearchedBT);
        assertEquals("标签机", shown(found, 0));
        shadowOf(found).performItemClick(0);
        // The pairing the tap asked for completes, and the system says so.
        shadowOf(labelPrinter).setBondState(BluetoothDevice.BOND_BONDED);
        // Registering the device again adds it to the bonded set handed to the adapter, so the
        // bonded list can include it after the state-change broadcast.
        device(LABEL_PRINTER, "标签机", BluetoothDevice.BOND_BONDED);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, labelPrinter);
        // Finished pairing opens the role dialog, and index 1 makes this device the label printer.
        chooseRole(1);
        AppSystemConfigDao config = new AppSystemConfigDao(main);
        String guid = AppStaticInfo.getLoginedServerGuid();
        assertEquals(LABEL_PRINTER, config.readConfigValue(guid, "PrintBiaoQianPrinterMAC"));

        shadowOf(Looper.getMainLooper()).idle();
        // The bonded list now holds both printers in no fixed order, so the bill printer's row is
        // found by its name.
        int billRow = shown(bondedList, 0).startsWith("单据机") ? 0 : 1;
        shadowOf(bondedList).performItemClick(billRow);
        chooseRole(0);
        assertEquals(BILL_PRINTER, config.readConfigValue(guid, "PrintBillFormPrinterMAC"));
        shadowOf(Looper.getMainLooper()).idle();
        // Once a role is assigned, the row shows it in brackets after the name.
        assertEquals("单据机(单据打印机)", shown(bondedList, billRow));

        // The listener is called directly, and its true result means the long press was consumed.
        assertTrue("the long press is handled, so no tap follows it",
                bondedList.getOnItemLongClickListener().onItemLongClick(bondedList, bondedList.getChildAt(billRow), billRow, billRow));
        AlertDialog unpair = latestDialog();
        assertEquals("是否真的要取消匹配当前蓝牙设备？", shadowOf(unpair).getMessage().toString());
        // The negative button confirms unpairing. Afterwards only the label printer is left, read
        // from the item map's PRINTERMAC key.
        press(unpair, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, bondedList.getAdapter().getCount());
        assertEquals(LABEL_PRINTER, ((java.util.Map<?, ?>) bondedList.getAdapter().getItem(0)).get("PRINTERMAC"));
    }

    /** Both printers paired and set, Bluetooth printing chosen, the server's templates saved. */
    private MainActivity readyToPrint() throws Exception {
        shadowOf(adapter()).setEnabled(true);
        device(BILL_PRINTER, "单据机", BluetoothDevice.BOND_BONDED);
        device(LABEL_PRINTER, "标签机", BluetoothDevice.BOND_BONDED);
        MainActivity main = readyForBills();
        String guid = AppStaticInfo.getLoginedServerGuid();
        AppSystemConfigDao config = new AppSystemConfigDao(main);
        config.writeConfigValue(guid, "PrintBillFormPrinterMAC", BILL_PRINTER);
        config.writeConfigValue(guid, "PrintBiaoQianPrinterMAC", LABEL_PRINTER);
        // IsUseWifi "0" selects Bluetooth, and PrintBillFormNumber "2" asks for two bill copies,
        // which the two copy titles checked below reflect.
        config.writeConfigValue(guid, "IsUseWifi", "0");
        config.writeConfigValue(guid, "PrintBillFormNumber", "2");
        config.writeConfigValue("", "PrintSleepTime", "1");
        // The templates are read from the stub server's files, so the printed lines match what the
        // server hands out.
        BluetoothPrintUtils.savePrintTemplate(main, new String(Files.readAllBytes(new File("stubs/server/PrintTemplate.txt").toPath()), "UTF-8"));
        BluetoothPrintUtils.savePrintBiaoQian(main, new String(Files.readAllBytes(new File("stubs/server/PrintBiaoQian.txt").toPath()), "UTF-8"));
        // Clears what setup logged so that printed() counts only the lines of the print under
        // test.
        ShadowLog.clear();
        return main;
    }

    /**
     * Counts the SDK log lines that end with the given text. Matching by suffix ignores whatever
     * each log line carries before the printed text.
     */
    private static int printed(String line) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(zpSDK_2.TAG)) {
            if (item.msg.endsWith(line)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void printInTheFormPrintsTheConfiguredCopiesAndTheLabels() throws Exception {
        MainActivity main = readyToPrint();
        clickGrid(main, 0);
        FormDataActivity form = startNext(main, FormDataActivity.class);
        // The '$' in the receiver name must come out unchanged in the printed receiver line.
        fillBill(form, "华强$电子", "2");
        type(form.getWindow().getDecorView(), R.id.edtCurrentPay, "12.5");
        select(form.findViewById(R.id.spinnerAccount), "现金");
        click(form, R.id.btnPrint);
        AlertDialog labels = latestDialog();
        ((EditText) shadowOf(labels).getView()).setText("2");
        press(labels, AlertDialog.BUTTON_POSITIVE);
        BillInfoDao bills = new BillInfoDao(main);
        String guid = bills.selectBillInfo(AppStaticInfo.getLoginedServerGuid(), "", -1, 1, 10).get(0).getGuid();
        // Printing runs in the background, and the stored print count reaching 1 marks that the
        // job ended. The two copies still count as a single print.
        waitFor("the print count", () -> bills.selectBillInfo(guid).getPrintNumber() == 1);

        // Each of the two copies prints its own title, and the next assertion requires the
        // customer copy to come first.
        assertEquals(1, printed(" 穗安物流托运单（客户联）"));
        assertEquals(1, printed(" 穗安物流托运单（存根联）"));
        assertTrue("copy 1 is the first of the list", ShadowLog.getLogsForTag(zpSDK_2.TAG).stream()
                .filter(item -> item.msg.contains("托运单（")).findFirst().get().msg.endsWith("（客户联）"));
        // The receiver line appears on both copies and on both labels: 2 + 2 = 4.
        assertEquals("two bill copies and two labels", 4, printed(" 收货人：华强$电子 13800000000"));
        // The freight line is counted twice, once for each bill copy.
        assertEquals(2, printed(" 运费：12元（壹拾贰元伍角） 现付"));
        assertEquals(2, printed("BARCODE2D_QRCODE query?b=GZ000001"));
        // Only the second label prints piece 2 of 2.
        assertEquals(1, printed(" 货物：服装  第2件/共2件"));
        assertEquals(2, printed("BARCODE_CODE128 GZ000001"));
    }

    @Test
    public void billManagementPrintsBillFormsAndTheAskedNumberOfLabels() throws Exception {
        MainActivity main = readyToPrint();
        saveBill("bill-1", "000007", 2);
        BillManageActivity manage = billManageWithFirstBillChecked(main);
        click(manage, R.id.btnPrint);
        BillInfoDao bills = new BillInfoDao(main);
        waitFor("the print count", () -> bills.selectBillInfo("bill-1").getPrintNumber() == 1);
        // Both configured copies print the header with the full number GZ000007.
        assertEquals(2, printed(" 托运单号：GZ000007  日期：2026年12月16日"));

        // Labels are a separate print from the bill forms, and each requested label gets its own
        // piece number out of the total.
        printLabels(manage, 2);
        waitFor("the labels", () -> printed(" 货物：服装  第2件/共2件") == 1);
        assertEquals(1, printed(" 货物：服装  第1件/共2件"));
        // saveBill names the receiver "收货" plus the guid, the same naming BillManageJobsTest
        // relies on.
        assertEquals("two bill-form copies and two labels", 4, printed(" 收货人：收货bill-1 13800000000"));
    }

    @Test
    public void aBillWithoutRemarksPrintsThemEmpty() throws Exception {
        MainActivity main = readyToPrint();
        // A minimal label template with two placeholders. The bill has no remarks, so the remarks
        // line must end right after its label text.
        BluetoothPrintUtils.savePrintBiaoQian(main, "<PrintTemplate><Text value=\"备注：###Remarks###\" /><Text value=\"到达地：###Place###\" /></PrintTemplate>");
        saveBill("bill-1", "000007", 1);
        printLabels(billManageWithFirstBillChecked(main), 1);
        waitFor("the label", () -> printed(" 到达地：深圳南山") == 1);
        assertEquals(1, printed(" 备注："));
    }

    @Test
    public void withTheAdapterOffThePrintReportsTheSdksError() throws Exception {
        MainActivity main = readyToPrint();
        saveBill("bill-1", "000007", 2);
        BillManageActivity manage = billManageWithFirstBillChecked(main);
        // Bluetooth is turned off only after the screen is open, so the failure comes from the
        // print job itself.
        shadowOf(adapter()).setEnabled(false);
        // Remembers the current dialog so that awaitDialogMessage waits for a newer one.
        AlertDialog before = latestDialog();
        click(manage, R.id.btnPrint);
        assertEquals("打印失败：蓝牙未打开", awaitDialogMessage(before));
        // A failed print leaves the print count at 0.
        assertEquals(0, new BillInfoDao(main).selectBillInfo("bill-1").getPrintNumber());
    }
}
