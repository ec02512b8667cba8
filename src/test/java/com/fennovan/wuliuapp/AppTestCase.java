/*
 * Base class for Robolectric tests that drive the screens through their real views and dialogs. A
 * test starts CompanyServer on a free port, then uses the helpers to reach a state.
 * syncedLoginScreen adds the server on the connection screen and syncs it, logIn goes on to
 * MainActivity, and readyForBills also stores the bill settings. Screens do their work on their
 * own threads, so the helpers alternate between idling the main looper and real waits until a
 * condition holds. After each test the server is stopped, the database helper singleton is dropped
 * and the login fields are cleared.
 */
package com.fennovan.wuliuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.dao.DatabaseHelper;
import com.fennovan.wuliuapp.dao.InitialBillInfoDao;
import com.fennovan.wuliuapp.dao.InitialBillInfoSetting;
import com.fennovan.wuliuapp.dao.ServerInfoDao;
import com.fennovan.wuliuapp.data.BillInfo;
import com.fennovan.wuliuapp.data.ServerInfo;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.CompanyServer;

/**
 * Runs the app's screens as a user would, against the company-server stand-in started in-process.
 * The database helper and the login state are process statics, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * These credentials are used for both the sync login and the screen login, so the seeded
     * server must accept them.
     */
    protected static final String USER = "张三";
    protected static final String PASSWORD = "123456";

    /**
     * Null until startServer runs; syncedLoginScreen starts it on demand and resetProcessState
     * stops it.
     */
    protected CompanyServer server;

    protected CompanyServer startServer() throws Exception {
        // Port 0 is passed, and the port actually used is read back later through getPort.
        server = CompanyServer.start(0, new File("stubs/server/seed.json"));
        return server;
    }

    @After
    public void resetProcessState() {
        if (server != null) {
            server.stop();
        }
        // Dropping the singleton makes the next use of DatabaseHelper build a new instance instead
        // of reusing the previous test's.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        AppStaticInfo.setLoginedServerInfo(null);
        AppStaticInfo.setUserLoginName(null);
        AppStaticInfo.setUserPassword(null);
        AppStaticInfo.setIsOfflineLogin(false);
    }

    /** Runs the main looper until the worker threads of a screen have posted what makes done true. */
    protected static void waitFor(String what, BooleanSupplier done) {
        // The limit is twenty seconds of real time. Each round moves the looper 20 ms forward in
        // fake time and then sleeps 20 ms of real time, so worker threads can finish and post
        // their results.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The newest message dialog shown (progress dialogs left out), or null. */
    protected static AlertDialog latestDialog() {
        // The loop keeps the last match in the shown list, taking it as the newest.
        AlertDialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it has to be excluded by name.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                latest = (AlertDialog) dialog;
            }
        }
        return latest;
    }

    /** Waits for a message dialog newer than the one given and returns its message. */
    protected static String awaitDialogMessage(AlertDialog before) {
        // Comparing against before by identity lets a caller wait past a dialog already on screen.
        waitFor("a dialog", () -> latestDialog() != null && latestDialog() != before);
        return shadowOf(latestDialog()).getMessage().toString();
    }

    protected static String dialogMessage() {
        // Passing null means any message dialog counts, including one that was already showing
        // before the call.
        return awaitDialogMessage(null);
    }

    /** Presses a button of a dialog and lets the dialog deliver the click. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the click handler and anything it posts to the main looper, but not work
        // done on other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, so no key events are sent.
     */
    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity consumes the intent, so repeated calls walk through started screens
     * in order; building from the intent hands its extras to the new activity.
     */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** In the open server-list dialog, checks the named server and presses OK. */
    protected static void chooseServer(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lets the dialog finish showing and lay out its rows; only rows that exist as
        // children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.findViewById(R.id.lstViewServerInfo);
        for (int i = 0; i < list.getChildCount(); i++) {
            RadioButton radio = list.getChildAt(i).findViewById(R.id.radbtnServerName);
            if (name.equals(radio.getText().toString())) {
                radio.performClick();
            }
        }
        // OK is pressed even when no row matched name, leaving the earlier choice in place.
        dialog.findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a server entry on the connection screen, as a new user does from the login screen. */
    protected static void addServer(ConnectionSettingActivity settings, String name, String url, int port) {
        click(settings, R.id.btnAddServer);
        EditServerInfoActivity edit = startNext(settings, EditServerInfoActivity.class);
        type(edit.getWindow().getDecorView(), R.id.edtServerName, name);
        type(edit.getWindow().getDecorView(), R.id.edtServerURL, url);
        type(edit.getWindow().getDecorView(), R.id.edtServerPort, String.valueOf(port));
        click(edit, R.id.btnSave);
        assertEquals("保存服务器配置信息成功！", dialogMessage());
    }

    /** Syncs the basic data of the named server, logging in through the login dialog. */
    protected static void syncServer(ConnectionSettingActivity settings, String name, String user, String password) {
        click(settings, R.id.btnSyncDatabase);
        chooseServer(name);
        // Choosing the server opens a login dialog, taken here as the latest one. The login click
        // returns without waiting, so callers must wait for the outcome.
        Dialog login = ShadowDialog.getLatestDialog();
        type(login.getWindow().getDecorView(), R.id.edtUserLoginName, user);
        type(login.getWindow().getDecorView(), R.id.edtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    protected static ServerInfo serverNamed(String name) {
        // Reads the saved list from the local database and returns the first entry with that name,
        // or null.
        for (ServerInfo info : new ServerInfoDao(RuntimeEnvironment.getApplication()).selectServerInfoList()) {
            if (name.equals(info.getServerName())) {
                return info;
            }
        }
        return null;
    }

    /** From a new install: adds the stand-in as a server, syncs it and returns the login screen. */
    protected LoginActivity syncedLoginScreen() throws Exception {
        if (server == null) {
            startServer();
        }
        // The entry points at the local machine on the port the server actually bound.
        return syncedLoginScreen("http://127.0.0.1", server.getPort());
    }

    /** The same, with the server entry's address and port as given. */
    protected LoginActivity syncedLoginScreen(String url, int port) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.txtViewSettingNetwork);
        ConnectionSettingActivity settings = startNext(login, ConnectionSettingActivity.class);
        addServer(settings, "总部", url, port);
        // Remembering the save confirmation lets the wait below skip it and catch only the sync
        // result.
        AlertDialog saved = latestDialog();
        syncServer(settings, "总部", USER, PASSWORD);
        assertEquals("同步基础数据成功！", awaitDialogMessage(saved));
        click(settings, R.id.imgBtnGoBack);
        // Results are not passed between activities built separately, so the settings screen's
        // result is delivered to login by hand; the 100 ms idle lets login handle it.
        shadowOf(login).receiveResult(settings.getIntent(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return login;
    }

    /**
     * After an online login, saves the initial bill setting (start net 1, pay mode 现付, send mode
     * 自提, every field shown) and the bill number setting (PCNO GZ, cyclic, from 1), as the
     * settings screens do, and returns the main screen.
     */
    protected MainActivity readyForBills() throws Exception {
        MainActivity main = logIn(syncedLoginScreen(), USER, PASSWORD);
        // Every setting below is keyed by this guid, so only bills of the logged-in server see
        // them.
        String guid = AppStaticInfo.getLoginedServerGuid();
        InitialBillInfoSetting setting = new InitialBillInfoSetting();
        setting.setServerGuid(guid);
        setting.setNetID("1");
        setting.setStockID("1");
        setting.setPayModeID("1");
        setting.setSendModeID("1");
        setting.setBeginAddress("广州");
        setting.setContactor("");
        setting.setBillShowWeight(true);
        setting.setBillShowVolume(true);
        setting.setBillShowReceiveNet(true);
        setting.setBillShowSendPhone(true);
        setting.setBillShowPackage(true);
        setting.setBillShowBaoXian(true);
        assertTrue(new InitialBillInfoDao(main).saveInitialBillInfoSetting(setting));
        AppSystemConfigDao config = new AppSystemConfigDao(main);
        config.savePCNo(guid, "GZ");
        config.saveStartBillNo(guid, "1");
        config.saveBillNoMode(guid, 1);
        return main;
    }

    /**
     * Saves a bill of the logged-in server as the form would (GZ prefix, start net 1, 现付), to
     * receiver 收货<guid>; an empty number is one the server refuses.
     */
    protected static BillInfo saveBill(String guid, String billNo, int goodsNumber) {
        BillInfo bill = new BillInfo();
        // The bill's server is taken from the login state; the guid parameter is the bill's own
        // id.
        bill.setServerGuid(AppStaticInfo.getLoginedServerGuid());
        bill.setGuid(guid);
        // An empty number also gets an empty prefix.
        bill.setBillSystemNo(billNo.isEmpty() ? "" : "GZ");
        bill.setBillNo(billNo);
        bill.setBillYear("2026");
        bill.setBillDate("12-16");
        bill.setSendCompany("广州服装厂");
        bill.setSendPhone("");
        bill.setPlace("深圳南山");
        bill.setReceiveCompany("收货" + guid);
        bill.setReceivePhone("13800000000");
        bill.setReceiveNetDeptName("");
        bill.setGoodsName("服装");
        bill.setGoodsNumber(goodsNumber);
        bill.setPayMode("现付");
        bill.setNetDeptID("1");
        // Written straight into the local database, skipping the form and its checks.
        new BillInfoDao(RuntimeEnvironment.getApplication()).insertBillInfo(bill);
        return bill;
    }

    /** Fills the form's required fields for a bill to the given receiver. */
    protected static void fillBill(FormDataActivity form, String receiver, String goodsNumber) {
        View root = form.getWindow().getDecorView();
        type(root, R.id.edtPlace, "深圳南山");
        type(root, R.id.edtReceiveCompany, receiver);
        type(root, R.id.edtReceivePhone, "13800000000");
        type(root, R.id.edtGoodsName, "服装");
        type(root, R.id.edtGoodsNumber, goodsNumber);
        type(root, R.id.edtSendCompany, "广州服装厂");
    }

    /** Opens 单据管理 from the main screen and checks the first bill listed. */
    protected static BillManageActivity billManageWithFirstBillChecked(MainActivity main) {
        // Position 1 of the main grid is expected to open BillManageActivity, and startNext
        // asserts that.
        clickGrid(main, 1);
        BillManageActivity manage = startNext(main, BillManageActivity.class);
        ListView fixed = manage.findViewById(R.id.lstViewStaticBillInfo);
        // This waits for more than one child in the list, so the test must have put enough bills
        // in place for that.
        waitFor("the list", () -> fixed.getChildCount() > 1);
        ((CheckBox) fixed.getChildAt(0).findViewById(R.id.chkSelected)).setChecked(true);
        return manage;
    }

    /**
     * Presses 打印标签 for the checked bill of goodsNumber pieces: asking for one more label than
     * pieces is refused, then all its labels are asked for.
     */
    protected static void printLabels(BillManageActivity manage, int goodsNumber) {
        click(manage, R.id.btnPrintBiaoQian);
        AlertDialog ask = latestDialog();
        // The ask dialog's custom view is the count field itself.
        EditText count = (EditText) shadowOf(ask).getView();
        count.setText(String.valueOf(goodsNumber + 1));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        // The refusal appears as a newer dialog. The same ask dialog and field are then used
        // again, so the test relies on it staying open after the refusal.
        assertEquals("打印份数不可大于件数！", shadowOf(latestDialog()).getMessage().toString());
        count.setText(String.valueOf(goodsNumber));
        press(ask, AlertDialog.BUTTON_POSITIVE);
    }

    /** Selects the spinner entry shown with this text and lets the spinner report it. */
    protected static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                // The idle lets the spinner deliver its selection callback.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return;
            }
        }
        // fail throws, so an entry that is not found ends the test here.
        fail("no " + text + " in the spinner");
    }

    /** Taps an item of the screen's grid (GridView1). */
    protected static void clickGrid(Activity activity, int position) {
        AdapterView<?> grid = activity.findViewById(R.id.GridView1);
        // No child view is passed, and the position also serves as the item id.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Hands a finished child screen's result back to the screen that started it. */
    protected static void returnResult(Activity parent, Activity child) {
        // Feeds the child's result code and intent to the parent's onActivityResult, because
        // activities built separately do not pass results to each other.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen and returns the main screen it opens. */
    protected static MainActivity logIn(LoginActivity login, String user, String password) {
        type(login.getWindow().getDecorView(), R.id.edtUserLoginName, user);
        type(login.getWindow().getDecorView(), R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        // peekNextStartedActivity leaves the intent in place, so startNext can still consume it.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return startNext(login, MainActivity.class);
    }
}
