package com.fennovan.wuliuapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the same layout ServerInfoManageDialog uses, but attaches no listeners.
 */
public class ServerInfoManageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_server_info_manage);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.server_info_manage, menu);
		// True so the inflated menu is shown.
		return true;
	}

}
