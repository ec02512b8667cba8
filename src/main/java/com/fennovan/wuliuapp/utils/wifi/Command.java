package com.fennovan.wuliuapp.utils.wifi;

/**
 * The arrays here are shared and can be returned as-is by ByteArrayUtils.twoToOne, so no caller
 * may write into them.
 */
public class Command {

	/**
	 * 换行
	 */
	public static final byte[] a12 = { 0x0D, 0x0A };

	/**
	 * 打开中文模式
	 */
	public static final byte[] chineseModeOn = { 0x1C, 0x26 };

	/**
	 * 关闭中文模式
	 */
	public static final byte[] chineseModeOff = { 0x1C, 0x2E };

	/**
	 * 初始化打印机
	 */
	public static final byte[] a17 = { 0x1B, 0x40 };

	/**
	 * 初始化打印机（ESC @），与 a17 是同一个数组
	 */
	public static final byte[] initPrinter = a17;

	/**
	 * 字体 --- 斜体打开
	 */
	public static final byte[] a18 = { 0x1B, 0x34 };

	/**
	 * 字体 --- 斜体关闭
	 */
	public static final byte[] a19 = { 0x1B, 0x35 };

	/**
	 * 字体 --- 粗体打开
	 */
	public static final byte[] a20 = { 0x1B, 0x45 };

	/**
	 * 字体 --- 粗体关闭
	 */
	public static final byte[] a21 = { 0x1B, 0x46 };

	/**
	 * 字体 --- 加粗打开
	 */
	public static final byte[] a22 = { 0x1B, 0x47 };

	/**
	 * 字体 --- 加粗关闭
	 */
	public static final byte[] a23 = { 0x1B, 0x48 };

	/**
	 * These three differ only in their last byte.
	 */
	public static final byte[] a24 = { 0x1B, 0x28, 0x2D, 0x03, 0x00, 0x01, 0x01, 0x01 };
	public static final byte[] a25 = { 0x1B, 0x28, 0x2D, 0x03, 0x00, 0x01, 0x01, 0x05 };
	public static final byte[] a26 = { 0x1B, 0x28, 0x2D, 0x03, 0x00, 0x01, 0x01, 0x00 };

	public static final byte[] a27 = { 0x1B, 0x57, 0x01 };
	public static final byte[] a28 = { 0x1B, 0x57, 0x00 };

	public static final byte[] a29 = { 0x1C, 0x57, 0x01 };
	public static final byte[] a30 = { 0x1C, 0x57, 0x00 };

	/**
	 * a31 and a32 hold the same bytes as chineseDoubleHeight and chineseNormalSize.
	 */
	public static final byte[] a31 = { 0x1C, 0x21, 0x08 };
	public static final byte[] a32 = { 0x1C, 0x21, 0x00 };

	public static final byte[] a33 = { 0x0C };

	public static final byte[] a35 = { 0x1C, 0x76, 0x01 };
	public static final byte[] a36 = { 0x1C, 0x76, 0x00 };

	// 中文字体：倍宽、倍高、倍宽倍高、恢复
	public static final byte[] chineseDoubleWidth = { 0x1C, 0x21, 0x04 };
	/**
	 * chineseDoubleWidthHeight's last byte combines the other two: 0x04 | 0x08 = 0x0C.
	 */
	public static final byte[] chineseDoubleHeight = { 0x1C, 0x21, 0x08 };
	public static final byte[] chineseDoubleWidthHeight = { 0x1C, 0x21, 0x0C };
	public static final byte[] chineseNormalSize = { 0x1C, 0x21, 0x00 };

	// 西文字体：倍宽、倍高、倍宽倍高、恢复
	public static final byte[] westernDoubleWidth = { 0x1B, 0x21, 0x20 };
	/**
	 * westernDoubleWidthHeight's last byte combines the other two: 0x20 | 0x10 = 0x30.
	 */
	public static final byte[] westernDoubleHeight = { 0x1B, 0x21, 0x10 };
	public static final byte[] westernDoubleWidthHeight = { 0x1B, 0x21, 0x30 };
	public static final byte[] westernNormalSize = { 0x1B, 0x21, 0x00 };
}
