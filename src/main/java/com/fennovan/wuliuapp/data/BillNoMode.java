/*
 * Pairs a bill-number mode code with its display name; both are fixed by the constructor, as there
 * are no setters.
 */
package com.fennovan.wuliuapp.data;

/**
 * 单据编号生成模式：1-循环累积，2-按天累积。不存表，只作为下拉框选项。
 */
public class BillNoMode
{
	private int ModeNo;//模式编号
	private String ModeName;//模式名称

	public BillNoMode(int modeNo, String modeName)
	{
		this.ModeNo = modeNo;
		this.ModeName = modeName;
	}

	public int getModeNo() {
		return ModeNo;
	}

	public String getModeName() {
		return ModeName;
	}

	@Override
	public String toString()
	{
		// Spinner text is the mode name.
		return ModeName;
	}

}
