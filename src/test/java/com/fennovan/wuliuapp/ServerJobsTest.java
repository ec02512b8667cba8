/*
 * Drives the login and connection-setting screens with Robolectric and checks what they leave in
 * the app's SQLite database and in AppStaticInfo. openSettings reaches ConnectionSettingActivity
 * through the login screen's settings link, as a user does. rows counts one table's rows filed
 * under one server Guid, which is how synced data is tied to a server entry. Steps that wait on
 * the test server (test, sync, login) follow one order: take latestDialog before the click, then
 * pass it to awaitDialogMessage to read the message shown after it. serverNamed gives null once no
 * entry has that name.
 */
package com.fennovan.wuliuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.DatabaseHelper;
import com.fennovan.wuliuapp.data.ServerInfo;
import com.fennovan.wuliuapp.datasync.BasicDatabaseSyncHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The jobs that start from the login screen: server entries, test, sync, online and offline login. */
public class ServerJobsTest extends AppTestCase {

    private ConnectionSettingActivity openSettings() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.txtViewSettingNetwork);
        return startNext(login, ConnectionSettingActivity.class);
    }

    private static int rows(String table, String serverGuid) {
        // The table name is joined into the SQL because a ? placeholder can bind only values,
        // while the Guid goes through the placeholder. Every table passed in needs a ServerGuid
        // column.
        try (Cursor c = DatabaseHelper.getIntance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM " + table + " WHERE ServerGuid=?", new String[] { serverGuid })) {
            // COUNT(*) always returns exactly one row, so moveToFirst succeeds and gives 0 when
            // nothing matches, which the upgrade test relies on.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void addsEditsAndDeletesServerEntries() {
        ConnectionSettingActivity settings = openSettings();
        // Two entries on one host with different ports, so the port shown on the edit screen tells
        // which entry was chosen.
        addServer(settings, "总部", "http://127.0.0.1", 8080);
        addServer(settings, "分部", "http://127.0.0.1", 8081);

        click(settings, R.id.btnEditServer);
        chooseServer("分部");
        EditServerInfoActivity edit = startNext(settings, EditServerInfoActivity.class);
        // 8081 proves the edit screen loaded 分部 and not the first entry.
        assertEquals("8081", ((TextView) edit.findViewById(R.id.edtServerPort)).getText().toString());
        type(edit.getWindow().getDecorView(), R.id.edtServerName, "深圳分部");
        click(edit, R.id.btnSave);
        assertEquals("保存服务器配置信息成功！", dialogMessage());
        // The rename keeps the port and replaces the entry instead of adding one, so the old name
        // finds nothing.
        assertEquals(8081, serverNamed("深圳分部").getServerPort());
        assertNull(serverNamed("分部"));

        click(settings, R.id.btnEditServer);
        // Idling the main looper lets the chooser dialog show and lay out its rows, so
        // getChildAt(0) has a view to click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lstViewServerInfo);
        list.getChildAt(0).findViewById(R.id.radbtnServerName).performClick();
        // A checked row recycled for another server shows that one unchecked, and the checked one again when bound back.
        View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertFalse(((RadioButton) recycled.findViewById(R.id.radbtnServerName)).isChecked());
        assertTrue(((RadioButton) list.getAdapter().getView(0, recycled, list).findViewById(R.id.radbtnServerName)).isChecked());
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals("确认删除吗？", shadowOf(confirm).getMessage().toString());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertNull(serverNamed("总部"));
        assertNotNull(serverNamed("深圳分部"));

        // The server list screen that nothing in the app starts opens by its intent.
        ServerInfoManageActivity manage = Robolectric.buildActivity(ServerInfoManageActivity.class).setup().get();
        assertNotNull(manage.findViewById(R.id.lstViewServerInfo));
    }

    @Test
    public void testsTheConnectionOnTheEntrysPort() throws Exception {
        // The entry is saved with the running server's port, so its first test reaches the server.
        startServer();
        ConnectionSettingActivity settings = openSettings();
        addServer(settings, "总部", "http://127.0.0.1", server.getPort());
        // Taken after the save, so the test's result is read from a newer dialog than the save
        // message.
        AlertDialog saved = latestDialog();

        click(settings, R.id.btnTestServer);
        chooseServer("总部");
        assertEquals("测试服务器：总部成功！", awaitDialogMessage(saved));
        assertTrue(serverNamed("总部").getIsTestSuccess());

        // Once the server stops, the same entry fails; the success dialog is now the one to look
        // past.
        server.stop();
        AlertDialog succeeded = latestDialog();
        click(settings, R.id.btnTestServer);
        chooseServer("总部");
        assertEquals("测试服务器：总部失败！", awaitDialogMessage(succeeded));
    }

    @Test
    public void syncsTheElevenBasicTables() throws Exception {
        LoginActivity login = syncedLoginScreen();
        ServerInfo entry = serverNamed("总部");
        assertTrue(entry.getIsSyncDatabase());
        assertTrue(entry.getIsTestSuccess());
        assertEquals(USER, entry.getSyncUserLoginName());
        String guid = entry.getGuid();
        for (String table : new String[] { "SystemConfig", "AccInfo", "SendMode", "PayMode", "AreaInfo",
                "NetInfo", "StockInfo", "EmployeeInfo", "User", "CustomerInfo", "GoodsInfo" }) {
            // Rows are counted under the entry's own Guid, so this also checks that the data was
            // filed under that entry.
            assertTrue(table + " is empty", rows(table, guid) >= 2);
        }

        // A second entry for the same server keeps its own settings when the first one syncs again.
        click(login, R.id.txtViewSettingNetwork);
        ConnectionSettingActivity settings = startNext(login, ConnectionSettingActivity.class);
        addServer(settings, "分部", "http://127.0.0.1", server.getPort());
        AlertDialog saved = latestDialog();
        syncServer(settings, "分部", USER, PASSWORD);
        assertEquals("同步基础数据成功！", awaitDialogMessage(saved));
        AlertDialog synced = latestDialog();
        syncServer(settings, "总部", USER, PASSWORD);
        assertEquals("同步基础数据成功！", awaitDialogMessage(synced));
        // Both Guids still have SystemConfig rows after 总部 syncs again, so a sync of one entry
        // leaves the other's rows in place.
        assertTrue(rows("SystemConfig", serverNamed("分部").getGuid()) >= 2);
        assertTrue(rows("SystemConfig", guid) >= 2);
    }

    @Test
    public void aSyncWhoseTablesFailKeepsTheLastSyncDate() throws Exception {
        startServer();
        // This address answers, so the server test passes, but with a page instead of the tables.
        String page = "http://127.0.0.1:" + server.getPort() + "/outline/PrintTemplate.txt";
        assertTrue(BasicDatabaseSyncHelper.syncBasicDatabase(RuntimeEnvironment.getApplication(), page, "guid-1", USER, PASSWORD, null)
                .contains("同步AccInfo失败"));
        // A failed sync records no last sync date for the Guid it was given.
        assertNull(new AppSystemConfigDao(RuntimeEnvironment.getApplication()).getLastSyncDate("guid-1"));
    }

    @Test
    public void upgradesAVersion20DatabaseToTheCurrentTables() {
        // Turns the current database back into the shape of version 20, then reopens it so the
        // upgrade runs from 20.
        SQLiteDatabase db = DatabaseHelper.getIntance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // What version 20 lacked.
        db.execSQL("DROP TABLE PayInfo");
        db.execSQL("DROP TABLE CustomerInfo");
        for (String column : new String[] { "BillInfo.BaoXianMoney", "BillInfo.BaoJiaMoney",
                "InitialBillInfoSetting.BillShowBaoXian", "InitialBillInfoSetting.UseLastGoodsInfo" }) {
            // Each "Table.Column" becomes "ALTER TABLE Table DROP COLUMN Column", so
            // "BillInfo.BaoXianMoney" gives ALTER TABLE BillInfo DROP COLUMN BaoXianMoney.
            db.execSQL("ALTER TABLE " + column.replace(".", " DROP COLUMN "));
        }
        db.setVersion(20);
        db.close();
        // Clearing DatabaseHelper's static instance field by reflection makes getIntance build a
        // new helper, which opens the file at version 20.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);

        db = DatabaseHelper.getIntance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Version 70 after reopening means every upgrade step from 20 ran.
        assertEquals(70, db.getVersion());
        // The dropped tables exist again and are empty, so the count is 0 for any Guid.
        assertEquals(0, rows("CustomerInfo", "guid-1"));
        assertEquals(0, rows("PayInfo", "guid-1"));
        // Each select throws if a dropped column was not added back; the cursor is closed at once,
        // since only the query's success matters.
        db.rawQuery("SELECT BaoXianMoney, BaoJiaMoney FROM BillInfo", null).close();
        db.rawQuery("SELECT BillShowBaoXian, UseLastGoodsInfo FROM InitialBillInfoSetting", null).close();
    }

    @Test
    public void failedSyncLoginShowsTheServersReasonAndSyncsNothing() throws Exception {
        startServer();
        ConnectionSettingActivity settings = openSettings();
        addServer(settings, "总部", "http://127.0.0.1", server.getPort());
        AlertDialog saved = latestDialog();
        // With a wrong password, the server's own reason reaches the dialog and the entry is not
        // marked synced.
        syncServer(settings, "总部", USER, "wrong");
        assertEquals("用户名或密码错误", awaitDialogMessage(saved));
        assertFalse(serverNamed("总部").getIsSyncDatabase());
    }

    @Test
    public void logsInOnline() throws Exception {
        MainActivity main = logIn(syncedLoginScreen(), USER, PASSWORD);
        assertEquals(USER + "(在线登录)", ((TextView) main.findViewById(R.id.txtCurrentLoginUser)).getText().toString());
        // Login fills AppStaticInfo with the chosen entry's Guid and the user's employee ID.
        assertEquals(serverNamed("总部").getGuid(), AppStaticInfo.getLoginedServerGuid());
        assertEquals("101", AppStaticInfo.getLoginUserEmployeeID());
    }

    @Test
    public void logsInOfflineOnlyAsAUserWhoLoggedInBefore() throws Exception {
        LoginActivity login = syncedLoginScreen();
        logIn(login, USER, PASSWORD);
        // After one online login the server goes down, so the next logins can only be offline.
        server.stop();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainActivity main = logIn(again, USER, PASSWORD);
        assertEquals(USER + "(离线登录)", ((TextView) main.findViewById(R.id.txtCurrentLoginUser)).getText().toString());

        // An offline login compares the password with the one from the last online login; a
        // different one is refused and no activity starts.
        LoginActivity guesser = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(guesser.getWindow().getDecorView(), R.id.edtUserLoginName, USER);
        type(guesser.getWindow().getDecorView(), R.id.edtPassword, "guess");
        AlertDialog shown = latestDialog();
        click(guesser, R.id.btnLogin);
        assertEquals("密码与上次在线登录的不同，不可进行离线登录！", awaitDialogMessage(shown));
        assertNull(shadowOf(guesser).getNextStartedActivity());

        // A name that never logged in online is refused offline, whatever the password.
        LoginActivity stranger = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(stranger.getWindow().getDecorView(), R.id.edtUserLoginName, "李四");
        type(stranger.getWindow().getDecorView(), R.id.edtPassword, "888888");
        AlertDialog before = latestDialog();
        click(stranger, R.id.btnLogin);
        assertEquals("当前用户登录名未正常登录过服务器，不可进行离线登录！", awaitDialogMessage(before));
        assertNull(shadowOf(stranger).getNextStartedActivity());
    }

    @Test
    public void refusesWrongPasswordAndEmptyFields() throws Exception {
        LoginActivity login = syncedLoginScreen();
        AlertDialog synced = latestDialog();
        type(login.getWindow().getDecorView(), R.id.edtUserLoginName, USER);
        type(login.getWindow().getDecorView(), R.id.edtPassword, "wrong");
        click(login, R.id.btnLogin);
        AlertDialog refused = latestDialog();
        assertEquals("用户名或密码错误", awaitDialogMessage(synced));

        // With the name cleared, the input check refuses the login and no activity starts.
        type(login.getWindow().getDecorView(), R.id.edtUserLoginName, "");
        click(login, R.id.btnLogin);
        assertEquals("请正确输入用户名、密码！", awaitDialogMessage(refused));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
