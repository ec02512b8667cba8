/*
 * Sends bills to the server one at a time and records each outcome in the local bill table. The
 * Runnable form serves the bill management screen: it runs the shared static upload with that
 * screen's handler, then closes the progress dialog and posts the totals. The background service
 * calls the static form with no handler. saveUploadReply turns each raw reply into either a stored
 * server bill id or an error text.
 */
package com.fennovan.wuliuapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.BillInfoDao;
import com.fennovan.wuliuapp.data.BillInfo;
import com.fennovan.wuliuapp.utils.CallHHBHttpHelper;
import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Uploads the given bills on a worker thread and reports progress to BillManageActivity: 50000
 * with the number of bills done, then 50001 with "<uploaded>;<failed>". AppAutoRunService uploads
 * through the same uploadBillInfo.
 */
public class UploadBillInfoRunnable implements Runnable {

	/** infType under which clientCTRL.asp takes a bill. */
	public static final String UPLOAD_BILLINFO_INFTYPE = "billinfo";

	private BillManageActivity activity;
	private List<BillInfo> billInfoList;
	private String url;

	public UploadBillInfoRunnable(BillManageActivity activity, List<BillInfo> billInfoList, String url) {
		this.activity = activity;
		this.billInfoList = billInfoList;
		this.url = url;
	}

	@Override
	public void run() {
		// Progress messages go out during the loop; the totals message is sent only after the
		// dialog is cancelled.
		int[] result = uploadBillInfo(activity, billInfoList, url, activity.billManageActivityHandler);
		activity.prgDialogUpload.cancel();
		Message msg = new Message();
		msg.what = 50001;
		// The totals travel as text, so 8 uploaded and 2 failed give "8;2".
		msg.obj = result[0] + ";" + result[1];
		activity.billManageActivityHandler.sendMessage(msg);
	}

	/**
	 * Sends each bill to url as the logged-in user. A reply with code "0" stores the server's
	 * BillID; any other reply stores its reason as an upload error (status 2). With a handler,
	 * 50000 carries the number of bills done after each one. Returns {uploaded, failed}.
	 */
	public static int[] uploadBillInfo(Context context, List<BillInfo> billInfoList, String url, Handler progressHandler) {
		BillInfoDao billDao = new BillInfoDao(context);
		// The PC number is read once for the whole batch and passed to every bill's toJson.
		String pcNo = new AppSystemConfigDao(context).getPCNo(AppStaticInfo.getLoginedServerGuid());
		int uploaded = 0;
		int failed = 0;
		for (BillInfo bill : billInfoList) {
			String error;
			String json = bill.toJson(pcNo);
			// A bill that yields no JSON counts as failed, and no network call is made for it.
			if (WellaNexStringUtils.isNullOrEmpty(json)) {
				error = "生成上传数据失败";
			} else {
				String reply = CallHHBHttpHelper.uploadData(url, AppStaticInfo.getUserLoginName(),
						AppStaticInfo.getUserPassword(), UPLOAD_BILLINFO_INFTYPE, json);
				error = saveUploadReply(billDao, bill, reply);
			}
			if (error == null) {
				uploaded++;
			} else {
				failed++;
				billDao.updateBillUploadErrorStatus(bill.getGuid(), 2, error);
			}
			if (progressHandler != null) {
				Message msg = new Message();
				msg.what = 50000;
				// Counts bills done, not bills uploaded: after the third bill the value is 3
				// whatever the outcomes.
				msg.obj = uploaded + failed;
				progressHandler.sendMessage(msg);
			}
		}
		return new int[] { uploaded, failed };
	}

	/** Stores the server's bill id from a reply with code "0"; otherwise returns the reason. */
	private static String saveUploadReply(BillInfoDao billDao, BillInfo bill, String reply) {
		// The transport's failure marker is checked before the empty test, so a lost connection
		// and an empty reply get different texts.
		if (WellaNexStringUtils.equals(reply, CallHHBHttpHelper.CALL_HTTP_ERROR_RESULT)) {
			return "连接服务器失败";
		}
		if (WellaNexStringUtils.isNullOrEmpty(reply)) {
			return "服务器未返回数据";
		}
		try {
			JSONObject obj = new JSONObject(reply);
			if (!WellaNexStringUtils.equals("0", obj.getString("code"))) {
				return obj.optString("err", reply.trim());
			}
			// data holds a JSON array inside a string; the server id is the BillID of its first
			// element, and an empty array throws into the catch below.
			JSONArray data = new JSONArray(obj.getString("data"));
			billDao.updateBillUploadedDataID(bill.getGuid(), data.getJSONObject(0).getString("BillID"));
			return null;
		} catch (Exception ex) {
			WellaNexFileLoger.log("UploadBillInfoRunnable.saveUploadReply", ex);
			// reply is non-empty here, so a reply that is not the expected JSON becomes the error
			// text as it came.
			return reply.trim();
		}
	}
}
