package com.fennovan.wuliuapp.utils.wifi;

/**
 * 获取连接状态说明
 * 
 */
public interface ConnectCallBackHandler {

	/**
	 * 提示调试
	 * 
	 * @Title: connectMsg
	 * @param code
	 *            void
	 * 
	 */
	public void connectMsg(int code);
}
