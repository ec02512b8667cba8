/*
 * Prints waybills and labels on a Bluetooth printer through the zpSDK_2 library, drawing each page
 * from an XML template. printBillForm and printBiaoQian take a template saved in
 * SharedPreferences, or a built-in default, and hand it to print. print opens the printer, reads
 * page settings from the PrintTemplate root, and then, for each copy, walks the XML again and
 * sends Text, Line, Rect, Barcode and Barcode2 elements to drawing helpers. Text and barcode
 * values first pass through parsePrintTextValue, which replaces ###Name### placeholders with bill,
 * branch and stock data. Printer calls must run in order: open, then create, draw, print and free
 * for each page, then close.
 */
package com.fennovan.wuliuapp.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexMoneyConvertUtils;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.NetInfoDao;
import com.fennovan.wuliuapp.dao.StockInfoDao;
import com.fennovan.wuliuapp.data.BillInfo;
import com.fennovan.wuliuapp.data.NetInfo;

import java.io.StringReader;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

import zpSDK.zpSDK.zpSDK_2;

public class BluetoothPrintUtils {
	private static boolean IsConnectedBT = false;	///蓝牙连接

	/** 打印模板存储SharedPreferences名称 */
	public static final String PRINTTEMPLATE_FILE = "com.wellanex.framework.bluetoothprint.template";
	
	/** 标签存储SharedPreferences名称 */
	public static final String PRINTBIAOQIAN_FILE = "com.wellanex.framework.bluetoothprint.biaoqian";
	
	/** 同步SharedPreferences */
	private static final Object lock_preferences = new Object();
	
	/**
	 * Turns the MAC address into a device and opens a zpSDK_2 connection. Returns "" on success,
	 * otherwise a message. Callers treat any non-empty result as failure and must not draw. On
	 * success the connection stays open until zp_close.
	 */
	private String OpenPrinter(Context context,String BDAddress)
	{
		boolean r;
		String err = "";
		
		// A null or empty address is rejected before the Bluetooth adapter is touched.
		if (BDAddress == null || "".equals(BDAddress))
		{
			err = "没有选择打印机";
			return err;
		}
		// getDefaultAdapter returns null on hardware without Bluetooth.
		BluetoothAdapter m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (m_bluetoothAdapter == null)
		{
			///蓝牙设备不可用
			err = "读取蓝牙设备错误";
			return err;
		}
		BluetoothDevice m_btDevice = m_bluetoothAdapter.getRemoteDevice(BDAddress);
		if (m_btDevice == null)
		{
			///读取蓝牙设备错误
			err = "读取蓝牙设备错误";
			return err;
		}
		///打开打印机
		r = zpSDK_2.zp_open(m_bluetoothAdapter, m_btDevice);
		// On failure the SDK's own ErrorMessage text is returned unchanged.
		if (!r)
		{
			err = zpSDK_2.ErrorMessage;
			return err;
		}
		return "";
	}
	
	/**
	 * 打印运单
	 * @param c
	 * 		上下文
	 * @param macAddress
	 * 		打印机mac地址
	 * @param billInfo
	 * 		运单信息
	 * @param index
	 * 		运单联次
	 * @return
	 * 		如果有错误，返回错误消息，没有错误返回空字符串
	 */
	public String printBillForm(Context c,String macAddress,BillInfo billInfo,int index){
		// An empty stored template, from never saving one or from a failed read, falls back to the
		// built-in waybill template. index is the number of copies to print, numbered 1 to index.
		String template = readPrintTemplate(c);
		if(WellaNexStringUtils.isNullOrEmpty(template))
			template = this.getDefaultBillFormTemplate();
		return this.print(c, template, macAddress, billInfo, index);
	}
	
	/**
	 * Shared by waybill and label printing. Returns "" on success or an error message, and both
	 * return paths after the printer opens call zp_close.
	 */
	private String print(Context c,String template,String macAddress,BillInfo billInfo,int index){
		if(WellaNexStringUtils.isNullOrEmpty(template))
			return "打印模板为空";
		String errMsg = OpenPrinter(c,macAddress);
		if(!WellaNexStringUtils.isNullOrEmpty(errMsg))
			return errMsg;
		AppSystemConfigDao appSystemConfigDao = new AppSystemConfigDao(c);
		// PrintSleepTime is read in seconds and turned into milliseconds, so the default 2 gives a
		// 2000 ms pause after each copy. The template's sleepTime attribute does not drive this
		// pause.
		int sleepTime = appSystemConfigDao.readIntConfigValue("", "PrintSleepTime", 2);
		sleepTime = sleepTime * 1000;
		PrintTemplateConfig templateConfig = parsePrintTemplateConfig(template);
		int lineWidth = templateConfig.getWidth();
		int lineHeight = templateConfig.getHeight();
		// Copies run from i = 1 to index. When index is 0 or less, no page is drawn, but the
		// printer is still opened and closed.
		for(int i=1;i<=index;i++){
			 //创建打印页面
			if(!zpSDK_2.zp_page_create(lineWidth, lineHeight)) {
				zpSDK_2.zp_close();
				return "创建打印页面失败";
			}
			//画字符
			boolean isRotate = templateConfig.getIsRotate();
			int markLabel = templateConfig.getMarkLabel();
			// A new parser for each copy reads the template from the start again, so placeholders
			// such as ###Index### and ###PrintBillFormType### take copy number i.
			XmlPullParser pullParser= Xml.newPullParser();		
		    try {  
		    	pullParser.setInput(new StringReader(template));  
		        int event = pullParser.getEventType();
		        //循环分析
		        while (event != XmlPullParser.END_DOCUMENT) {
		        	///循环分析文档元素
		            switch (event) {
			            case XmlPullParser.START_DOCUMENT:
			                break;
			            case XmlPullParser.START_TAG:
			            	///开始元素事件
			                if("Text".equals(pullParser.getName())){///文本
			                	parseAndPrintText(templateConfig,pullParser,c,billInfo,i);
			                }else if("Line".equals(pullParser.getName())){///线
			                	parseAndPrintLine(pullParser);
			                }else if("Barcode".equals(pullParser.getName())){///条码
			                	parseAndPrintBarcode(templateConfig,pullParser,c,billInfo,i);
			                }else if("PrintTemplate".equals(pullParser.getName())){
			                	///根元素只包含页面设置，不需要打印
			                }else if("Rect".equals(pullParser.getName())){///矩形
			                	parseAndPrintRect(pullParser);
			                } else if("Barcode2".equals(pullParser.getName())){///二维条码
			                	parseAndPrintBarcode2D(templateConfig,pullParser,c,billInfo,i);
							}
			                break;
			            case XmlPullParser.END_TAG:
			            	break;
			        	default:
			        		break;
		            }
		            event = pullParser.next();
		        }
		    } catch (Exception e) {  
		        e.printStackTrace();  
		    }
			
			// The page is printed, then optionally fed to the mark label, then freed before the
			// next copy creates a new page.
			zpSDK_2.zp_page_print(isRotate); //启动打印
			if(templateConfig.getIsGotoMarkLabel()){
				zpSDK_2.zp_goto_mark_label(markLabel);
			}
			zpSDK_2.zp_page_free();
			try {
				// The pause follows every copy, including the last, so the close call waits for it
				// as well.
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
		}
		
		//2结束打印
		zpSDK_2.zp_close();
		return "";
	}
	
	/**
	 * Page settings taken from the PrintTemplate root. parsePrintTemplateConfig calls every
	 * setter, so these field initializers are always overwritten before print reads them.
	 * sleepTime is stored here, but print pauses according to the app config.
	 */
	private class PrintTemplateConfig{
		private boolean isRotate = false;
		private int width = 85;
		private int height = 73;
		private int markLabel = 150;
		private boolean isGotoMarkLabel = false;
		private int sleepTime = 5000;
		private String printBillType = "客户联;存根联;财务联";
		/**
		 * 判断是否需要旋转打印文档
		 * @return
		 */
		public boolean getIsRotate() {
			return isRotate;
		}
		/**
		 * 设置是否需要旋转打印文档
		 * @param isRotate
		 * 		是否需要旋转打印文档
		 */
		public void setRotate(boolean isRotate) {
			this.isRotate = isRotate;
		}
		/**
		 * 获取打印文档的宽度
		 * @return
		 */
		public int getWidth() {
			return width;
		}
		/**
		 * 设置打印文档的宽度
		 * @param width
		 * 		打印文档的宽度
		 */
		public void setWidth(int width) {
			this.width = width;
		}
		/**
		 * 获取打印文档的高度
		 * @return
		 */
		public int getHeight() {
			return height;
		}
		/**
		 * 设置打印文档的高度
		 * @param height
		 * 		打印文档的高度
		 */
		public void setHeight(int height) {
			this.height = height;
		}
		
		/**
		 * 获取标签位置
		 * @return
		 */
		public int getMarkLabel() {
			return markLabel;
		}
		/**
		 * 设置标签位置
		 * @param markLabel
		 * 		标签位置
		 */
		public void setMarkLabel(int markLabel) {
			this.markLabel = markLabel;
		}
		/**
		 * 判断是否需要定位标签
		 * @return
		 */
		public boolean getIsGotoMarkLabel() {
			return isGotoMarkLabel;
		}
		/**
		 * 设置是否需要定位标签
		 * @param isGotoMarkLabel
		 * 		是否需要定位标签
		 */
		public void setGotoMarkLabel(boolean isGotoMarkLabel) {
			this.isGotoMarkLabel = isGotoMarkLabel;
		}
		
		/**
		 * 获取打印结束后的sleep时长
		 * @return
		 */
		public int getSleepTime() {
			return sleepTime;
		}
		/**
		 * 设置打印结束后的sleep时长
		 * @param sleepTime
		 * 		打印结束后的sleep时长
		 */
		public void setSleepTime(int sleepTime) {
			this.sleepTime = sleepTime;
		}
		
		/**
		 * 打印联次
		 * @return
		 */
		public String getPrintBillType() {
			return printBillType;
		}
		
		/**
		 * 设置打印联次
		 * @param printBillType
		 * 		打印联次
		 */
		public void setPrintBillType(String printBillType) {
			this.printBillType = printBillType;
		}
	}
	
	/**
	 * Walks the whole template but reads attributes only from PrintTemplate elements, and a later
	 * PrintTemplate overwrites earlier values. A missing attribute keeps the local default, while
	 * an unparseable one takes the fallback: width is 83 when missing and 82 when bad, and
	 * markLabel is 150 when missing and 0 when bad. isRotate and isGotoMarkLabel are true only for
	 * exactly lowercase "true". On a parse exception, the values read so far are kept.
	 */
	private PrintTemplateConfig parsePrintTemplateConfig(String template){
		int width = 83;
		int height = 72;
		int markLabel = 150;
		boolean isRotate = false;
		boolean isGotoMarkLabel = false;
		int sleepTime = 5000;
		// An empty printBillType makes parsePrintTextValue fall back to alternating 客户联 and 存根联.
		String printBillType = "";
		PrintTemplateConfig config = new PrintTemplateConfig();
		XmlPullParser pullParser= Xml.newPullParser();		
	    try {  
	    	pullParser.setInput(new StringReader(template));  
	        int event = pullParser.getEventType();
	        //循环分析
	        while (event != XmlPullParser.END_DOCUMENT) {
	        	///循环分析文档元素
	            switch (event) {
		            case XmlPullParser.START_DOCUMENT:
		                break;
		            case XmlPullParser.START_TAG:
		            	///开始元素事件
		                if("PrintTemplate".equals(pullParser.getName())){
		                	//1保存纸张宽度、高度
			                for (int i = 0; i < pullParser.getAttributeCount(); i++) {
			                	String attrName = pullParser.getAttributeName(i);
			                	String attrValue = pullParser.getAttributeValue(i);
			                	if("pageWidth".equals(attrName)){
			                		width = WellaNexStringUtils.tryParseInteger(attrValue, 82);
			                	}else if("pageHeight".equals(attrName)){
			                		height = WellaNexStringUtils.tryParseInteger(attrValue, 73);
			                	}
			                	if("isRotate".equals(attrName)){
			                		isRotate = "true".equals(attrValue);
			                	}else if("markLabel".equals(attrName)){
			                		markLabel = WellaNexStringUtils.tryParseInteger(attrValue, 0);
			                	}else if("isGotoMarkLabel".equals(attrName)){
			                		isGotoMarkLabel = "true".equals(attrValue);
			                	}else if("sleepTime".equals(attrName)){
			                		sleepTime = WellaNexStringUtils.tryParseInteger(attrValue, 5000);
			                	}else if("printBillType".equals(attrName)){
			                		printBillType = attrValue;
			                	}
			                }
		                }
		                break;
		            case XmlPullParser.END_TAG:
		            	break;
		        	default:
		        		break;
	            }
	            event = pullParser.next();
	        }
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }
	    config.setWidth(width);
	    config.setHeight(height);
	    config.setGotoMarkLabel(isGotoMarkLabel);
	    config.setMarkLabel(markLabel);
	    config.setRotate(isRotate);
	    config.setSleepTime(sleepTime);
	    config.setPrintBillType(printBillType);
		return config;
	}

	/**
	 * 打印标签
	 */
	public String printBiaoQian(Context c,String macAddress,BillInfo billInfo,int index) {
		// Same flow as printBillForm, but it uses the label template store and the built-in label
		// default.
		String template = readPrintBiaoQian(c);
		if(WellaNexStringUtils.isNullOrEmpty(template))
			template = this.getDefaultBiaoQian();
		return this.print(c, template, macAddress, billInfo, index);
	}
	
	/**
	 * Reads the attributes of the current Text start tag without moving the parser, so print's
	 * loop stays in step. Unknown attributes are ignored. Unparseable x, y and fontHeight become 1
	 * and angle becomes 0. bold, italic and underline accept "true" in any case.
	 */
	private void parseAndPrintText(PrintTemplateConfig config,XmlPullParser pullParser,Context c,BillInfo billInfo,int index){
		double x = 1;
		double y = 1;
		String value = "";
		String fontName = "";
		double fontHeight = 1;
		int angle = 0;
		boolean bold = false;
		boolean italic = false;
		boolean underline = false;
		for (int i = 0; i < pullParser.getAttributeCount(); i++) {
        	String attrName = pullParser.getAttributeName(i);
        	String attrValue = pullParser.getAttributeValue(i);
        	if("x".equals(attrName)){
        		x = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("y".equals(attrName)){
        		y = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("fontName".equals(attrName)){
        		fontName = attrValue;
        	}else if("fontHeight".equals(attrName)){
        		fontHeight = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("angle".equals(attrName)){
        		angle = WellaNexStringUtils.tryParseInteger(attrValue, 0);
        	}else if("bold".equals(attrName)){
        		bold = "true".equalsIgnoreCase(attrValue);
        	}else if("italic".equals(attrName)){
        		italic = "true".equalsIgnoreCase(attrValue);
        	}else if("underline".equals(attrName)){
        		underline = "true".equalsIgnoreCase(attrValue);
        	}else if("value".equals(attrName)){
        		value = attrValue;
        	}
        }
		// Placeholders are filled per copy before drawing, for example "托运货号：###BillNo###" becomes
		// the prefix plus the full bill number.
		value = parsePrintTextValue(config,value, c, billInfo, index);
		zpSDK_2.zp_draw_text_ex(x,y,value,fontName,fontHeight,angle,bold,italic,underline);
	}
	
	/**
	 * Coordinates default to 1. lineWidth is 1 when the attribute is missing and 0 when it cannot
	 * be parsed.
	 */
	private void parseAndPrintLine(XmlPullParser pullParser){
		double x0 = 1;
		double y0 = 1;
		double x1 = 1;
		double y1 = 1;
		int lineWidth = 1;
		for (int i = 0; i < pullParser.getAttributeCount(); i++) {
        	String attrName = pullParser.getAttributeName(i);
        	String attrValue = pullParser.getAttributeValue(i);
        	if("x0".equals(attrName)){
        		x0 = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("y0".equals(attrName)){
        		y0 = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("x1".equals(attrName)){
        		x1 = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("y1".equals(attrName)){
        		y1 = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("lineWidth".equals(attrName)){
        		lineWidth = WellaNexStringUtils.tryParseInteger(attrValue, 0);
        	}
        }
		zpSDK_2.zp_draw_line(x0,y0,x1,y1,lineWidth);
	}
	
	/**
	 * Takes the same attribute set as Line. The points x0,y0 and x1,y1 are passed as the
	 * rectangle's two corners.
	 */
	private void parseAndPrintRect(XmlPullParser pullParser){
		double x0 = 1;
		double y0 = 1;
		double x1 = 1;
		double y1 = 1;
		int lineWidth = 1;
		for (int i = 0; i < pullParser.getAttributeCount(); i++) {
        	String attrName = pullParser.getAttributeName(i);
        	String attrValue = pullParser.getAttributeValue(i);
        	if("x0".equals(attrName)){
        		x0 = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("y0".equals(attrName)){
        		y0 = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("x1".equals(attrName)){
        		x1 = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("y1".equals(attrName)){
        		y1 = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("lineWidth".equals(attrName)){
        		lineWidth = WellaNexStringUtils.tryParseInteger(attrValue, 0);
        	}
        }
		zpSDK_2.zp_draw_rect(x0,y0,x1,y1,lineWidth);
	}
	
	/**
	 * barcodeType is matched against the zpSDK_2 enum names. A missing or unknown name keeps
	 * CODE128. The value gets the same placeholder filling as text.
	 */
	private void parseAndPrintBarcode(PrintTemplateConfig config,XmlPullParser pullParser,Context c,BillInfo billInfo,int index){
		double x = 1;
		double y = 1;
		String barcodeType = "BARCODE_CODE128";
		int height = 8;
		int lineWidth = 2;
		int rotate = 0;
		String barcodeValue = "";
		for (int i = 0; i < pullParser.getAttributeCount(); i++) {
        	String attrName = pullParser.getAttributeName(i);
        	String attrValue = pullParser.getAttributeValue(i);
        	if("x".equals(attrName)){
        		x = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("y".equals(attrName)){
        		y = WellaNexStringUtils.tryParseDouble(attrValue, 1);
        	}else if("barcodeType".equals(attrName)){
        		barcodeType = attrValue;
        	}else if("height".equals(attrName)){
        		height = WellaNexStringUtils.tryParseInteger(attrValue, 8);
        	}else if("lineWidth".equals(attrName)){
        		lineWidth = WellaNexStringUtils.tryParseInteger(attrValue, 2);
        	}else if("rotate".equals(attrName)){
        		rotate = WellaNexStringUtils.tryParseInteger(attrValue, 0);
        	}else if("barcodeValue".equals(attrName)){
        		barcodeValue = attrValue;
        	}
        }
		zpSDK_2.BARCODE_TYPE type = zpSDK_2.BARCODE_TYPE.BARCODE_CODE128;
		if("BARCODE_CODE128".equals(barcodeType)){
			type = zpSDK_2.BARCODE_TYPE.BARCODE_CODE128;
		}else if("BARCODE_CODE39".equals(barcodeType)){
			type = zpSDK_2.BARCODE_TYPE.BARCODE_CODE39;
		}else if("BARCODE_CODE93".equals(barcodeType)){
			type = zpSDK_2.BARCODE_TYPE.BARCODE_CODE93;
		}else if("BARCODE_CODABAR".equals(barcodeType)){
			type = zpSDK_2.BARCODE_TYPE.BARCODE_CODABAR;
		}else if("BARCODE_EAN8".equals(barcodeType)){
			type = zpSDK_2.BARCODE_TYPE.BARCODE_EAN8;
		}else if("BARCODE_EAN13".equals(barcodeType)){
			type = zpSDK_2.BARCODE_TYPE.BARCODE_EAN13;
		}else if("BARCODE_UPC".equals(barcodeType)){
			type = zpSDK_2.BARCODE_TYPE.BARCODE_UPC;
		}
		barcodeValue = parsePrintTextValue(config,barcodeValue, c, billInfo, index);
		zpSDK_2.zp_draw_barcode(x, y, barcodeValue, type, height, lineWidth, rotate);
	}

	/**
	 * 二维码打印
	 */
	private void parseAndPrintBarcode2D(PrintTemplateConfig config,XmlPullParser pullParser,Context context,BillInfo billInfo,int index){
		try {
			double x = 1;
			double y = 1;
			String barcodeType = "BARCODE2D_DATAMATRIX";
			int colsize = 8;
            int size = 3;
			int rotate = 0;
			int bank = 3;
			String barcodeValue = "";

			for (int i = 0; i < pullParser.getAttributeCount(); i++) {
				String attrName = pullParser.getAttributeName(i);
				String attrValue = pullParser.getAttributeValue(i);
				if ("x".equals(attrName)) {
					x = WellaNexStringUtils.tryParseDouble(attrValue, 1);
				} else if ("y".equals(attrName)) {
					y = WellaNexStringUtils.tryParseDouble(attrValue, 1);
				} else if ("barcodeType".equals(attrName)) {
					barcodeType = attrValue;
				} else if ("colsize".equals(attrName)) {
					// colsize stays 8 when the attribute is missing but becomes 3 when it is
					// present and unparseable. size works the same way, 3 when missing and 5 when
					// unparseable.
					colsize = WellaNexStringUtils.tryParseInteger(attrValue, 3);
				} else if ("size".equals(attrName)) {
					size = WellaNexStringUtils.tryParseInteger(attrValue, 5);
                } else if ("rotate".equals(attrName)) {
					rotate = WellaNexStringUtils.tryParseInteger(attrValue, 0);
				} else if ("barcodeValue".equals(attrName)) {
					barcodeValue = attrValue;
				} else if ("bank".equals(attrName)) {
					bank = WellaNexStringUtils.tryParseInteger(attrValue, 3);
				}
			}
			// A missing or unknown barcodeType keeps DATAMATRIX.
			zpSDK_2.BARCODE2D_TYPE type = zpSDK_2.BARCODE2D_TYPE.BARCODE2D_DATAMATRIX;
			if("BARCODE2D_DATAMATRIX".equals(barcodeType)){
				type = zpSDK_2.BARCODE2D_TYPE.BARCODE2D_DATAMATRIX;
			}else if("BARCODE2D_QRCODE".equals(barcodeType)){
				type = zpSDK_2.BARCODE2D_TYPE.BARCODE2D_QRCODE;
			}else if("BARCODE2D_PDF417".equals(barcodeType)){
				type = zpSDK_2.BARCODE2D_TYPE.BARCODE2D_PDF417;
			}
			barcodeValue = parsePrintTextValue(config,barcodeValue, context, billInfo, index);
			//打印二维码
			zpSDK_2.zp_draw_barcode2d(x,y,barcodeValue,type,colsize,bank,size,rotate);
		} catch (Exception ex) {
			WellaNexFileLoger.log("PrintBarcode2D", ex);
		}
	}
	
	/**
	 * Built-in waybill template: an 82 by 72 rotated page with three copy names, a title line, the
	 * bill number as text, and a QR code of the bill number.
	 */
	private String getDefaultBillFormTemplate(){
		String template="<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		template = template+"<PrintTemplate pageWidth=\"82\" pageHeight=\"72\" isRotate=\"true\" markLabel=\"60\" isGotoMarkLabel=\"false\" sleepTime=\"5000\" printBillType=\"客户联;存根联;财务联\">";
		//第一行：公司名称、托运货号
		template = template+"<Text value=\"示例物流\" x=\"18.3\" y=\"2.7\" fontName=\"黑体\" fontHeight=\"3.4\" angle=\"0\" bold=\"true\" italic=\"false\" underline=\"false\" />";
		template = template+"<Text value=\"托运货号：###BillNo###\" x=\"20\" y=\"6.6\" fontName=\"黑体\" fontHeight=\"3\" angle=\"0\" bold=\"false\" italic=\"false\" underline=\"false\" />";
		//运单二维码
		template = template+"<Barcode2 x=\"0\" y=\"30\" barcodeType=\"BARCODE2D_QRCODE\" colsize=\"3\" bank=\"3\" size=\"5\" rotate=\"0\" barcodeValue=\"###BillNo###\" />";
		return template+"</PrintTemplate>";
	}
	
	/**
	 * Built-in label template: an 82 by 30 unrotated page that moves to the mark label after each
	 * copy. It has no printBillType, so copy names alternate.
	 */
	private String getDefaultBiaoQian(){
		String template="<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		template = template+"<PrintTemplate pageWidth=\"82\" pageHeight=\"30\" isRotate=\"false\" markLabel=\"60\" isGotoMarkLabel=\"true\" sleepTime=\"5000\">";
		//第一行：公司名称、托运货号
		template = template+"<Text value=\"示例物流\" x=\"18.3\" y=\"2.7\" fontName=\"黑体\" fontHeight=\"3.4\" angle=\"0\" bold=\"true\" italic=\"false\" underline=\"false\" />";
		template = template+"<Text value=\"托运货号：###BillNo###\" x=\"20\" y=\"6.6\" fontName=\"黑体\" fontHeight=\"3\" angle=\"0\" bold=\"false\" italic=\"false\" underline=\"false\" />";
		//第二行：划线
		template = template+"<Line x0=\"0\" y0=\"13.5\" x1=\"80\" y1=\"13.5\" lineWidth=\"2\" />";
		template = template+"<Line x0=\"0\" y0=\"17.5\" x1=\"80\" y1=\"17.5\" lineWidth=\"2\" />";
		template = template+"<Line x0=\"0\" y0=\"21.5\" x1=\"80\" y1=\"21.5\" lineWidth=\"2\" />";
		template = template+"<Line x0=\"0\" y0=\"25.5\" x1=\"80\" y1=\"25.5\" lineWidth=\"2\" />";
		template = template+"<Line x0=\"0\" y0=\"29.5\" x1=\"80\" y1=\"29.5\" lineWidth=\"2\" />";
		//第三行：条形码
		template = template+"<Barcode x=\"0\" y=\"30\" barcodeType=\"BARCODE_CODE128\" height=\"8\" lineWidth=\"2\" rotate=\"0\" barcodeValue=\"###BillNo###\" />";
		//第四行：矩形
		template = template+"<Rect x0=\"0\" y0=\"38.5\" x1=\"80\" y1=\"42.5\" lineWidth=\"2\"  />";
		return template+"</PrintTemplate>";
	}
	
	/** 运单的文字值原样填入模版（用 replace 而非正则替换，$ 和 \ 不作特殊处理），空值填空字符串 */
	private static String textOf(String value) {
		return value == null ? "" : value;
	}

	//标签替换
	private String parsePrintTextValue(PrintTemplateConfig config,String value,Context c,BillInfo billInfo,int index){
		String sendNetDeptName = "";
		String sendNetDeptManager = "";
		String sendNetDeptTel = "";
		String sendNetDeptAddress = "";
		String sendNetDeptShortName = "";
		String receiveNetDeptManager = "";
		String receiveNetDeptTel = "";
		String receiveNetDeptAddress = "";
		String receiveNetDeptShortName = "";
		// Each lookup has its own empty catch, so a failed or missing record only leaves that
		// group of fields as "" and the other placeholders still fill.
		try{
			NetInfo netInfo = new NetInfoDao(c).selectNetDeptInfo(
					billInfo.getServerGuid(), billInfo.getNetDeptID());
			if(netInfo!=null){
				sendNetDeptName = netInfo.getNetDeptName();
				sendNetDeptManager = netInfo.getManager();
				sendNetDeptTel = netInfo.getTel();
				sendNetDeptAddress = netInfo.getAddress();
				sendNetDeptShortName = netInfo.getShortName();
			}
		}catch(Exception ex){}
		try{
			NetInfo netInfo = new NetInfoDao(c).selectNetDeptInfo(
					billInfo.getServerGuid(), billInfo.getReceiveNetDeptID());
			if(netInfo!=null){
				receiveNetDeptManager = netInfo.getManager();
				receiveNetDeptTel = netInfo.getTel();
				receiveNetDeptAddress = netInfo.getAddress();
				receiveNetDeptShortName = netInfo.getShortName();
			}
		}catch(Exception ex){}
		String stockName = "";
		try{
			stockName = new StockInfoDao(c).selectStockName(
					billInfo.getServerGuid(), billInfo.getStockID());
		}catch(Exception ex){}
		
		//分析日期
		String billDateStr = billInfo.getBillYear()+"-"+billInfo.getBillDate();
		Date billDate = WellaNexStringUtils.tryParseDate(billDateStr, "yyyy-MM-dd", new Date());
		///替换参数
		value = value.replaceAll("###BillDate###", WellaNexDateUtils.format(billDate, "yyyy年MM月dd日"));
		value = value.replace("###NetDeptName###", textOf(sendNetDeptName));
		value = value.replace("###NetDeptManager###", textOf(sendNetDeptManager));
		value = value.replace("###NetDeptTel###", textOf(sendNetDeptTel));
		value = value.replace("###NetDeptAddress###", textOf(sendNetDeptAddress));
		value = value.replace("###NetDeptShortName###", textOf(sendNetDeptShortName));
		value = value.replace("###StockName###", textOf(stockName));
		value = value.replace("###Place###", textOf(billInfo.getPlace()));
		value = value.replace("###BillNo###", textOf(billInfo.getFullBillNo()));
		value = value.replace("###ReceiveCompany###", textOf(billInfo.getReceiveCompany()));
		value = value.replace("###ReceivePhone###", textOf(billInfo.getReceivePhone()));
		value = value.replace("###GoodsName###", textOf(billInfo.getGoodsName()));
		value = value.replace("###GoodsPackage###", textOf(billInfo.getGoodsPackage()));
		value = value.replaceAll("###GoodsNumber###", String.valueOf(billInfo.getGoodsNumber()));
		value = value.replaceAll("###Weight###", String.valueOf(billInfo.getWeight()));
		value = value.replaceAll("###Volume###", String.valueOf(billInfo.getVolume()));
		value = value.replace("###SendCompany###", textOf(billInfo.getSendCompany()));
		value = value.replace("###SendPhone###", textOf(billInfo.getSendPhone()));
		// ###CurrentPay### cannot match inside ###CurrentPay_CH###, because '_' follows the name
		// where the pattern expects '###'. So the order of these pairs does not matter.
		value = value.replaceAll("###CurrentPay###", String.valueOf(billInfo.getCurrentPay()));
		value = value.replaceAll("###CurrentPay_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getCurrentPay()));
		value = value.replaceAll("###ReceivePay###", String.valueOf(billInfo.getReceivePay()));
		value = value.replaceAll("###ReceivePay_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getReceivePay()));
		value = value.replaceAll("###BackPay###", String.valueOf(billInfo.getBackPay()));
		value = value.replaceAll("###BackPay_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getBackPay()));
		// The int cast cuts off the fraction: a PayMoney of 12.8 prints "12", while
		// ###PayMoney_CH### converts the full 12.8.
		value = value.replaceAll("###PayMoney###", String.valueOf((int)billInfo.getPayMoney()));
		value = value.replaceAll("###PayMoney_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getPayMoney()));
		value = value.replaceAll("###BaoXianMoney###", String.valueOf((int)billInfo.getBaoXianMoney()));
		value = value.replaceAll("###BaoXianMoney_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getBaoXianMoney()));
		value = value.replaceAll("###BaoJiaMoney###", String.valueOf((int)billInfo.getBaoJiaMoney()));
		value = value.replaceAll("###BaoJiaMoney_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getBaoJiaMoney()));
		value = value.replaceAll("###WaitPay###", String.valueOf((int)billInfo.getWaitPay()));
		value = value.replaceAll("###WaitPay_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getWaitPay()));
		value = value.replace("###PayMode###", textOf(billInfo.getPayMode()));
		value = value.replace("###SendMode###", textOf(billInfo.getGetGoodsMode()));
		value = value.replaceAll("###BackBillNumber###", String.valueOf(billInfo.getBackBillNumber()));
		value = value.replaceAll("###BackInfoPay###", String.valueOf(billInfo.getBackInfoPay()));
		value = value.replaceAll("###BackInfoPay_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getBackInfoPay()));
		value = value.replace("###AccountName###", textOf(billInfo.getAccountName()));
		// Only an IsBackMoney of 1 prints 是. Any other value prints 否.
		value = value.replaceAll("###BackMoney###", billInfo.getIsBackMoney()==1?"是":"否");
		value = value.replace("###Remarks###", textOf(billInfo.getRemarks()));
		value = value.replace("###ReceiveNetDeptName###", textOf(billInfo.getReceiveNetDeptName()));
		value = value.replace("###ReceiveNetDeptManager###", textOf(receiveNetDeptManager));
		value = value.replace("###ReceiveNetDeptTel###", textOf(receiveNetDeptTel));
		value = value.replace("###ReceiveNetDeptAddress###", textOf(receiveNetDeptAddress));
		value = value.replace("###ReceiveNetDeptShortName###", textOf(receiveNetDeptShortName));
		value = value.replaceAll("###PrintNumber###", String.valueOf(billInfo.getPrintNumber()));
		// The sum stays a double, so 10.0 plus 5.0 prints "15.0".
		value = value.replaceAll("###TotalFee###", String.valueOf(billInfo.getPayMoney()+billInfo.getWaitPay()));
		value = value.replaceAll("###TotalFee_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getPayMoney()+billInfo.getWaitPay()));
		value = value.replace("###CreateUserLoginName###", textOf(billInfo.getCreateUserLoginName()));
		value = value.replaceAll("###CurrentDatetime###", WellaNexDateUtils.format(new Date(), "yyyy年MM月dd日 HH:mm"));
		value = value.replaceAll("###Index###", String.valueOf(index));///打印第几联
		
		// Fallback when no copy names are configured: odd copies are 客户联 and even copies are 存根联,
		// so copies 1, 2, 3 give 客户联, 存根联, 客户联.
		String printBillFormType = "客户联";
		if(index%2==0)
			printBillFormType = "存根联";
		if(!"".equals(config.getPrintBillType())&&config.getPrintBillType()!=null){
			// String.split drops trailing empty pieces, so "A;B;" gives two names. index is at
			// least 1 from print's loop, so pos is never negative.
			String[] types = config.getPrintBillType().split(";");
			int typeCount = types.length;
			// Labels rotate by copy number, from the first: with "客户联;存根联;财务联", copy 1 gets
			// 客户联, 2 gets 存根联, 3 gets 财务联 and 4 客户联 again.
			int pos = (index - 1) % typeCount;
			printBillFormType = types[pos];
		}
		
		value = value.replaceAll("###PrintBillFormType###", printBillFormType);///打印联次
		return value;
	}
	
	/**
	 * 保存打印模板
	 * @param c
	 * @param template
	 */
	public static void savePrintTemplate(Context c,String template){
		synchronized (lock_preferences) {
			try {
				SharedPreferences sp = c.getSharedPreferences(PRINTTEMPLATE_FILE, Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("PrintTemplate", template);
				editor.commit(); 
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
	}
	
	/**
	 * 保存打印标签
	 * @param c
	 * @param template
	 */
	public static void savePrintBiaoQian(Context c,String template){
		// Same as savePrintTemplate, but stores under key PrintBiaoQian in the label preferences
		// file.
		synchronized (lock_preferences) {
			try {
				SharedPreferences sp = c.getSharedPreferences(PRINTBIAOQIAN_FILE, Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("PrintBiaoQian", template);
				editor.commit(); 
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
	}

	/**
	 * 读取打印模板
	 * @param c
	 * @return
	 */
	public static String readPrintTemplate(Context c){
		// Returns "" when nothing is saved or the read fails. printBillForm then uses the default
		// template.
		synchronized (lock_preferences) {
			String template = "";
			try {
				SharedPreferences sp = c.getSharedPreferences(PRINTTEMPLATE_FILE, Context.MODE_PRIVATE); 
				template = sp.getString("PrintTemplate", "");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return template;
		}
	}
	
	/**
	 * 读取打印标签设置
	 * @param c
	 * @return
	 */
	public static String readPrintBiaoQian(Context c){
		// Returns "" when nothing is saved or the read fails, which makes printBiaoQian use the
		// default label.
		synchronized (lock_preferences) {
			String template = "";
			try {
				SharedPreferences sp = c.getSharedPreferences(PRINTBIAOQIAN_FILE, Context.MODE_PRIVATE); 
				template = sp.getString("PrintBiaoQian", "");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return template;
		}
	}
}
