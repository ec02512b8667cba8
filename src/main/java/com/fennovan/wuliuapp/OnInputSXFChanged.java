package com.fennovan.wuliuapp;

import com.fennovan.wuliuapp.data.PayInfo;

/**
 * Callback with the pay record, its entered SXF amount and the new total of entered amounts.
 */
public interface OnInputSXFChanged
{
	void onChange(PayInfo payInfo, double inputSXF, double inputTotalSXF);
}
