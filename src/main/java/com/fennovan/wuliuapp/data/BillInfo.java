/*
 * Holds one waybill as a flat record, filled either empty through the setters or from a local
 * database row. It can also be turned into the JSON text used for uploading. The cursor
 * constructor reads every column by name into the matching field, and three timestamp columns are
 * parsed from text. toJson then reads those fields back through the getters. It builds a
 * CompactIndex object and a one-element CompactDetail array, rebuilding the full bill number and
 * date from their split parts and padding many keys with empty strings. The isChecked flag is kept
 * only in memory; neither the constructor nor toJson reads or writes it.
 */
package com.fennovan.wuliuapp.data;

import android.database.Cursor;

import com.wellanex.framework.common.WellaNexDateUtils;
import com.wellanex.framework.common.WellaNexStringUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One waybill with its parties, goods, charges, settlement data and upload bookkeeping. The
 * setters store values without validation, so any range or format rule must be enforced by the
 * code that fills the object.
 */
public class BillInfo {
    /**
     * Read from the database row but not put into the upload JSON by toJson.
     */
    private String ServerGuid;//服务器端数据标识符
    private String Guid;//对象标识符
    /**
     * toJson sends this string under the key BillID, in both CompactIndex and the detail entry,
     * rather than the int BillID field below.
     */
    private String UploadedDataID;//上传之后返回的数据标识ID
    /**
     * Holds only the part after the year; getFullBillDate prefixes BillYear and a hyphen to it.
     */
    private String BillDate;//开票日期
    /**
     * Holds only the part after the system prefix; getFullBillNo prepends BillSystemNo to it.
     */
    private String BillNo;//开票编号
    private String SendCompany;//发货单位
    private String SendPhone;//发货单位电话
    private String Place;//目的地名称
    private String ReceiveCompany;//收货单位
    private String ReceivePhone;//收货单位电话
    private String GoodsName;//货物名称
    /**
     * Sent twice by toJson, as sQty in CompactIndex and as GdQty in the detail entry.
     */
    private int GoodsNumber;//货物数量
    private float Weight;//货物重量
    private float Volume;//货物体积
    private float CurrentPay;//当前应付
    private float ReceivePay;//提货款
    private float BackPay;//派送款
    /**
     * Sent three times by toJson: DetailTotal in CompactIndex, plus GdTotal and GdSumTotal in the
     * detail entry.
     */
    private float PayMoney;//费用合计
    private String PayMode;//支付方式
    /**
     * toJson sends this ID as payMode; the display text in PayMode is not sent.
     */
    private String PayModeID;//支付方式ID
    private float BaoXianMoney;//保险费
    private float BaoJiaMoney;//保价费
    private String GetGoodsMode;//提货方式
    /**
     * toJson sends this ID as gFlag; the display text in GetGoodsMode is not sent.
     */
    private String GetGoodsModeID;//提货方式ID
    private float WaitPay;//未收金额
    private int BackBillNumber;//退回单数
    private float BackInfoPay;//退单金额
    /**
     * toJson maps only the value 1 to the string "1"; 0 or any other value is sent as an empty
     * string.
     */
    private int IsBackMoney;//退单是否结算 1：是，0：否
    private String AccountID;//账务结算机构ID
    private String AccountName;//账务结算机构名称
    private String GoodsPackage;
    /**
     * Stored as read from the row; this class never changes it on its own.
     */
    private int UploadStatus;//上传状态
    private Date UploadDateTime;//上传时间
    private String UploadError;//错误信息描述
    private Date CreateDateTime;//创建时间
    private Date UpdateDateTime;//更新时间
    private String CreateUserLoginName;//创建用户登录名
    private String CreateUserEmployeeID;//创建用户标识
    private String UpdateUserLoginName;//更新用户登录名
    private String UpdateUserEmployeeID;//更新用户标识
    /**
     * Sent as the int value under the key IsValid, separate from the empty lowercase isValid key,
     * because JSON keys are case-sensitive.
     */
    private int IsValid;//数据记录是否正常
    private String EmployID;//当前用户的标识ID
    private String NetDeptID;//网点ID
    private String BeginAddress;//起始地
    private String StockID;//库房标识
    private String Remarks;//备注

    /**
     * Local numeric ID read from the row; toJson does not send it and sends UploadedDataID as
     * BillID instead.
     */
    private int BillID;//运单ID
    private String BillYear;//运单年度
    private String BillSystemNo;//运单类别标识
    private int PrintNumber;//打印次数
    /**
     * Read from the row for display; only ReceiveNetDeptID is sent in the upload.
     */
    private String ReceiveNetDeptName;//到达网点名称
    private String ReceiveNetDeptID;//到达网点标识

    /**
     * Selection state for a list screen only; it is reset to false by both constructors and is
     * never read from or written to the database or JSON.
     */
    private boolean isChecked;// 标识本地数据是否被选中

    /**
     * Stored in the table as an int and turned into a boolean in the cursor constructor.
     */
    private boolean IsHandInputBill;//是否为手工单标识

    /**
     * All other fields keep Java defaults: null for strings and dates, 0 for numbers.
     */
    public BillInfo() {
        isChecked = false;
    }

    /**
     * Copies the cursor's current row, so the caller must have moved the cursor onto a valid row
     * first. Every column named below must be in the query's projection, because getColumnIndex
     * returns -1 for an absent name. The cursor is not moved or closed here.
     */
    public BillInfo(Cursor cursor) {
        isChecked = false;
        // For a SQLite cursor, a NULL column reads as null through getString and as 0 through
        // getInt or getFloat. A missing amount therefore becomes 0 rather than an error.
        setServerGuid(cursor.getString(cursor.getColumnIndex("ServerGuid")));
        setBillID(cursor.getInt(cursor.getColumnIndex("BillID")));
        setGuid(cursor.getString(cursor.getColumnIndex("Guid")));
        setUploadedDataID(cursor.getString(cursor.getColumnIndex("UploadedDataID")));
        setBillDate(cursor.getString(cursor.getColumnIndex("BillDate")));
        setBillYear(cursor.getString(cursor.getColumnIndex("BillYear")));
        setBillSystemNo(cursor.getString(cursor.getColumnIndex("BillSystemNo")));
        setBillNo(cursor.getString(cursor.getColumnIndex("BillNo")));
        setSendCompany(cursor.getString(cursor.getColumnIndex("SendCompany")));
        setSendPhone(cursor.getString(cursor.getColumnIndex("SendPhone")));
        setPlace(cursor.getString(cursor.getColumnIndex("Place")));
        setReceiveCompany(cursor.getString(cursor.getColumnIndex("ReceiveCompany")));
        setReceivePhone(cursor.getString(cursor.getColumnIndex("ReceivePhone")));
        setGoodsName(cursor.getString(cursor.getColumnIndex("GoodsName")));
        setGoodsNumber(cursor.getInt(cursor.getColumnIndex("GoodsNumber")));
        setWeight(cursor.getFloat(cursor.getColumnIndex("Weight")));
        setVolume(cursor.getFloat(cursor.getColumnIndex("Volume")));
        setCurrentPay(cursor.getFloat(cursor.getColumnIndex("CurrentPay")));
        setReceivePay(cursor.getFloat(cursor.getColumnIndex("ReceivePay")));
        setBackPay(cursor.getFloat(cursor.getColumnIndex("BackPay")));
        setPayMoney(cursor.getFloat(cursor.getColumnIndex("PayMoney")));
        setPayMode(cursor.getString(cursor.getColumnIndex("PayMode")));
        setBaoXianMoney(cursor.getFloat(cursor.getColumnIndex("BaoXianMoney")));
        setBaoJiaMoney(cursor.getFloat(cursor.getColumnIndex("BaoJiaMoney")));
        setPayModeID(cursor.getString(cursor.getColumnIndex("PayModeID")));
        setGetGoodsMode(cursor.getString(cursor.getColumnIndex("GetGoodsMode")));
        setGetGoodsModeID(cursor.getString(cursor.getColumnIndex("GetGoodsModeID")));
        setWaitPay(cursor.getFloat(cursor.getColumnIndex("WaitPay")));
        setBackBillNumber(cursor.getInt(cursor.getColumnIndex("BackBillNumber")));
        setBackInfoPay(cursor.getFloat(cursor.getColumnIndex("BackInfoPay")));
        setIsBackMoney(cursor.getInt(cursor.getColumnIndex("IsBackMoney")));
        setAccountID(cursor.getString(cursor.getColumnIndex("AccountID")));
        setAccountName(cursor.getString(cursor.getColumnIndex("AccountName")));
        setUploadStatus(cursor.getInt(cursor.getColumnIndex("UploadStatus")));

        // The three timestamps are stored as text and read back with the yyyy-MM-dd HH:mm:ss
        // pattern, so writers of the table must use that layout for these columns.
        Date dtUploadDateTime = WellaNexStringUtils.tryParseDate(cursor.getString(cursor.getColumnIndex("UploadDateTime")), "yyyy-MM-dd HH:mm:ss", null);
        setUploadDateTime(dtUploadDateTime);
        setUploadError(cursor.getString(cursor.getColumnIndex("UploadError")));

        Date dtCreateDateTime = WellaNexStringUtils.tryParseDate(cursor.getString(cursor.getColumnIndex("CreateDateTime")), "yyyy-MM-dd HH:mm:ss", null);
        setCreateDateTime(dtCreateDateTime);
        Date dtUpdateDateTime = WellaNexStringUtils.tryParseDate(cursor.getString(cursor.getColumnIndex("UpdateDateTime")), "yyyy-MM-dd HH:mm:ss", null);
        setUpdateDateTime(dtUpdateDateTime);
        setCreateUserLoginName(cursor.getString(cursor.getColumnIndex("CreateUserLoginName")));
        setCreateUserEmployeeID(cursor.getString(cursor.getColumnIndex("CreateUserEmployeeID")));
        setUpdateUserLoginName(cursor.getString(cursor.getColumnIndex("UpdateUserLoginName")));
        setUpdateUserEmployeeID(cursor.getString(cursor.getColumnIndex("UpdateUserEmployeeID")));
        setEmployID(cursor.getString(cursor.getColumnIndex("EmployID")));
        setNetDeptID(cursor.getString(cursor.getColumnIndex("NetDeptID")));
        setBeginAddress(cursor.getString(cursor.getColumnIndex("BeginAddress")));
        setStockID(cursor.getString(cursor.getColumnIndex("StockID")));
        setRemarks(cursor.getString(cursor.getColumnIndex("Remarks")));
        // Only a stored 1 gives true; 0, NULL (read as 0) or any other number gives false.
        setIsHandInputBill(cursor.getInt(cursor.getColumnIndex("IsHandInputBill")) == 1);
        setPrintNumber(cursor.getInt(cursor.getColumnIndex("PrintNumber")));

        setReceiveNetDeptName(cursor.getString(cursor.getColumnIndex("ReceiveNetDeptName")));
        setReceiveNetDeptID(cursor.getString(cursor.getColumnIndex("ReceiveNetDeptID")));
        setGoodsPackage(cursor.getString(cursor.getColumnIndex("GoodsPackage")));
        // Kept as the raw int so toJson can send it unchanged under IsValid.
        setIsValid(cursor.getInt(cursor.getColumnIndex("IsValid")));
    }


    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean b) {
        this.isChecked = b;
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public String getUploadedDataID() {
        return UploadedDataID;
    }

    public void setUploadedDataID(String uploadedDataID) {
        UploadedDataID = uploadedDataID;
    }

    public String getBillDate() {
        return BillDate;
    }

    public void setBillDate(String billDate) {
        BillDate = billDate;
    }

    public String getBillNo() {
        return BillNo;
    }

    public void setBillNo(String billNo) {
        BillNo = billNo;
    }

    public String getSendCompany() {
        return SendCompany;
    }

    public void setSendCompany(String sendCompany) {
        SendCompany = sendCompany;
    }

    public String getPlace() {
        return Place;
    }

    public void setPlace(String place) {
        Place = place;
    }

    public String getReceiveCompany() {
        return ReceiveCompany;
    }

    public void setReceiveCompany(String receiveCompany) {
        ReceiveCompany = receiveCompany;
    }

    public String getReceivePhone() {
        return ReceivePhone;
    }

    public void setReceivePhone(String receivePhone) {
        ReceivePhone = receivePhone;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }

    public int getGoodsNumber() {
        return GoodsNumber;
    }

    public void setGoodsNumber(int goodsNumber) {
        GoodsNumber = goodsNumber;
    }

    public float getWeight() {
        return Weight;
    }

    public void setWeight(float weight) {
        Weight = weight;
    }

    public float getVolume() {
        return Volume;
    }

    public void setVolume(float volume) {
        Volume = volume;
    }

    public float getCurrentPay() {
        return CurrentPay;
    }

    public void setCurrentPay(float currentPay) {
        CurrentPay = currentPay;
    }

    public float getReceivePay() {
        return ReceivePay;
    }

    public void setReceivePay(float receivePay) {
        ReceivePay = receivePay;
    }

    public float getBackPay() {
        return BackPay;
    }

    public void setBackPay(float backPay) {
        BackPay = backPay;
    }

    public float getPayMoney() {
        return PayMoney;
    }

    public void setPayMoney(float payMoney) {
        PayMoney = payMoney;
    }

    public String getPayMode() {
        return PayMode;
    }

    public void setPayMode(String payMode) {
        PayMode = payMode;
    }

    public String getPayModeID() {
        return PayModeID;
    }

    public void setPayModeID(String payModeID) {
        PayModeID = payModeID;
    }

    public String getGetGoodsMode() {
        return GetGoodsMode;
    }

    public void setGetGoodsMode(String getGoodsMode) {
        GetGoodsMode = getGoodsMode;
    }

    public String getGetGoodsModeID() {
        return GetGoodsModeID;
    }

    public void setGetGoodsModeID(String getGoodsModeID) {
        GetGoodsModeID = getGoodsModeID;
    }

    public float getWaitPay() {
        return WaitPay;
    }

    public void setWaitPay(float waitPay) {
        WaitPay = waitPay;
    }

    public int getBackBillNumber() {
        return BackBillNumber;
    }

    public void setBackBillNumber(int backBillNumber) {
        BackBillNumber = backBillNumber;
    }

    public float getBackInfoPay() {
        return BackInfoPay;
    }

    public void setBackInfoPay(float backInfoPay) {
        BackInfoPay = backInfoPay;
    }

    public int getIsBackMoney() {
        return IsBackMoney;
    }

    public void setIsBackMoney(int isBackMoney) {
        IsBackMoney = isBackMoney;
    }

    public String getAccountID() {
        return AccountID;
    }

    public void setAccountID(String accountID) {
        AccountID = accountID;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public int getUploadStatus() {
        return UploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        UploadStatus = uploadStatus;
    }

    public Date getUploadDateTime() {
        return UploadDateTime;
    }

    public void setUploadDateTime(Date uploadDateTime) {
        UploadDateTime = uploadDateTime;
    }

    public String getUploadError() {
        return UploadError;
    }

    public void setUploadError(String uploadError) {
        UploadError = uploadError;
    }

    public Date getCreateDateTime() {
        return CreateDateTime;
    }

    public void setCreateDateTime(Date createDateTime) {
        CreateDateTime = createDateTime;
    }

    public Date getUpdateDateTime() {
        return UpdateDateTime;
    }

    public void setUpdateDateTime(Date updateDateTime) {
        UpdateDateTime = updateDateTime;
    }

    public String getCreateUserLoginName() {
        return CreateUserLoginName;
    }

    public void setCreateUserLoginName(String createUserLoginName) {
        CreateUserLoginName = createUserLoginName;
    }

    public String getUpdateUserLoginName() {
        return UpdateUserLoginName;
    }

    public void setUpdateUserLoginName(String updateUserLoginName) {
        UpdateUserLoginName = updateUserLoginName;
    }

    public String getEmployID() {
        return EmployID;
    }

    public void setEmployID(String employID) {
        EmployID = employID;
    }

    public String getNetDeptID() {
        return NetDeptID;
    }

    public void setNetDeptID(String netDeptID) {
        NetDeptID = netDeptID;
    }

    public String getBeginAddress() {
        return BeginAddress;
    }

    public void setBeginAddress(String beginAddress) {
        BeginAddress = beginAddress;
    }

    public String getStockID() {
        return StockID;
    }

    public void setStockID(String stockID) {
        StockID = stockID;
    }

    /**
     * Builds {"CompactIndex":{...},"CompactDetail":[{...}]} from the current field values and
     * returns it as a string. pcNo is copied in unchanged under the key pc. On any exception it
     * returns an empty string instead of throwing, so callers must treat "" as failure. The result
     * depends on the moment of the call, because EndDate is stamped with the current time.
     */
    public String toJson(String pcNo) {
        try {

            JSONObject obj = new JSONObject();
            // Outer wrapper; the flat field object goes under CompactIndex and the goods array
            // under CompactDetail.
            JSONObject indexObj = new JSONObject();
            obj.put("pc", pcNo);
            // With the Android JSONObject, putting a null value removes the key. A bill with no
            // UploadedDataID, or any other null string field, therefore has that key absent rather
            // than set to null.
            obj.put("BillID", getUploadedDataID());
            // If BillYear or BillDate is null, string concatenation inserts the text "null" into
            // the value instead of dropping the key.
            obj.put("BillDate", getFullBillDate());
            obj.put("BillCode", getFullBillNo());
            obj.put("SCustName", getSendCompany());
            obj.put("EndAdd", getPlace());
            obj.put("GCustName", getReceiveCompany());
            obj.put("gTel", getReceivePhone());
            obj.put("GoodsName", getGoodsName());
            obj.put("sQty", getGoodsNumber());
            // Float fields are widened to double by put. A weight stored as 0.1f is written as
            // about 0.10000000149011612, not 0.1. A NaN or infinite value makes put throw
            // JSONException, and toJson then returns "".
            obj.put("sWgt", getWeight());
            obj.put("sSpc", getVolume());
            obj.put("Total", getCurrentPay());
            obj.put("DetailGetTotal", getReceivePay());
            obj.put("DetailSendTotal", getBackPay());
            obj.put("DetailTotal", getPayMoney());
            obj.put("payMode", getPayModeID());
            obj.put("gFlag", getGetGoodsModeID());

            // The receivable-outstanding amount goes under InComePrice here, while the detail
            // entry below sends InComePrice as an empty string.
            obj.put("InComePrice", getWaitPay());
            obj.put("BackBillNum", getBackBillNumber());
            obj.put("infoPrice", getBackInfoPay());
            // With IsBackMoney 1 the value is "1"; with 0 it is "", not "0", so the receiver sees
            // blank for not settled.
            obj.put("infoIsBal", getIsBackMoney() == 1 ? "1" : "");
            obj.put("AccountID", getAccountID());
            obj.put("EmployeeID", getEmployID());
            obj.put("NetDeptID", getNetDeptID());
            obj.put("BeginAdd", getBeginAddress());
            obj.put("StockID", getStockID());
            // From here on most keys are sent as empty strings, so the receiver gets every
            // expected key even though this record has no data for them. Only the keys set from
            // getters carry real values.
            obj.put("RunMode", "");
            obj.put("GDCODE", "");
            obj.put("AlertDay", "");
            obj.put("arrComID", "");

            obj.put("arrFallNetID", "");
            obj.put("ArrID", "");
            obj.put("BackBillPrice", "");

            obj.put("backContent", "");
            obj.put("backDate", "");

            obj.put("backPage", "");
            obj.put("backType", "");
            obj.put("BarCode", "");
            obj.put("BillPrice", "");
            obj.put("BillType", "");
            obj.put("bQty", "");
            obj.put("bSpc", "");
            obj.put("bWgt", "");
            obj.put("CacelDate", "");

            obj.put("CacelTotal", "");

            obj.put("chPayMode", "");
            obj.put("ComID", "");
            // Remarks go out under Comment; a null remark removes the key, as with other nulls.
            obj.put("Comment", getRemarks());
            obj.put("CostPrice", "");
            obj.put("CurState", "");
            obj.put("CustomerID", "");
            obj.put("DeVotes", "");
            obj.put("DisLoadPrice", "");
            // Filled at serialization time from the device clock, so two calls on the same bill
            // can produce different EndDate values.
            obj.put("EndDate", WellaNexDateUtils.formatDateTime(new Date()));
            obj.put("FallNetID", "");
            obj.put("FavourPrice", "");
            obj.put("favTotal", "");
            obj.put("gAdd", "");
            obj.put("GCustPY", "");
            obj.put("GetCustomer", "");
            obj.put("GetCustomerID", "");
            obj.put("GetPrice", "");
            obj.put("GetPriceIsBal", "");
            obj.put("gMan", "");
            obj.put("GPrice", "");
            obj.put("ifAuditing", "");
            obj.put("ImpPrice", "");
            obj.put("ImpType", "");
            obj.put("isBack", "");
            obj.put("isBalance", "");
            obj.put("isCacelBill", "");
            obj.put("isValid", "");
            obj.put("MoveStock", "");
            // The creating employee's ID is sent as Operator, not the update user's ID.
            obj.put("Operator", getCreateUserEmployeeID());
            obj.put("outTotal", "");
            obj.put("overTotal", "");
            obj.put("PackPrice", "");
            obj.put("PayTotal", "");
            obj.put("PillTotal", "");
            obj.put("Receipt", "");
            obj.put("sAdd", "");
            obj.put("SCustPY", "");
            obj.put("sendDate", "");
            obj.put("ServicePrice", "");
            obj.put("sMan", "");
            obj.put("SPrice", "");
            obj.put("sTel", "");
            obj.put("sType", "");
            obj.put("Summary", "");
            obj.put("SummonsNo", "");
            obj.put("SysCode", "");
            obj.put("TranPrice", "");
            obj.put("TransArea", "");
            obj.put("TransCur", "");
            obj.put("Transfer", "");
            obj.put("TypeNum", "");
            obj.put("IsValid", getIsValid());
            // Only the arrival network point's ID is sent; its name is not.
            obj.put("arrNetID", getReceiveNetDeptID());
            // The flat object is attached now, but indexObj is not serialized until the detail
            // array has also been added below.
            indexObj.put("CompactIndex", obj);

            // Always exactly one detail entry, because the bill holds a single goods line (name,
            // count, weight, volume, package).
            JSONArray detailsObjArr = new JSONArray();
            JSONObject detailsObj = new JSONObject();

            detailsObj.put("GdQty", getGoodsNumber());
            // GdTotal and GdSumTotal both carry PayMoney, so with PayMoney 120.5 each of them is
            // 120.5.
            detailsObj.put("GdTotal", getPayMoney());
            detailsObj.put("DGoodsName", getGoodsName());
            detailsObj.put("BillID", getUploadedDataID());
            detailsObj.put("BID", "");
            detailsObj.put("GoodsID","");
            detailsObj.put("GoodsNo", "");
            // The package value from the row is sent as PackID without change.
            detailsObj.put("PackID", getGoodsPackage());
            detailsObj.put("TypeID","");
            detailsObj.put("yFrank", "");
            detailsObj.put("GdWeight", getWeight());
            // GdPlace carries the volume, matching sSpc in CompactIndex.
            detailsObj.put("GdPlace", getVolume());
            detailsObj.put("GdRunPrice","");
            // Declared-value fee (BaoJiaMoney) goes to GdInsPrice and insurance fee (BaoXianMoney)
            // to GdInsoure; these two charges appear only in the detail entry.
            detailsObj.put("GdInsPrice", getBaoJiaMoney());
            detailsObj.put("GdInRate","");
            detailsObj.put("GdInsoure", getBaoXianMoney());

            detailsObj.put("GdSumTotal", getPayMoney());
            detailsObj.put("bFrank", "");
            detailsObj.put("ConFactor","");
            detailsObj.put("GoodsCode","");
            detailsObj.put("GoodsNo","");
            detailsObj.put("InComePrice","");
            detailsObj.put("insRate","");
            detailsObj.put("Speci","");

            detailsObjArr.put(detailsObj);
            indexObj.put("CompactDetail", detailsObjArr);

            // Serializes the wrapper in compact form without added whitespace.
            return indexObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getServerGuid() {
        return ServerGuid;
    }

    public void setServerGuid(String serverGuid) {
        ServerGuid = serverGuid;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }


    public int getBillID() {
        return BillID;
    }

    public void setBillID(int billID) {
        BillID = billID;
    }

    public String getBillYear() {
        return BillYear;
    }

    public void setBillYear(String billYear) {
        BillYear = billYear;
    }

    public String getBillSystemNo() {
        return BillSystemNo;
    }

    public void setBillSystemNo(String billSystemNo) {
        BillSystemNo = billSystemNo;
    }

    /**
     * Joins the two parts with no separator: BillSystemNo "A" and BillNo "0012" give "A0012". A
     * null part appears as the text "null".
     */
    public String getFullBillNo() {
        return BillSystemNo + BillNo;
    }

    /**
     * Puts the year, a hyphen and the stored date text together. The result is "null-..." if
     * BillYear is null, or "...-null" if BillDate is null.
     */
    public String getFullBillDate() {
        return BillYear + "-" + BillDate;
    }

    /**
     * True only when the stored column was exactly 1.
     */
    public boolean getIsHandInputBill() {
        return IsHandInputBill;
    }

    public void setIsHandInputBill(boolean isHandInputBill) {
        IsHandInputBill = isHandInputBill;
    }

    public String getCreateUserEmployeeID() {
        return CreateUserEmployeeID;
    }

    public void setCreateUserEmployeeID(String createUserEmployeeID) {
        CreateUserEmployeeID = createUserEmployeeID;
    }

    public String getUpdateUserEmployeeID() {
        return UpdateUserEmployeeID;
    }

    public void setUpdateUserEmployeeID(String updateUserEmployeeID) {
        UpdateUserEmployeeID = updateUserEmployeeID;
    }

    /**
     * Read from the row but not included in the upload JSON.
     */
    public int getPrintNumber() {
        return PrintNumber;
    }

    public void setPrintNumber(int printNumber) {
        PrintNumber = printNumber;
    }

    public String getReceiveNetDeptName() {
        return ReceiveNetDeptName;
    }

    public void setReceiveNetDeptName(String receiveNetDeptName) {
        ReceiveNetDeptName = receiveNetDeptName;
    }

    /**
     * Sent by toJson under the key arrNetID.
     */
    public String getReceiveNetDeptID() {
        return ReceiveNetDeptID;
    }

    public void setReceiveNetDeptID(String receiveNetDeptID) {
        ReceiveNetDeptID = receiveNetDeptID;
    }

    public String getSendPhone() {
        return SendPhone;
    }

    public void setSendPhone(String sendPhone) {
        SendPhone = sendPhone;
    }

    /**
     * Sent by toJson in the detail entry under PackID.
     */
    public String getGoodsPackage() {
        return GoodsPackage;
    }

    public void setGoodsPackage(String goodsPackage) {
        GoodsPackage = goodsPackage;
    }

    /**
     * Raw int sent by toJson under IsValid.
     */
    public int getIsValid() {
        return IsValid;
    }

    public void setIsValid(int isValid) {
        IsValid = isValid;
    }

    /**
     * Insurance fee, sent by toJson only in the detail entry as GdInsoure.
     */
    public float getBaoXianMoney() {
        return BaoXianMoney;
    }

    public void setBaoXianMoney(float baoXianMoney) {
        BaoXianMoney = baoXianMoney;
    }

    /**
     * Declared-value fee, sent by toJson only in the detail entry as GdInsPrice.
     */
    public float getBaoJiaMoney() {
        return BaoJiaMoney;
    }

    public void setBaoJiaMoney(float baoJiaMoney) {
        BaoJiaMoney = baoJiaMoney;
    }
}
