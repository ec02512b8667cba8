/*
 * Callback that receives a single integer code through actionFinish.
 */
package com.fennovan.wuliuapp.utils.wifi;

/**
 * 发送数据后的异常处理
 * 
 */
public interface SendDataCallBackHandler {

	public void actionFinish(final int errorCode);

}
