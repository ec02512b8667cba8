package com.fennovan.wuliuapp.utils.wifi;

/**
 * 获取打印数据时候的异常处理
 * 
 */
public interface GetDataCallBackHandler {

	/**
	 * 异常提示
	 * 
	 * @Title: error
	 * @param code
	 *            void
	 * 
	 */
	public void error(int code);

}
