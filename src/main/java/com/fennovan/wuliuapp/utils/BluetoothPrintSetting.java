/*
 * Mutable holder of integer settings for Bluetooth printing: darkness, text layout (font size,
 * alignment, separate width and height scale counts, style, line height, right margin), barcode
 * layout, and QR code size and error correction. Each value sits in its own private field behind a
 * getter and setter pair, with no state shared between them and no call order required. Every
 * field is an int that starts at 0, and setters store any value without range checks, so the
 * reader of this object decides how each number maps to printer behaviour.
 */
package com.fennovan.wuliuapp.utils;

public class BluetoothPrintSetting
{
	private int Darkness;
	private int FontSize; // 字体大小
	private int TextAlign; // 字体对齐
	private int ScaleTimesWidth; // 字体缩放次数
	private int ScaleTimesHeight; // 字体缩放次数
	private int FontStyle; // 字体样式
	private int LineHeight; // 行高
	private int RightSpace; // 右边空白
	/**
	 * Barcode and QR code kinds are kept as raw int codes; the class defines no constants or
	 * checks for them, so any int is accepted.
	 */
	private int Barcodetype;
	private int StartOrgx;
	private int BarcodeWidth;
	private int BarcodeHeight;
	private int BarcodeFontType;
	private int BarcodeFontPosition;
	private int Qrcodetype;
	private int QrcodeWidth;
	private int ErrorCorrectionLevel;

	public int getDarkness()
	{
		return Darkness;
	}

	public void setDarkness(int darkness)
	{
		Darkness = darkness;
	}

	public int getFontSize()
	{
		return FontSize;
	}

	/**
	 * The parameter shadows the field, which is why the assignment needs this.
	 */
	public void setFontSize(int FontSize)
	{
		this.FontSize = FontSize;
	}

	public int getTextAlign()
	{
		return TextAlign;
	}

	public void setTextAlign(int textAlign)
	{
		this.TextAlign = textAlign;
	}

	public int getScaleTimesWidth()
	{
		return ScaleTimesWidth;
	}

	public void setScaleTimesWidth(int scaleTimesWidth)
	{
		this.ScaleTimesWidth = scaleTimesWidth;
	}

	public int getScaleTimesHeight()
	{
		return ScaleTimesHeight;
	}

	public void setScaleTimesHeight(int scaleTimesHeight)
	{
		this.ScaleTimesHeight = scaleTimesHeight;
	}

	public int getFontStyle()
	{
		return FontStyle;
	}

	public void setFontStyle(int fontStyle)
	{
		this.FontStyle = fontStyle;
	}

	public int getLineHeight()
	{
		return LineHeight;
	}

	public void setLineHeight(int lineHeight)
	{
		this.LineHeight = lineHeight;
	}

	public int getRightSpace()
	{
		return RightSpace;
	}

	public void setRightSpace(int rightSpace)
	{
		this.RightSpace = rightSpace;
	}

	public int getBarcodetype()
	{
		return Barcodetype;
	}

	public void setBarcodetype(int barcodetype)
	{
		this.Barcodetype = barcodetype;
	}

	public int getStartOrgx()
	{
		return StartOrgx;
	}

	public void setStartOrgx(int startOrgx)
	{
		StartOrgx = startOrgx;
	}

	public int getBarcodeWidth()
	{
		return BarcodeWidth;
	}

	public void setBarcodeWidth(int barcodeWidth)
	{
		this.BarcodeWidth = barcodeWidth;
	}

	public int getBarcodeHeight()
	{
		return BarcodeHeight;
	}

	public void setBarcodeHeight(int barcodeHeight)
	{
		this.BarcodeHeight = barcodeHeight;
	}

	public int getBarcodeFontType()
	{
		return BarcodeFontType;
	}

	public void setBarcodeFontType(int barcodeFontType)
	{
		this.BarcodeFontType = barcodeFontType;
	}

	public int getBarcodeFontPosition()
	{
		return BarcodeFontPosition;
	}

	public void setBarcodeFontPosition(int barcodeFontPosition)
	{
		this.BarcodeFontPosition = barcodeFontPosition;
	}

	public int getQrcodetype()
	{
		return Qrcodetype;
	}

	public void setQrcodetype(int qrcodetype)
	{
		this.Qrcodetype = qrcodetype;
	}

	public int getQrcodeWidth()
	{
		return QrcodeWidth;
	}

	public void setQrcodeWidth(int qrcodeWidth)
	{
		this.QrcodeWidth = qrcodeWidth;
	}

	public int getErrorCorrectionLevel()
	{
		return ErrorCorrectionLevel;
	}

	public void setErrorCorrectionLevel(int errorCorrectionLevel)
	{
		ErrorCorrectionLevel = errorCorrectionLevel;
	}
}
