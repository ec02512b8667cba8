package com.fennovan.wuliuapp;

import com.fennovan.wuliuapp.data.PayInfo;

/**
 * Callback with the pay record, its entered SXF amount and the FK recomputed from it.
 */
public interface OnInputSXFChanged
{
	void onChange(PayInfo payInfo, double sxf, double fk);
}
