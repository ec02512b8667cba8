/*
 * Shows a splash screen, then opens LoginActivity either after a three-second delay or as soon as
 * the user lifts a finger on the screen. Both paths post message 0 to a static Handler that holds
 * the activity only weakly. The handler starts the login screen, finishes the splash, and drops
 * any other pending message 0 so the login screen is not started twice.
 */
package com.fennovan.wuliuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

	private static int SPLASH_TIMEOUT = 3000; // 3 seconds
	
	private SplashHandler splashHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.splash);
		setContentView(R.layout.activity_splash);
		
		splashHandler = new SplashHandler(this);
		
		// If the user never touches the screen, this delayed message is the one that opens the
		// login screen.
		splashHandler.sendEmptyMessageDelayed(0, SPLASH_TIMEOUT);
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		return true;
	}
	
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
	    
	   if(event.getAction() == MotionEvent.ACTION_UP){  
		   splashHandler.sendEmptyMessage(0);
		   
		   //关闭当前界面
		   SplashActivity.this.finish(); 
	   }  
	  
	    return super.onTouchEvent(event);  
	} 
	
	private static class SplashHandler extends Handler {
		
		/**
		 * Weak so that a pending delayed message cannot keep a finished activity in memory; if the
		 * activity has been collected, the message is ignored.
		 */
		private WeakReference<SplashActivity> splashActivity;
		
		public SplashHandler(SplashActivity activity)
		{
			splashActivity = new WeakReference<>(activity);
		}
		
	     @Override
	     public void handleMessage(Message msg) {
	    	 
	    	 SplashActivity activity = splashActivity.get();
	         if (activity != null) {
	             Intent intent = new Intent(Intent.ACTION_MAIN);
	             intent.setClass(activity.getApplication(), LoginActivity.class); //登录界面
	             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	             activity.startActivity(intent);
	             activity.finish();
	           
	             this.removeMessages(0); //删除待处理的消息
	         }
	     } 
	 }
	
	  
}
