package com.fennovan.wuliuapp;

import com.fennovan.wuliuapp.data.BillInfo;

import java.util.List;

/**
 * Uploads the given bills on a worker thread and reports progress to BillManageActivity.
 */
public class UploadBillInfoRunnable implements Runnable {
	// Shape only: filled by the upload issue.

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
	}

}
