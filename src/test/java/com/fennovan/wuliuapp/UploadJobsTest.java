/*
 * Checks waybill upload in two ways: from the upload button on BillManageActivity, and from
 * AppAutoRunService on its own timers, together with the service's purge of aged bills and its GPS
 * recording and upload. Bills are saved after a login and read back through BillInfoDao, whose
 * upload status is 0 before any try, 1 after success and 2 after a refusal or a failed connection.
 * Service timers are driven by advancing the main looper's clock, and the uploads themselves are
 * awaited with waitFor.
 */
package com.fennovan.wuliuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.dao.DatabaseHelper;
import com.fennovan.wuliuapp.dao.GPSInfoDao;
import com.fennovan.wuliuapp.data.BillInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** Waybill upload from 单据管理, and the background service's upload, purge and GPS tracking. */
public class UploadJobsTest extends AppTestCase {

    private BillInfoDao dao;

    private MainActivity ready() throws Exception {
        MainActivity main = readyForBills();
        dao = new BillInfoDao(main);
        return main;
    }

    private String uploadFromBillManage(MainActivity main) {
        clickGrid(main, 1);
        BillManageActivity manage = startNext(main, BillManageActivity.class);
        waitFor("the list", () -> ((android.widget.ListView) manage.findViewById(R.id.lstViewBillInfo)).getAdapter().getCount() > 1);
        android.app.AlertDialog before = latestDialog();
        click(manage, R.id.btnUploadData);
        String message = awaitDialogMessage(before);
        // The progress dialog must be closed by the time the result message shows.
        assertFalse(manage.prgDialogUpload.isShowing());
        return message;
    }

    @Test
    public void uploadsTheUnUploadedBillsWhichThenShowAsUploaded() throws Exception {
        MainActivity main = ready();
        saveBill("a", "000001", 2);
        saveBill("b", "000002", 2);
        assertEquals("上传成功2条数据！", uploadFromBillManage(main));
        BillInfo a = dao.selectBillInfo("a");
        assertEquals(1, a.getUploadStatus());
        assertFalse(a.getUploadedDataID().isEmpty());
        // Each bill gets its own non-empty ID from the server.
        assertFalse(a.getUploadedDataID().equals(dao.selectBillInfo("b").getUploadedDataID()));
        assertTrue(dao.selectUnUploadBillInfo(AppStaticInfo.getLoginedServerGuid()).isEmpty());
    }

    @Test
    public void aRefusedBillKeepsTheServersReasonAndStaysForTheNextTry() throws Exception {
        MainActivity main = ready();
        saveBill("good", "000001", 2);
        // An empty code makes the server refuse this bill, while the other bill still goes.
        saveBill("nocode", "", 2);
        assertEquals("上传成功1条数据！\n上传失败1条数据！", uploadFromBillManage(main));
        BillInfo refused = dao.selectBillInfo("nocode");
        // Status 2 keeps the server's reason, and the bill is still listed as un-uploaded, so the
        // next upload tries it again.
        assertEquals(2, refused.getUploadStatus());
        assertEquals("运单号不能为空", refused.getUploadError());
        assertEquals(1, dao.selectUnUploadBillInfo(AppStaticInfo.getLoginedServerGuid()).size());
    }

    @Test
    public void withTheServerDownEveryBillFails() throws Exception {
        MainActivity main = ready();
        saveBill("a", "000001", 2);
        saveBill("b", "000002", 2);
        server.stop();
        // With the server down no bill succeeds, and each keeps the connection error.
        assertEquals("上传成功0条数据！\n上传失败2条数据！", uploadFromBillManage(main));
        assertEquals("连接服务器失败", dao.selectBillInfo("a").getUploadError());
        assertEquals(2, dao.selectBillInfo("b").getUploadStatus());
    }

    /**
     * Backdates one bill's timestamp column to a fixed old time, so the purge counts it as aged.
     */
    private static void age(String column, String guid) {
        DatabaseHelper.getIntance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "UPDATE BillInfo SET " + column + "='2020-01-01 08:00:00' WHERE Guid=?", new Object[] { guid });
    }

    @Test
    public void theServiceUploadsAfterTheLoggedInServersIntervalAndPurgesAgedBills() throws Exception {
        LoginActivity login = syncedLoginScreen();
        // The logged-in server's interval is set to 4: nothing is uploaded after 3 minutes of
        // looper time and the bill is uploaded after 4, so the value counts minutes.
        new AppSystemConfigDao(login).writeConfigValue(serverNamed("总部").getGuid(), "AutoUploadDataTimeOut", "4");
        // The login screen starts the service before anyone logs in, and again after the login.
        ServiceController<AppAutoRunService> service = Robolectric.buildService(AppAutoRunService.class).create().startCommand(0, 1);
        // Clearing the recorded starts leaves only the one the login makes for
        // getNextStartedService.
        shadowOf(login).clearStartedServices();
        dao = new BillInfoDao(logIn(login, USER, PASSWORD));
        Intent started = shadowOf(login).getNextStartedService();
        assertEquals(AppAutoRunService.class.getName(), started.getComponent().getClassName());
        // The login's intent goes to the same service instance, as start id 2.
        service.withIntent(started).startCommand(0, 2);
        saveBill("new", "000001", 2);
        saveBill("oldUploaded", "000002", 2);
        // oldUploaded gets an upload ID and an old UploadDateTime; oldVoid gets IsValid set to 1
        // and an old UpdateDateTime. Both are purged below, while new stays.
        dao.updateBillUploadedDataID("oldUploaded", "77");
        age("UploadDateTime", "oldUploaded");
        saveBill("oldVoid", "000003", 2);
        dao.updateBillIsValid(AppStaticInfo.getLoginedServerGuid(), "oldVoid", 1);
        age("UpdateDateTime", "oldVoid");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(0, dao.selectBillInfo("new").getUploadStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("the service's upload", () -> dao.selectBillInfo("new").getUploadStatus() == 1);
        waitFor("the purge", () -> dao.selectBillInfo("oldVoid") == null);
        assertNull(dao.selectBillInfo("oldUploaded"));
    }

    @Test
    public void theServiceRecordsAndUploadsGpsPoints() throws Exception {
        ready();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider are turned on before the service starts, and idling runs
        // its startup on the main looper.
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(AppAutoRunService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(113.26);
        fix.setLatitude(23.13);
        fix.setTime(System.currentTimeMillis());
        // One fix is stored as one point, with longitude as X and latitude as Y.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        GPSInfoDao points = new GPSInfoDao(RuntimeEnvironment.getApplication());
        assertEquals(1, points.selectGPSInfoList().size());
        assertEquals(113.26, points.selectGPSInfoList().get(0).getX(), 1e-9);
        assertEquals(23.13, points.selectGPSInfoList().get(0).getY(), 1e-9);

        // Thirty minutes of looper time bring the GPS upload, after which the stored points are
        // removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        waitFor("the GPS upload", () -> points.selectGPSInfoList().isEmpty());
    }
}
