/*
 * Checks the main screen after an online login. It covers the 22-item grid and which screen each
 * position opens, the redirect when nobody is logged in, pressing back twice to exit, the update
 * check against the stub server, and the settings screens reached from the grid. Most tests log in
 * with syncedLoginScreen and logIn, click a grid position, and take the started activity with
 * startNext. Settings are verified twice: on screen through the success message, and in storage
 * through the DAOs or a raw count query. A save that only changes the screen therefore fails.
 */
package com.fennovan.wuliuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.dao.DatabaseHelper;
import com.fennovan.wuliuapp.dao.InitialBillInfoDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoSetting;
import com.fennovan.wuliuapp.data.BillInfo;
import com.fennovan.wuliuapp.utils.BluetoothPrintUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.CompanyServer;

/** The main screen's grid and the settings jobs it opens, after an online login. */
public class MainScreenJobsTest extends AppTestCase {

    private MainActivity loggedIn() throws Exception {
        return logIn(syncedLoginScreen(), USER, PASSWORD);
    }

    private static String guid() {
        return AppStaticInfo.getLoginedServerGuid();
    }

    @Test
    public void gridShowsItsItemsAndEachOpensItsScreen() throws Exception {
        MainActivity main = loggedIn();
        GridView grid = main.findViewById(R.id.GridView1);
        assertEquals(22, grid.getAdapter().getCount());
        // The last item, at position 21, is the Wi-Fi printer item.
        assertEquals("WIFI\n打印机", ((MainMenuItem) grid.getAdapter().getItem(21)).getCaption());

        // The array is indexed by grid position. A null entry marks the item that shows a notice
        // dialog instead of starting a screen.
        Class<?>[] screens = { InitialBillInfoActivity.class, BillManageActivity.class, BillQueryActivity.class,
                ReportStyle1Activity.class, ReportStyle1Activity.class, ReportStyle1Activity.class,
                ReportStyle1Activity.class, ReportStyle1Activity.class, ReportStyle1Activity.class,
                BillQueryActivity.class, ReportStyle2Activity.class, ReportStyle2Activity.class,
                ReportStyle2Activity.class, ReportStyle1Activity.class, ReportStyle1Activity.class, null,
                PayManageActivity.class, ConfigBillNoActivity.class, ConnectBluetoothActivity.class,
                InitialBillInfoActivity.class, AppSettingActivity.class, WifiPrinterSettingActivity.class };
        for (int position = 0; position < screens.length; position++) {
            clickGrid(main, position);
            // getNextStartedActivity consumes the intent, so each loop step sees only the screen
            // its own click started.
            android.content.Intent next = shadowOf(main).getNextStartedActivity();
            if (screens[position] == null) {
                assertNull(next);
                assertEquals("车辆监控正在开发中……", shadowOf(latestDialog()).getMessage().toString());
            } else {
                assertEquals("position " + position, screens[position].getName(), next.getComponent().getClassName());
            }
            // With no initial bill setting saved yet, position 0 starts the initial-settings
            // screen and explains why in a dialog.
            if (position == 0) {
                assertEquals("未查找到托运单初始化设置，请先进行初始化设置操作！", shadowOf(latestDialog()).getMessage().toString());
            }
        }
    }

    @Test
    public void withoutALoginTheMainScreenSendsToLoginAndStops() {
        // The activity is built with no prior login, so it must start login and finish itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity main = loggedIn();
        // The first back press only arms the exit, and the second one finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * Copies the stub seed into a temporary directory with the update version replaced, alongside
     * the two template files the server also serves. It then starts a server over that copy on
     * port 0, so a free port is chosen.
     */
    private MainActivity loggedInWithUpdate(String version) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
                StandardCharsets.UTF_8));
        seed.getJSONObject("update").put("Version", version);
        File dir = Files.createTempDirectory("seed").toFile();
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        for (String name : new String[] { "PrintTemplate.txt", "PrintBiaoQian.txt" }) {
            Files.copy(new File("stubs/server", name).toPath(), new File(dir, name).toPath());
        }
        // Replaces server with one serving the changed seed.
        server = CompanyServer.start(0, new File(dir, "seed.json"));
        // The update is looked for at the root of the server address, so the port goes into it.
        return logIn(syncedLoginScreen("http://127.0.0.1:" + server.getPort(), 80), USER, PASSWORD);
    }

    @Test
    public void offersANewerVersionAndRefusesAPackageThatIsNotThisApps() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        // Installed 1.9: 1.10 is the newer version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
        // 1.10 is newer than 1.9 only when the parts are compared as numbers. Compared as text,
        // "1.10" sorts before "1.9".
        loggedInWithUpdate("1.10");
        waitFor("the update dialog", () -> "请升级APP至版本1.10".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        AlertDialog offer = latestDialog();
        assertEquals("修复若干问题", shadowOf(offer).getMessage().toString());
        // Accepting the offer fetches a package that fails the check, so installation is refused
        // and no package file remains under external storage.
        press(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals("安装包校验失败，已取消安装！", awaitDialogMessage(offer));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "WuLiuApp/WuLiuApp.apk").exists());
    }

    @Test
    public void anEqualVersionOffersNothing() throws Exception {
        MainActivity main = loggedInWithUpdate("1.0");
        // Nothing signals that the check has finished, so the looper is idled 25 times, 20 ms
        // apart (about half a second), before checking that no update dialog appeared.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog
                    && String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).startsWith("请升级APP至版本"));
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void configBillNoLoadsAndSavesAndRefusesAnEmptyPcNo() throws Exception {
        MainActivity main = loggedIn();
        clickGrid(main, 17);
        ConfigBillNoActivity config = startNext(main, ConfigBillNoActivity.class);
        // An empty client code is refused, and nothing is stored.
        type(config.getWindow().getDecorView(), R.id.edtPCNo, "");
        click(config, R.id.btnSave);
        assertEquals("请输入客户端区别码！", dialogMessage());
        assertEquals("", new AppSystemConfigDao(main).getPCNo(guid()));

        type(config.getWindow().getDecorView(), R.id.edtPCNo, "GZ01");
        type(config.getWindow().getDecorView(), R.id.edtStartBillNo, "100");
        ((Spinner) config.findViewById(R.id.spinnerBillNoMode)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(config, R.id.btnSave);
        assertEquals("保存配置信息成功！", dialogMessage());

        // A new instance must read the saved values back from storage.
        ConfigBillNoActivity again = Robolectric.buildActivity(ConfigBillNoActivity.class).setup().get();
        assertEquals("GZ01", ((EditText) again.findViewById(R.id.edtPCNo)).getText().toString());
        assertEquals("100", ((EditText) again.findViewById(R.id.edtStartBillNo)).getText().toString());
        assertEquals("按天累积", ((Spinner) again.findViewById(R.id.spinnerBillNoMode)).getSelectedItem().toString());
        assertEquals(2, new AppSystemConfigDao(main).getBillNoMode(guid()));
    }

    @Test
    public void initialBillSettingIsPickedSavedAndFoundByTheForm() throws Exception {
        MainActivity main = loggedIn();
        clickGrid(main, 19);
        InitialBillInfoActivity initial = startNext(main, InitialBillInfoActivity.class);
        Spinner nets = initial.findViewById(R.id.spinnerReceiveNetInfo);
        // At least four nets are expected, because index 2 is chosen below.
        assertTrue(nets.getCount() >= 4);
        Spinner payModes = initial.findViewById(R.id.spinnerPayMode);
        // The pay mode is found by its text, and "到付" is stored as id "2".
        for (int i = 0; i < payModes.getCount(); i++) {
            if ("到付".equals(payModes.getItemAtPosition(i).toString())) {
                payModes.setSelection(i);
            }
        }
        nets.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        click(initial, R.id.btnSelectArea);
        SelectAreaActivity area = startNext(initial, SelectAreaActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        GridView areas = area.findViewById(R.id.GridView1);
        // The caption is read before the tap so it can be compared with the begin address that
        // gets filled in.
        String areaName = ((TextView) areas.getChildAt(0).findViewById(R.id.txtItemCaption)).getText().toString();
        areas.performItemClick(areas.getChildAt(0), 0, 0);
        returnResult(initial, area);
        assertEquals(areaName, ((EditText) initial.findViewById(R.id.edtBeginAddress)).getText().toString());

        click(initial, R.id.btnSelectUser);
        SelectEmployeeActivity employees = startNext(initial, SelectEmployeeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = employees.findViewById(R.id.lstViewUserInfo);
        shadowOf(list).performItemClick(0);
        returnResult(initial, employees);
        String employeeId = ((EditText) initial.findViewById(R.id.edtGetBillEmployeeID)).getText().toString();
        assertFalse(employeeId.isEmpty());

        click(initial, R.id.btnSave);
        assertEquals("保存初始化信息成功！", dialogMessage());
        InitialBillInfoSetting saved = new InitialBillInfoDao(main).readInitialBillInfoSetting(guid());
        assertEquals(areaName, saved.getBeginAddress());
        assertEquals(employeeId, saved.getGetBillEmployeeID());
        assertEquals("2", saved.getPayModeID());

        // With the initial setting saved, the form's next check is the client code, so position 0
        // now leads to number setup.
        AlertDialog shown = latestDialog();
        clickGrid(main, 0);
        assertEquals("未查找到客户端区别码设置，请先进行托运单编号设置操作！", awaitDialogMessage(shown));
        assertEquals(ConfigBillNoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts the voided bills (IsValid 1) of one server with a direct SQL query against the app's
     * database.
     */
    private static int zuoFeiBills(String serverGuid) {
        try (Cursor c = DatabaseHelper.getIntance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM BillInfo WHERE ServerGuid=? AND IsValid=1", new String[] { serverGuid })) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void appSettingsSaveRefuseZeroDeleteVoidedBillsAndDownloadTemplates() throws Exception {
        MainActivity main = loggedIn();
        clickGrid(main, 20);
        AppSettingActivity settings = startNext(main, AppSettingActivity.class);
        // "10" is the value shown when nothing has been saved.
        assertEquals("10", ((EditText) settings.findViewById(R.id.edtAutoUploadDataTimeOut)).getText().toString());

        type(settings.getWindow().getDecorView(), R.id.edtAutoUploadDataTimeOut, "0");
        click(settings, R.id.btnSave);
        assertEquals("自动上传数据时间间隔设置必须大于0！", dialogMessage());
        // The fallback passed in is also 10, so this read only shows that no other value was
        // stored.
        assertEquals(10, new AppSystemConfigDao(main).readIntConfigValue(guid(), "AutoUploadDataTimeOut", 10));

        type(settings.getWindow().getDecorView(), R.id.edtAutoUploadDataTimeOut, "5");
        type(settings.getWindow().getDecorView(), R.id.edtPrintBillFormWifiIP, "127.0.0.1");
        ((CheckBox) settings.findViewById(R.id.chkbxUseWifi)).setChecked(false);
        AlertDialog refused = latestDialog();
        AlertDialog before = refused;
        click(settings, R.id.btnSave);
        assertEquals("保存配置信息成功！", awaitDialogMessage(before));
        AppSystemConfigDao config = new AppSystemConfigDao(main);
        assertEquals(5, config.readIntConfigValue(guid(), "AutoUploadDataTimeOut", 10));
        assertEquals("127.0.0.1", config.readConfigValue(guid(), "PrintBillFormWIFIPrinterIP"));
        assertEquals(0, config.readIntConfigValue(guid(), "IsUseWifi", 1));

        BillInfoDao bills = new BillInfoDao(main);
        // A bill with only its server and guid set, then marked void, gives one row for the delete
        // to remove.
        BillInfo voided = new BillInfo();
        voided.setServerGuid(guid());
        voided.setGuid("void-1");
        bills.insertBillInfo(voided);
        bills.updateBillIsValid(guid(), "void-1", 1);
        assertEquals(1, zuoFeiBills(guid()));
        click(settings, R.id.btnDeleteZuoFeiData);
        AlertDialog confirm = latestDialog();
        assertEquals("是否真的要删除所有作废的单据么？", shadowOf(confirm).getMessage().toString());
        // The negative button confirms the delete here.
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, zuoFeiBills(guid()));

        // Download fills both template editors from the stub server asynchronously. The test waits
        // on the label editor, then reads the print template.
        click(settings, R.id.btnDownloadTemplate);
        EditText template = settings.findViewById(R.id.edtPrintBiaoQian);
        waitFor("the label template", () -> template.getText().toString().contains("###BillNo###"));
        String printTemplate = ((EditText) settings.findViewById(R.id.edtPrintTemplate)).getText().toString();
        assertTrue(printTemplate.contains("<PrintTemplate") && printTemplate.contains("托运单号：###BillNo###"));
        // Save must store the downloaded print template where the print code reads it.
        click(settings, R.id.btnSave);
        assertEquals(printTemplate, BluetoothPrintUtils.readPrintTemplate(main));
    }
}
