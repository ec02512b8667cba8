/*
 * Turns an XML print template into printer bytes for one bill and sends them to a Wi-Fi printer
 * through the PrinterManager singleton. The public entry points read a stored template, fall back
 * to a built-in one when it is empty, and pass it to print. print connects, sends an
 * initialisation command, and then parses the template again for every copy, because the copy
 * index changes the filled values. For each copy, small attribute parsers read the Text, Barcode2
 * and CutPaper elements, and parsePrintTextValue replaces their ###Token### placeholders with bill
 * data and database lookups. The results are bundled into one command and sent; an empty returned
 * string means no known failure code was hit, and anything else is a Chinese error message.
 */
package com.fennovan.wuliuapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexMoneyConvertUtils;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.NetInfoDao;
import com.fennovan.wuliuapp.dao.StockInfoDao;
import com.fennovan.wuliuapp.data.BillInfo;
import com.fennovan.wuliuapp.data.NetInfo;
import com.fennovan.wuliuapp.utils.wifi.Command;
import com.fennovan.wuliuapp.utils.wifi.GetDataCallBackHandler;
import com.fennovan.wuliuapp.utils.wifi.Print2DBarcodeImpl;
import com.fennovan.wuliuapp.utils.wifi.PrintTextImpl;
import com.fennovan.wuliuapp.utils.wifi.PrintTotalCommandImpl;
import com.fennovan.wuliuapp.utils.wifi.PrinterManager;
import com.dorvinix.printerlib.VAR;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Instances hold no fields of their own; the only shared state is the static preference lock, and
 * every print goes through PrinterManager.getInstance().
 */
public class WifiPrintUtils {

    /**
     * SharedPreferences file name; readPrintTemplate reads the template from it under the key
     * PrintTemplate.
     */
    public static final String PRINTTEMPLATE_FILE = "com.wellanex.framework.bluetoothprint.template";

    /**
     * One parsed Text element: the already-filled string plus its double-width and double-height
     * flags. print collects these in template order and passes the list to PrintTotalCommandImpl.
     * It is a non-static inner class, so only instance methods can create it.
     */
    public class PrintTextInfo {
        public boolean isFontHeight;
        public boolean isFontWidth;
        public String printText;
    }

    /**
     * Byte operands read from a CutPaper element. In print it stays null when the template has
     * none, and a later CutPaper element replaces an earlier one.
     */
    public class CutPaperCommand {
        public byte m;
        public byte n;
    }

    /**
     * 解析文字打印信息
     *
     * @param parser
     * @param context
     * @param billInfo
     * @param index 当前页码
     * @return 文字打印信息
     */
    private PrintTextInfo parsePrintTextInfo(XmlPullParser parser, Context context, BillInfo billInfo, int index) {

        //解析value值
        final int c = parser.getAttributeCount();
        String printText = "";
        boolean isFontWidth = false;
        boolean isFontHeight = false;
        // Unknown attributes are skipped and a missing value leaves printText empty. Only the word
        // true, in any letter case such as TRUE, turns a size flag on; values like yes or 1 leave
        // it off.
        for (int i = 0; i < c; i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            if ("isFontWidth".equals(key)) {
                isFontWidth = "true".equalsIgnoreCase(value);
                continue;
            }

            if ("isFontHeight".equals(key)) {
                isFontHeight = "true".equalsIgnoreCase(value);
                continue;
            }

            if ("value".equals(key)) {
                printText = value;
                continue;
            }
        }

        //处理打印模版文字的填充
        printText = parsePrintTextValue(printText, context, billInfo, index);

        // The returned info holds text that is already filled in, so PrintTotalCommandImpl never
        // sees placeholder tokens.
        PrintTextInfo printTextInfo = new PrintTextInfo();
        printTextInfo.isFontHeight = isFontHeight;
        printTextInfo.isFontWidth = isFontWidth;
        printTextInfo.printText = printText;

        return printTextInfo;
    }

    /**
     * 解析2D条形码值方法
     *
     * @param parser
     * @param context
     * @param billInfo
     * @param index
     * @return 填充后的条形码值
     */
    private String parseBarcode2DValue(XmlPullParser parser, Context context, BillInfo billInfo, int index) {
        // Only the barcodeValue attribute is read; without it the value is an empty string before
        // filling.
        final int c = parser.getAttributeCount();
        String printText = "";
        for (int i = 0; i < c; i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            if ("barcodeValue".equals(key)) {
                printText = value;
                continue;
            }
        }

        //处理打印模版文字的填充
        String barcodeValue = parsePrintTextValue(printText, context, billInfo, index);
        return barcodeValue;
    }

    /**
     * 解析和打印文字方法
     *
     * @param parser
     * @param context
     * @param billInfo
     * @param index
     * @return 打印操作结果说明信息
     */
    private String parseAndPrintText(XmlPullParser parser, Context context, BillInfo billInfo, int index) {

        //解析value值
        final int c = parser.getAttributeCount();
        String printText = "";
        boolean isFontWidth = false;
        boolean isFontHeight = false;
        // Attribute rules are the same as in parsePrintTextInfo, but this method sends the text at
        // once instead of returning it for batching.
        for (int i = 0; i < c; i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            if ("isFontWidth".equals(key)) {
                isFontWidth = "true".equalsIgnoreCase(value);
                continue;
            }

            if ("isFontHeight".equals(key)) {
                isFontHeight = "true".equalsIgnoreCase(value);
                continue;
            }

            if ("value".equals(key)) {
                printText = value;
                continue;
            }
        }

        //处理打印模版文字的填充
        printText = parsePrintTextValue(printText, context, billInfo, index);

        //传递要打印的信息和对应的回调函数
        PrintTextImpl printTextImpl = new PrintTextImpl(isFontWidth, isFontHeight);
        // The text and its size flags go to PrinterManager to become bytes; the error callback
        // body is empty, so any error code passed to it is dropped here.
        byte[] sendData = PrinterManager.getInstance().getPrintData(printTextImpl, printText, new GetDataCallBackHandler() {
            @Override
            public void error(int ErrCode) {
            }
        });
        int sendResult = sendData(context, sendData);
        WellaNexFileLoger.log("Start PrintText:" + printText + ";isFontWidth=" + isFontWidth + ";isFontHeight=" + isFontHeight + ";SendResult=" + sendResult + ";SendData=" + sendData.length);
        // Only 296 and 294 become messages here (send failed and empty configuration); every other
        // send result yields the empty string.
        return sendResult == 296 ? "发送数据失败" : sendResult == 294 ? "配置信息为空" : "";
    }

    /**
     * 解析和打印2D条形码方法
     *
     * @param parser
     * @param context
     * @param billInfo
     * @param index    当前页码
     * @return 打印操作结果说明信息
     */
    private String parseAndPrintBarcode2D(XmlPullParser parser, Context context, BillInfo billInfo, int index) {

        final int c = parser.getAttributeCount();
        String barcodeValue = "";
        // The 2D barcode impl takes no settings; only the filled barcode text is passed as data.
        Print2DBarcodeImpl print2DBarcodeImpl = new Print2DBarcodeImpl();
        for (int i = 0; i < c; i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            if ("barcodeValue".equals(key)) {
                barcodeValue = value;
                continue;
            }
        }

        //处理打印模版文字的填充
        barcodeValue = parsePrintTextValue(barcodeValue, context, billInfo, index);


        byte[] sendData = PrinterManager.getInstance().getPrintData(print2DBarcodeImpl, barcodeValue, new GetDataCallBackHandler() {
            @Override
            public void error(int ErrCode) {
            }
        });
        int sendResult = sendData(context, sendData);
        WellaNexFileLoger.log("Start PrintBarcode:" + barcodeValue + ";" + sendResult + ";SendData=" + sendData.length);
        // Uses the same result-to-message mapping as parseAndPrintText.
        return sendResult == 296 ? "发送数据失败" : sendResult == 294 ? "配置信息为空" : "";
    }

    /**
     * Reads m and n with Byte.parseByte, so each must be a decimal number in -128..127: "66" gives
     * 66, while "200" or "abc" throws NumberFormatException. Inside print that exception ends
     * template parsing for the current copy. An attribute that is left out stays 0.
     */
    private CutPaperCommand parseCutPaperCommand(XmlPullParser parser, Context context, BillInfo billInfo, int index) {
        CutPaperCommand cutPaperCommand = new CutPaperCommand();
        final int c = parser.getAttributeCount();
        byte m = 0;
        byte n = 0;

        for (int i = 0; i < c; i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            if ("m".equals(key)) {
                m = Byte.parseByte(value);
                continue;
            }

            if ("n".equals(key)) {
                n = Byte.parseByte(value);
                continue;
            }
        }

        cutPaperCommand.m = m;
        cutPaperCommand.n = n;

        return cutPaperCommand;
    }

    /**
     * 解析和切纸方法
     *
     * @param parser
     * @param context
     * @param billInfo
     * @param index    当前页码
     * @return 打印操作结果说明信息
     */
    private String parseAndPaperCut(XmlPullParser parser, Context context, BillInfo billInfo, int index) {
        // Same attribute rules as parseCutPaperCommand, but a parse exception here is not caught
        // and goes to the caller.
        final int c = parser.getAttributeCount();
        byte m = 0;
        byte n = 0;

        for (int i = 0; i < c; i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            if ("m".equals(key)) {
                m = Byte.parseByte(value);
                continue;
            }

            if ("n".equals(key)) {
                n = Byte.parseByte(value);
                continue;
            }
        }

        // Four raw bytes, 0x1d and 0x56 followed by m and n, are sent directly without
        // PrinterManager.getPrintData. With the default template's values this is {0x1d, 0x56, 66,
        // 55}.
        byte[] cutData = new byte[]{0x1d, 0x56, m, n};
        int sendResult = sendData(context, cutData);
        return sendResult == 296 ? "发送数据失败" : sendResult == 294 ? "配置信息为空" : "";
    }

    /**
     * 按照模板打印，返回空字符串表示打印成功，否则，为错误信息
     *
     * @param printTemplate
     * @param billInfo
     * @param printBillFormNumber
     * @return
     */
    private String print(Context context, String printTemplate, String printerMacAddress, BillInfo billInfo, int printBillFormNumber) {

        //先初始化打印机连接
        PrinterManager printerManager = PrinterManager.getInstance();

        // initRemotePrinter has to run before connect so that connect uses this Wi-Fi target; the
        // same singleton then serves every sendData call below.
        printerManager.initRemotePrinter(VAR.TransType.TRANS_WIFI, printerMacAddress);
        int connectResult = printerManager.connect();
        String resultStr = "";
        // 292 and 294 stop before anything is sent; only 291 and 293 go on to print.
        switch (connectResult) {
            case 292: {
                resultStr = "连接打印机失败";
                break;
            }
            case 294: {
                resultStr = "配置信息为空";
                break;
            }
            case 291:
            case 293: {
                // The init command is sent once per connection, before all copies, not once per
                // copy. A failed send stops the copies and its message is returned.
                int sendResult = sendData(context, Command.initPrinter);

                // The condition is checked before each copy. With three copies, if copy 2 returns
                // 296, copy 3 is skipped and the send-failure message is returned. With zero or a
                // negative count, only the init command is sent and its result decides the
                // message.
                for (int i = 1; sendResult == 295 && i <= printBillFormNumber; i++) {

                    // These holders are rebuilt for every copy because the template is parsed
                    // again with i as the index, so ###Index### and ###PrintBillFormType### can
                    // differ between copies.
                    List<PrintTextInfo> printTxtList = new ArrayList<PrintTextInfo>();
                    String barcode2DValue = "";
                    CutPaperCommand cutPaperCommand = null;

                    // A new pull parser for each copy; setInput starts it again at START_DOCUMENT.
                    XmlPullParser parser = Xml.newPullParser();
                    try {
                        parser.setInput(new StringReader(printTemplate));
                        int eventType = parser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG: {
                                    // The breaks below leave only the switch, so parser.next()
                                    // still advances. Tags other than these three, including the
                                    // PrintTemplate root, are passed over.
                                    if ("Text".equals(parser.getName())) {
                                        PrintTextInfo printTextInfo = parsePrintTextInfo(parser, context, billInfo, i);
                                        printTxtList.add(printTextInfo);
                                        break;
                                    }

                                    if ("Barcode2".equals(parser.getName())) {
                                        // A later Barcode2 element overwrites an earlier one, so
                                        // each copy carries at most one barcode value.
                                        barcode2DValue = parseBarcode2DValue(parser, context, billInfo, i);
                                        break;
                                    }

                                    if ("CutPaper".equals(parser.getName())) {
                                        cutPaperCommand = parseCutPaperCommand(parser, context, billInfo, i);
                                        break;
                                    }
                                }
                            }
                            eventType = parser.next();
                        }
                    } catch (Exception ex) {
                        // A parse failure, including a bad CutPaper number, is only printed. The
                        // elements gathered before it are still bundled and sent below, so a
                        // broken template can produce a partial copy.
                        ex.printStackTrace();
                    }

                    //将所有文字打印和二维打印放到一个command中执行
                    PrintTotalCommandImpl printTotalCommandImpl = new PrintTotalCommandImpl(printTxtList, barcode2DValue,cutPaperCommand);
                    // The data argument is an empty string because the texts, the barcode and the
                    // cut settings travel inside the impl object.
                    byte[] sendData = PrinterManager.getInstance().getPrintData(printTotalCommandImpl, "", new GetDataCallBackHandler() {
                        @Override
                        public void error(int ErrCode) {
                        }
                    });

                    // This result is what the loop condition tests before the next copy.
                    sendResult = sendData(context, sendData);
                }
                // Maps the last send result: 292, 296 and 294 become messages, and anything else,
                // including 295, becomes the empty string that the method's contract treats as
                // success.
                resultStr = sendResult == 292 ? "连接打印机失败" : sendResult == 296 ? "发送数据失败" : sendResult == 294 ? "配置信息为空" : "";
                break;
            }
        }

        return resultStr;
    }


    /**
     * 将数据发送到打印机
     *
     * @param data
     * @return
     */
    private int sendData(Context context, byte[] data) {
        // Every send uses the singleton's current connection, so print must have connected before
        // any call lands here.
        PrinterManager printerManager = PrinterManager.getInstance();
        return printerManager.sendData(data);
    }

    /**
     * 打印运单
     *
     * @param context
     * @param printerMacAddress
     * @param billInfo
     * @param printBillFormNumber
     * @return
     */
    public String printBillForm(Context context, String printerMacAddress, BillInfo billInfo, int printBillFormNumber) {
        // The reader returns an empty string both when nothing was saved and when reading failed,
        // so both cases use the built-in template.
        String template = WifiPrintUtils.readPrintTemplate(context);
        if (WellaNexStringUtils.isNullOrEmpty(template)) {
            template = getDefaultBillFormTemplate();
        }
        return print(context, template, printerMacAddress, billInfo, printBillFormNumber);
    }

    /**
     * 打印标签：按标签模板（BluetoothPrintUtils.readPrintBiaoQian 读取的模板，未设置时用默认模板）打印指定份数，
     * 返回空字符串表示打印成功，否则为错误信息
     *
     * @param context
     * @param printerMacAddress
     * @param billInfo
     * @param printBillFormNumber
     * @return
     */
    public String printBiaoQian(Context context, String printerMacAddress, BillInfo billInfo, int printBillFormNumber) {
        // Falls back to the same built-in bill template as printBillForm, not to a separate label
        // layout.
        String template = BluetoothPrintUtils.readPrintBiaoQian(context);
        if (WellaNexStringUtils.isNullOrEmpty(template)) {
            template = getDefaultBillFormTemplate();
        }
        return print(context, template, printerMacAddress, billInfo, printBillFormNumber);
    }

    /**
     * Built-in sample template: four Text lines print the same PayMoney/WaitPay text in each
     * combination of the two size flags. They are followed by one barcode whose value ends with
     * ###BillNo### and one CutPaper element with m 66 and n 55.
     */
    private String getDefaultBillFormTemplate() {
        String template = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        template += "<PrintTemplate>";
        template += "<!-- 打印文字，isFontHeight:倍高, isFontWidth:倍宽 -->";
        template += "<Text value=\"###PayMoney###正常###WaitPay###\" isFontHeight=\"false\" isFontWidth=\"false\" />";
        template += "<Text value=\"###PayMoney###倍高倍宽###WaitPay###\" isFontHeight=\"true\" isFontWidth=\"true\" />";
        template += "<Text value=\"###PayMoney###倍高###WaitPay###\" isFontHeight=\"true\" isFontWidth=\"false\" />";
        template += "<Text value=\"###PayMoney###倍宽###WaitPay###\" isFontHeight=\"false\" isFontWidth=\"true\" />";
        template += "<!-- 绘制2维条形码，barcodeValue:条形码值 -->";
        template += "<Barcode2 barcodeValue=\"http://www.baidu.com?billNo=###BillNo###\" />";
        template += "<!--切纸命令 -->";
        template += "<CutPaper m=\"66\" n=\"55\" />";
        template += "</PrintTemplate>";
        return template;
    }

    /**
     * 读取打印模板内容
     *
     * @param context
     * @return
     */
    public static String readPrintTemplate(Context context) {
        String template = "";
        // Reads happen under lock_preferences; the static field is set up when the class is
        // initialised, so it exists before this first call even though it is declared further
        // down.
        synchronized (lock_preferences) {
            try {
                // Mode 0 is Context.MODE_PRIVATE. A missing key gives the empty string, and an
                // exception is printed and also leaves the empty string.
                SharedPreferences sp = context.getSharedPreferences(PRINTTEMPLATE_FILE, 0);
                template = sp.getString("PrintTemplate", "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return template;
        }
    }

    /**
     * Shared by all instances; in this class it guards only readPrintTemplate.
     */
    private final static Object lock_preferences = new Object();

    /**
     * 运单的文字值原样填入模版（用 replace 而非正则替换，$ 和 \ 不作特殊处理），空值填空字符串
     */
    private static String textOf(String value) {
        return value == null ? "" : value;
    }

    /**
     * 填充打印模版里面的值
     *
     * @param printText
     * @param context
     * @param billInfo
     * @param index
     * @return
     */
    private String parsePrintTextValue(String printText, Context context, BillInfo billInfo, int index) {

        //取出始发网点信息
        String netDeptName = "";
        String netDeptManager = "";
        String netDeptTel = "";
        String netDeptAddress = "";
        String netDeptShortName = "";

        try {
            // The origin branch is looked up by server GUID and the bill's net department ID. If
            // the DAO throws or finds nothing, all five values stay empty and filling goes on.
            NetInfo billNetInfo = new NetInfoDao(context).selectNetDeptInfo(billInfo.getServerGuid(), billInfo.getNetDeptID());
            if (billNetInfo != null) {
                // Getters may still return null here; textOf below turns that into an empty string
                // when it is filled in.
                netDeptName = billNetInfo.getNetDeptName();
                netDeptManager = billNetInfo.getManager();
                netDeptTel = billNetInfo.getTel();
                netDeptAddress = billNetInfo.getAddress();
                netDeptShortName = billNetInfo.getShortName();
            }
        } catch (Exception ex) {
        }

        //取出到达网点信息
        String receiveNetDeptManager = "";
        String receiveNetDeptTel = "";
        String receiveNetDeptAddress = "";
        String receiveNetDeptShortName = "";

        try {
            // The destination lookup uses the receive department ID and does not take the name;
            // ###ReceiveNetDeptName### comes from billInfo further down.
            NetInfo receiveBillNetInfo = new NetInfoDao(context).selectNetDeptInfo(billInfo.getServerGuid(), billInfo.getReceiveNetDeptID());
            if (receiveBillNetInfo != null) {
                receiveNetDeptManager = receiveBillNetInfo.getManager();
                receiveNetDeptTel = receiveBillNetInfo.getTel();
                receiveNetDeptAddress = receiveBillNetInfo.getAddress();
                receiveNetDeptShortName = receiveBillNetInfo.getShortName();
            }
        } catch (Exception ex) {
        }

        //取出库房信息
        String stockName = "";
        try {
            // A failed stock lookup leaves stockName empty; a null result is turned into an empty
            // string by textOf.
            stockName = new StockInfoDao(context).selectStockName(billInfo.getServerGuid(), billInfo.getStockID());
        } catch (Exception ex) {
        }

        //运单日期
        String billDate = billInfo.getBillYear() + "-" + billInfo.getBillDate();
        // The year and billDate are joined with a hyphen and parsed as yyyy-MM-dd, so billDate has
        // to hold the month-day part; the parsed date is printed in the yyyy年MM月dd日 form.
        Date billDateTime = WellaNexStringUtils.tryParseDate(billDate, "yyyy-MM-dd", new Date());
        String billDateStr = WellaNexDateUtils.format(billDateTime, "yyyy年MM月dd日");

        //开始解析字符串
        printText = printText.replaceAll("###BillDate###", billDateStr);
        printText = printText.replace("###NetDeptName###", textOf(netDeptName));
        printText = printText.replace("###NetDeptManager###", textOf(netDeptManager));
        printText = printText.replace("###NetDeptTel###", textOf(netDeptTel));
        printText = printText.replace("###NetDeptAddress###", textOf(netDeptAddress));
        printText = printText.replace("###NetDeptShortName###", textOf(netDeptShortName));
        printText = printText.replace("###StockName###", textOf(stockName));
        printText = printText.replace("###Place###", textOf(billInfo.getPlace()));
        printText = printText.replace("###BillNo###", textOf(billInfo.getFullBillNo()));
        printText = printText.replace("###ReceiveCompany###", textOf(billInfo.getReceiveCompany()));
        printText = printText.replace("###ReceivePhone###", textOf(billInfo.getReceivePhone()));
        printText = printText.replace("###GoodsName###", textOf(billInfo.getGoodsName()));
        printText = printText.replace("###GoodsPackage###", textOf(billInfo.getGoodsPackage()));
        // replaceAll takes a regex, but the tokens contain only letters, underscores and #, so
        // they match literally; numbers are inserted through String.valueOf.
        printText = printText.replaceAll("###GoodsNumber###", String.valueOf(billInfo.getGoodsNumber()));
        printText = printText.replaceAll("###Weight###", String.valueOf(billInfo.getWeight()));
        printText = printText.replaceAll("###Volume###", String.valueOf(billInfo.getVolume()));
        printText = printText.replace("###SendCompany###", textOf(billInfo.getSendCompany()));
        printText = printText.replace("###SendPhone###", textOf(billInfo.getSendPhone()));
        printText = printText.replaceAll("###CurrentPay###", String.valueOf(billInfo.getCurrentPay()));
        // A plain token cannot match inside its _CH form, because ###CurrentPay### needs ### right
        // after the name, so the order of the two replacements does not change the result.
        printText = printText.replaceAll("###CurrentPay_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getCurrentPay()));
        printText = printText.replaceAll("###ReceivePay###", String.valueOf(billInfo.getReceivePay()));
        printText = printText.replaceAll("###ReceivePay_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getReceivePay()));
        printText = printText.replaceAll("###BackPay###", String.valueOf(billInfo.getBackPay()));
        printText = printText.replaceAll("###BackPay_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getBackPay()));
        // The (int) cast truncates toward zero: a PayMoney of 12.9 prints as 12 and -3.7 as -3.
        // The _CH form receives the value without truncation.
        printText = printText.replaceAll("###PayMoney###", String.valueOf((int) (billInfo.getPayMoney())));
        printText = printText.replaceAll("###PayMoney_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getPayMoney()));
        printText = printText.replaceAll("###BaoXianMoney###", String.valueOf((int) (billInfo.getBaoXianMoney())));
        printText = printText.replaceAll("###BaoXianMoney_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getBaoXianMoney()));
        printText = printText.replaceAll("###BaoJiaMoney###", String.valueOf((int) (billInfo.getBaoJiaMoney())));
        printText = printText.replaceAll("###BaoJiaMoney_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getBaoJiaMoney()));
        printText = printText.replaceAll("###WaitPay###", String.valueOf((int) (billInfo.getWaitPay())));
        printText = printText.replaceAll("###WaitPay_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getWaitPay()));
        printText = printText.replace("###PayMode###", textOf(billInfo.getPayMode()));
        printText = printText.replace("###SendMode###", textOf(billInfo.getGetGoodsMode()));
        printText = printText.replaceAll("###BackBillNumber###", String.valueOf(billInfo.getBackBillNumber()));
        printText = printText.replaceAll("###BackInfoPay###", String.valueOf(billInfo.getBackInfoPay()));
        printText = printText.replaceAll("###BackInfoPay_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getBackInfoPay()));
        printText = printText.replace("###AccountName###", textOf(billInfo.getAccountName()));
        // Only an IsBackMoney of exactly 1 prints 是; 0 or any other value prints 否.
        printText = printText.replaceAll("###BackMoney###", billInfo.getIsBackMoney() == 1 ? "是" : "否");
        printText = printText.replace("###Remarks###", textOf(billInfo.getRemarks()));
        // The earlier ###NetDeptName### replacement does not touch this token, because here the
        // name is preceded by Receive rather than by ###.
        printText = printText.replace("###ReceiveNetDeptName###", textOf(billInfo.getReceiveNetDeptName()));
        printText = printText.replace("###ReceiveNetDeptManager###", textOf(receiveNetDeptManager));
        printText = printText.replace("###ReceiveNetDeptTel###", textOf(receiveNetDeptTel));
        printText = printText.replace("###ReceiveNetDeptAddress###", textOf(receiveNetDeptAddress));
        printText = printText.replace("###ReceiveNetDeptShortName###", textOf(receiveNetDeptShortName));
        printText = printText.replaceAll("###PrintNumber###", String.valueOf(billInfo.getPrintNumber()));
        // TotalFee is PayMoney plus WaitPay without the (int) cast. A PayMoney of 12.9 and a
        // WaitPay of 3 print 15.9 here, while their own tokens print 12 and 3.
        printText = printText.replaceAll("###TotalFee###", String.valueOf(billInfo.getPayMoney() + billInfo.getWaitPay()));
        printText = printText.replaceAll("###TotalFee_CH###", WellaNexMoneyConvertUtils.toChinese(billInfo.getPayMoney() + billInfo.getWaitPay()));
        printText = printText.replace("###CreateUserLoginName###", textOf(billInfo.getCreateUserLoginName()));
        // The clock is read on each call, so elements filled a moment apart can show different
        // minutes.
        printText = printText.replaceAll("###CurrentDatetime###", WellaNexDateUtils.format(new Date(), "yyyy年MM月dd日 HH:mm"));
        // index is print's copy counter, which starts at 1.
        printText = printText.replaceAll("###Index###", String.valueOf(index));

        //客户联 存根联
        String printBillFormType = "客户联";
        // Odd copies are the customer copy (客户联) and even ones the stub (存根联), so printing three
        // copies gives customer, stub, customer.
        if (index % 2 == 0) {
            printBillFormType = "存根联";
        }
        printText = printText.replaceAll("###PrintBillFormType###", printBillFormType);

        //返回
        return printText;
    }

}
