/*
 * Pulls the app's reference tables from a sync server and inserts or updates them in the local
 * database for one server, identified by serverGuid. syncBasicDatabase checks the URL, probes the
 * server, then runs eleven per-table methods in a fixed order. Before each one it posts a progress
 * message to an optional Handler, and it collects a failure line for any table that returns false.
 * Each per-table method fetches JSON for its table key, reads the "data" array, and for every row
 * inserts or updates a record keyed by serverGuid and the row's id. checkBasicDatabaseIsChanged
 * compares the server's latest change date with the locally stored last sync date, so callers can
 * decide whether a full run is needed.
 */
package com.fennovan.wuliuapp.datasync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.dao.AccInfoDao;
import com.fennovan.wuliuapp.dao.AppSystemConfigDao;
import com.fennovan.wuliuapp.dao.AreaInfoDao;
import com.fennovan.wuliuapp.dao.CustomerDao;
import com.fennovan.wuliuapp.dao.EmployeeInfoDao;
import com.fennovan.wuliuapp.dao.GoodsInfoDao;
import com.fennovan.wuliuapp.dao.NetInfoDao;
import com.fennovan.wuliuapp.dao.PayModeDao;
import com.fennovan.wuliuapp.dao.SendModeDao;
import com.fennovan.wuliuapp.dao.StockInfoDao;
import com.fennovan.wuliuapp.dao.SystemConfigDao;
import com.fennovan.wuliuapp.dao.UserDao;
import com.fennovan.wuliuapp.data.CustomerInfo;
import com.fennovan.wuliuapp.data.EmployeeInfo;
import com.fennovan.wuliuapp.data.GoodsInfo;
import com.fennovan.wuliuapp.data.User;
import com.fennovan.wuliuapp.utils.CallHHBHttpHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 基础数据库同步类
 * */
public class BasicDatabaseSyncHelper {
	/**
	 * Message.what value given to every progress message from sendSyncHintMessage, which lets the
	 * receiving Handler tell them apart from its other messages; 3*65536+1 evaluates to 196609.
	 */
	public static int ON_SYNCING_DATABASE_MESSAGE_CODE=3*65536+1;

	/**
	 * Runs the full sync and returns a message for the user: empty means every table synced,
	 * otherwise it holds either a single setup error or one failure line per failed table. Tables
	 * are attempted one after another, each waiting for its HTTP call, and a failed table does not
	 * stop the later ones. msgHandler may be null.
	 */
	public static String syncBasicDatabase(Context context,String serviceUrl,String serverGuid,String userLoginName,String password,Handler msgHandler){
		String message="";
		AppSystemConfigDao sysDao=new AppSystemConfigDao(context);
		// With no URL, no table is touched and the last sync date is not written; the returned
		// text is the only sign of the problem.
		if(WellaNexStringUtils.isNullOrEmpty(serviceUrl)){
			message="未查找到同步服务器URL！";
		}else{
			// One probe call guards all eleven table requests, so an unreachable server yields one
			// error message instead of eleven failure lines.
			Boolean testResult=CallHHBHttpHelper.testCallHttpServer(serviceUrl);
			if(!testResult){
				message="测试服务器URL失败！";
			}else{
				// Progress indices run 1 to 11 in this order, so a receiver can compute a
				// completion fraction; for example "AreaInfo;5" is the fifth step of eleven.
				sendSyncHintMessage(msgHandler,"SystemConfig",1);
				// Collects one newline-terminated line per failed table; for example, if AccInfo
				// and User fail, the result is "同步AccInfo失败\n同步User失败\n".
				StringBuffer sb=new StringBuffer();
				Boolean result=syncSystemConfigTable(context, serviceUrl, serverGuid, userLoginName, password);
				if(!result){
					sb.append("同步SystemConfig失败\n");
				}
				sendSyncHintMessage(msgHandler,"AccInfo",2);
				result=syncAccInfoTable(context, serviceUrl, serverGuid, userLoginName, password);
				if(!result){
					sb.append("同步AccInfo失败\n");
				}
				
				sendSyncHintMessage(msgHandler,"SendMode",3);
				result=syncSendModeTable(context, serviceUrl, serverGuid, userLoginName, password);
				if(!result){
					sb.append("同步SendMode失败\n");
				}
				sendSyncHintMessage(msgHandler,"PayMode",4);
				result=syncPayModeTable(context, serviceUrl, serverGuid, userLoginName, password);
				if(!result){
					sb.append("同步PayMode失败\n");
				}
				sendSyncHintMessage(msgHandler,"AreaInfo",5);
				result=syncAreaInfoTable(context, serviceUrl, serverGuid, userLoginName, password);
				if(!result){
					sb.append("同步AreaInfo失败\n");
				}
				
				sendSyncHintMessage(msgHandler,"NetInfo",6);
				result=syncNetInfoTable(context, serviceUrl, serverGuid, userLoginName, password);
				if(!result){
					sb.append("同步NetInfo失败\n");
				}
				
				sendSyncHintMessage(msgHandler,"StockInfo",7);
				result=syncStockInfoTable(context, serviceUrl, serverGuid, userLoginName, password);
				if(!result){
					sb.append("同步StockInfo失败\n");
				}
				
				sendSyncHintMessage(msgHandler,"EmpInfo",8);
				result=syncEmployeeInfoTable(context, serviceUrl, serverGuid, userLoginName, password);
				if(!result){
					sb.append("同步EmpInfo失败\n");
				}
				
				sendSyncHintMessage(msgHandler,"User",9);
				result=syncUserTable(context, serviceUrl, serverGuid, userLoginName, password);
				if(!result){
					sb.append("同步User失败\n");
				}
				
				sendSyncHintMessage(msgHandler,"Customer",10);
				result=syncCustomersInfo(context, serviceUrl, serverGuid, userLoginName, password);
				if(!result){
					sb.append("同步Customer失败\n");
				}
				
				sendSyncHintMessage(msgHandler,"GoodsInfo",11);
				result=syncGoodsInfo(context, serviceUrl, serverGuid, userLoginName, password);
				if(!result){
					sb.append("同步GoodsInfo失败\n");
				}
								
				// The sync date is written only when every table synced, so a failed table is
				// still seen as changed and synced again. checkBasicDatabaseIsChanged compares the
				// server's latest change date against this stored value.
				message=sb.toString();
				if(message.length()==0){
					sysDao.saveLastSyncDate(serverGuid);//同步完成后写同步时间
				}
			}
		}
		return message;
	}
	
	/**
	 * Posts one progress notice per table. The text payload packs the table label and its 1-based
	 * step number separated by a semicolon, so the receiver must split on ';' to recover both.
	 */
	private static void sendSyncHintMessage(Handler handler,String tableName,int indexNo){
		// Progress reporting is optional: a null handler skips the notice without affecting the
		// sync.
		if(handler != null){
			Message msg=new Message();
			msg.what = BasicDatabaseSyncHelper.ON_SYNCING_DATABASE_MESSAGE_CODE;
			msg.obj=tableName+";"+indexNo;
			handler.sendMessage(msg);
		}
	}
	/*
	 * 检查基础数据库是否有变更
	 * */
	public static boolean checkBasicDatabaseIsChanged(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		// Defaults to false, so a missing URL, a null server date or any exception all mean "no
		// change".
		boolean result=false;
		try{
			AppSystemConfigDao sysDao=new AppSystemConfigDao(context);
			if(!WellaNexStringUtils.isNullOrEmpty(serviceUrl)){
				// The server query uses the login but not serverGuid, while the local date is
				// looked up per serverGuid.
				Date lastestChangeDate=CallHHBHttpHelper.getTableLastestChangeDate(serviceUrl, userLoginName, password);
				Date lastSyncDate=sysDao.getLastSyncDate(serverGuid);
				// Only a known server date can signal a change. Worked cases: no local date yet
				// gives true; local 1,000 ms and server 2,000 ms gives true; equal times give
				// false because the comparison is strict.
				if(lastestChangeDate!=null){
					if(lastSyncDate==null){
						result=true;
					}else if(lastSyncDate.getTime()<lastestChangeDate.getTime()){
						result=true;
					}
				}
			}
		}catch(Exception ex){
			// Errors here are only printed, not written to the file log as the table sync methods
			// do.
			ex.printStackTrace();
		}
		return result;
	}

	/*
	 * 同步车厢表
	 * */
	private static boolean syncStockInfoTable(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		boolean result=false;
		// The HTTP call sits outside the try, so anything it throws propagates to
		// syncBasicDatabase rather than becoming false; "stockinfo" selects which table the server
		// returns.
		String jsonResult=CallHHBHttpHelper.syncDatabase(serviceUrl, userLoginName, password, "stockinfo");
		try{
			// A null or empty response counts as success with nothing to apply, so this table adds
			// no failure line when the server sends nothing.
			if(WellaNexStringUtils.isNullOrEmpty(jsonResult)){
				result=true;
			}else{
				StockInfoDao stockDao=new StockInfoDao(context);
				JSONObject jsonObject = new JSONObject(jsonResult);
				// A response whose "data" is absent or JSON null also counts as success; local
				// rows are left as they are, since this code only inserts and updates and never
				// deletes.
				if(!jsonObject.isNull("data")){
					String aString = jsonObject.getString("data");
					// Reading "data" as a string and reparsing it accepts both a real JSON array
					// and a string containing one, because org.json turns a nested array into its
					// text form.
					JSONArray aJsonArray = new JSONArray(aString);
					int length = aJsonArray.length();
					for(int i=0;i<length;i++){
						// Per-row try: a row with a missing key or a non-numeric ComID is printed
						// and skipped, and the loop moves on to the next row.
						try{
							JSONObject rowJson = aJsonArray.getJSONObject(i);
							String StockID = rowJson.getString("StockID");
							String ParID = rowJson.getString("ParID");
							String StockNo = rowJson.getString("StockNo");
							String StockName = rowJson.getString("StockName");
							String NetID = rowJson.getString("NetID");
							// EmpID is not read from the server, so every stock row synced here is
							// passed an empty EmpID.
							String EmpID = "";
							int ComID = rowJson.getInt("ComID");
							// Keyed by serverGuid plus StockID, so the same id under two servers
							// gives two separate local rows, and a duplicate id within one
							// response ends with the later row's values.
							if(stockDao.checkStockInfoExist(serverGuid, StockID)){
								stockDao.updateStockInfo(serverGuid, StockID,ParID,StockNo,StockName,NetID,EmpID,ComID);
							}else{
								stockDao.insertStockInfo(serverGuid, StockID,ParID,StockNo,StockName,NetID,EmpID,ComID);
							}

						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				// Set once the array has been walked, so skipped rows still leave the table
				// reported as synced.
				result=true;
			}
		}catch(Exception ex){
			// Reached when the response is not a JSON object, "data" cannot be parsed as an array,
			// or the DAO constructor throws; result stays false and the table gets a failure line.
			ex.printStackTrace();
			WellaNexFileLoger.log("syncStockInfoTable.Error", ex);
		}

		return result;
	}
	/*
	 * 同步网点表
	 * */
	private static boolean syncNetInfoTable(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		boolean result=false;
		// Same flow as the stock sync, fetched under the "netinfo" key and keyed locally by
		// NetDeptID.
		String jsonResult=CallHHBHttpHelper.syncDatabase(serviceUrl, userLoginName, password, "netinfo");
		try{
			if(WellaNexStringUtils.isNullOrEmpty(jsonResult)){
				result=true;
			}else{
				NetInfoDao netDao=new NetInfoDao(context);
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(!jsonObject.isNull("data")){
					String aString = jsonObject.getString("data");
					JSONArray aJsonArray = new JSONArray(aString);
					int length = aJsonArray.length();
					for(int i=0;i<length;i++){
						try{
							JSONObject rowJson = aJsonArray.getJSONObject(i);
							String NetDeptID = rowJson.getString("NetDeptID");
							String ParID = rowJson.getString("ParID");
							String NetDeptNo = rowJson.getString("NetDeptNo");
							String NetDeptName = rowJson.getString("NetDeptName");
							// ShortName is not taken from the response; each insert and update is
							// passed an empty string for it.
							String ShortName = "";
							String Manager = rowJson.getString("Manager");
							String Tel = rowJson.getString("Tel");
							String Address = rowJson.getString("Address");
							String PreCode = rowJson.getString("PreCode");
							// ComID must be numeric here; getInt accepts a number or a numeric
							// string, otherwise the row is skipped.
							int ComID = rowJson.getInt("ComID");
							if(netDao.checkNetInfoExist(serverGuid, NetDeptID)){
								netDao.updateNetInfo(serverGuid, NetDeptID, ParID, NetDeptNo, NetDeptName, ShortName, Manager, Tel, Address, PreCode, ComID);
							}else{
								netDao.insertNetInfo(serverGuid, NetDeptID, ParID, NetDeptNo, NetDeptName, ShortName, Manager, Tel, Address, PreCode, ComID);
							}

						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				result=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			WellaNexFileLoger.log("syncNetInfoTable.Error", ex);
		}

		return result;
	}

	/*
	 * 同步会计科目表
	 * */
	private static boolean syncAccInfoTable(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		boolean result=false;
		// Fetched under the "accinfo" key; the raw response is also printed to standard output
		// before parsing.
		String jsonResult=CallHHBHttpHelper.syncDatabase(serviceUrl, userLoginName, password, "accinfo");
		System.out.println("AccInfoResult="+jsonResult);
		try{
			if(WellaNexStringUtils.isNullOrEmpty(jsonResult)){
				result=true;
			}else{
				AccInfoDao accDao=new AccInfoDao(context);
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(!jsonObject.isNull("data")){
					String aString = jsonObject.getString("data");
					JSONArray aJsonArray = new JSONArray(aString);
					int length = aJsonArray.length();
					for(int i=0;i<length;i++){
						try{
							JSONObject rowJson = aJsonArray.getJSONObject(i);
							String AccID = rowJson.getString("AccID");
							String ParID = rowJson.getString("ParID");
							String AccNo = rowJson.getString("AccNo");
							String AccName = rowJson.getString("AccName");
							// Keyed by serverGuid and AccID; all four text fields are required in
							// each row.
							if(accDao.checkAccInfoExist(serverGuid, AccID)){
								accDao.updateAccInfo(serverGuid, AccID, ParID, AccNo, AccName);
							}else{
								accDao.insertAccInfo(serverGuid, AccID, ParID, AccNo, AccName);
							}
							// Logged to the file log only after the insert or update returned
							// without throwing.
							WellaNexFileLoger.log("SyncAccInfoTable:AccID="+AccID+"; AccName="+AccName);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				result=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			WellaNexFileLoger.log("syncAccInfoTable.Error", ex);
		}
		
		return result;
	}
	
	/*
	 * 同步到达地表
	 * */
	private static boolean syncAreaInfoTable(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		boolean result=false;
		// Fetched under the "areainfo" key and keyed locally by AreaID.
		String jsonResult=CallHHBHttpHelper.syncDatabase(serviceUrl, userLoginName, password, "areainfo");
		try{
			if(WellaNexStringUtils.isNullOrEmpty(jsonResult)){
				result=true;
			}else{
				AreaInfoDao areaInfoDao=new AreaInfoDao(context);
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(!jsonObject.isNull("data")){
					String aString = jsonObject.getString("data");
					JSONArray aJsonArray = new JSONArray(aString);
					int length = aJsonArray.length();
					for(int i=0;i<length;i++){
						try{
							JSONObject rowJson = aJsonArray.getJSONObject(i);
							String AreaID = rowJson.getString("AreaID");
							String ParID = rowJson.getString("ParID");
							String AreaNo = rowJson.getString("AreaNo");
							String AreaName = rowJson.getString("AreaName");
							// isUse is required and must be numeric; a row without it is skipped
							// entirely.
							int isUse = rowJson.getInt("isUse");
							String TranID="";
							// TranID is optional: when the key is missing, getString throws, the
							// inner catch swallows it, and the row is saved with an empty TranID.
							try{
							   TranID=rowJson.getString("TranID");
							}catch(Exception ex){
							}
							if(areaInfoDao.checkAreaInfoExist(serverGuid, AreaID)){
								areaInfoDao.updateAreaInfo(serverGuid, AreaID, ParID, AreaNo, AreaName, isUse, TranID);
							}else{
								areaInfoDao.insertAreaInfo(serverGuid, AreaID, ParID, AreaNo, AreaName, isUse, TranID);
							}

						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				result=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			WellaNexFileLoger.log("syncAreaInfoTable.Error", ex);
		}
		
		return result;
	}
	
	/*
	 * 同步配送方式表
	 * */
	private static boolean syncSendModeTable(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		boolean result=false;
		// Fetched under "sendmode" and keyed by SID; isShow, isSort and isDefault must all be
		// numeric or the row is skipped.
		String jsonResult=CallHHBHttpHelper.syncDatabase(serviceUrl, userLoginName, password, "sendmode");
		try{
			if(WellaNexStringUtils.isNullOrEmpty(jsonResult)){
				result=true;
			}else{
				SendModeDao sendModeDao=new SendModeDao(context);
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(!jsonObject.isNull("data")){
					String aString = jsonObject.getString("data");
					JSONArray aJsonArray = new JSONArray(aString);
					int length = aJsonArray.length();
					for(int i=0;i<length;i++){
						try{
							JSONObject rowJson = aJsonArray.getJSONObject(i);
							String SID = rowJson.getString("SID");
							String SDName = rowJson.getString("SDName");
							String SFName = rowJson.getString("SFName");
							int isShow = rowJson.getInt("isShow");
							int isSort = rowJson.getInt("isSort");
							int isDefault = rowJson.getInt("isDefault");
							if(sendModeDao.checkSendModeExist(serverGuid, SID)){
								sendModeDao.updateSendMode(serverGuid, SID, SDName, SFName, isShow, isSort, isDefault);
							}else{
								sendModeDao.insertSendMode(serverGuid, SID, SDName, SFName, isShow, isSort, isDefault);
							}

						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				result=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			WellaNexFileLoger.log("syncSendModeTable.Error", ex);
		}
		
		return result;
	}
	
	/*
	 * 同步付款方式表
	 * */
	private static boolean syncPayModeTable(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		boolean result=false;
		// Mirrors the send-mode sync, with PayID as the key and fctName as the second name field,
		// fetched under "paymode".
		String jsonResult=CallHHBHttpHelper.syncDatabase(serviceUrl, userLoginName, password, "paymode");
		try{
			if(WellaNexStringUtils.isNullOrEmpty(jsonResult)){
				result=true;
			}else{
				PayModeDao payModeDao=new PayModeDao(context);
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(!jsonObject.isNull("data")){
					String aString = jsonObject.getString("data");
					JSONArray aJsonArray = new JSONArray(aString);
					int length = aJsonArray.length();
					for(int i=0;i<length;i++){
						try{
							JSONObject rowJson = aJsonArray.getJSONObject(i);
							String PayID = rowJson.getString("PayID");
							String PayName = rowJson.getString("PayName");
							String fctName = rowJson.getString("fctName");
							int isShow = rowJson.getInt("isShow");
							int isSort = rowJson.getInt("isSort");
							int isDefault = rowJson.getInt("isDefault");
							if(payModeDao.checkPayModeExist(serverGuid, PayID)){
								payModeDao.updatePayMode(serverGuid, PayID, PayName, fctName, isShow, isSort, isDefault);
							}else{
								payModeDao.insertPayMode(serverGuid, PayID, PayName, fctName, isShow, isSort, isDefault);
							}

						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				result=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			WellaNexFileLoger.log("syncPayModeTable.Error", ex);
		}

		return result;
	}
	
	/*
	 * 同步员工表
	 * */
	private static boolean syncEmployeeInfoTable(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		boolean result=false;
		// Fetched under "empinfo"; rows are wrapped in an EmployeeInfo object that carries
		// serverGuid and is also passed serverGuid separately.
		String jsonResult=CallHHBHttpHelper.syncDatabase(serviceUrl, userLoginName, password, "empinfo");
		try{
			if(WellaNexStringUtils.isNullOrEmpty(jsonResult)){
				result=true;
			}else{
				EmployeeInfoDao employeeDao=new EmployeeInfoDao(context);
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(!jsonObject.isNull("data")){
					String aString = jsonObject.getString("data");
					JSONArray aJsonArray = new JSONArray(aString);
					int length = aJsonArray.length();
					for(int i=0;i<length;i++){
						try{
							JSONObject rowJson = aJsonArray.getJSONObject(i);
							String EmployeeID = rowJson.getString("EmployeeID");
							String ParID = rowJson.getString("ParID");
							String EmployeeNo = rowJson.getString("EmployeeNo");
							String EmployeeName = rowJson.getString("EmployeeName");
							// ComID is read as text here, while the stock and net syncs read it
							// with getInt, so a non-numeric ComID is kept for employees but causes
							// a stock or net row to be skipped.
							String ComID = rowJson.getString("ComID");
							String NetDeptID = rowJson.getString("NetDeptID");
							// AreaID is not in the response; every employee synced here is given
							// an empty AreaID.
							String AreaID = "";
							EmployeeInfo info=new EmployeeInfo();
							info.setEmployeeID(EmployeeID);
							info.setParID(ParID);
							info.setEmployeeNo(EmployeeNo);
							info.setEmployeeName(EmployeeName);
							info.setComID(ComID);
							info.setNetDeptID(NetDeptID);
							info.setAreaID(AreaID);
							info.setServerGuid(serverGuid);
							
							// Keyed by serverGuid and EmployeeID.
							if(employeeDao.checkEmployeeInfoExist(serverGuid, EmployeeID)){
								employeeDao.updateEmployeeInfo(serverGuid, info);
							}else{
								employeeDao.insertEmployeeInfo(serverGuid, info);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				result=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			WellaNexFileLoger.log("syncPayModeTable.Error", ex);
		}

		return result;
	}
	
	/*
	 * 同步用户表
	 * */
	private static boolean syncUserTable(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		boolean result=false;
		// Fetched under "user"; user rows are keyed by EmployeeID, the same id the employee table
		// synced just before uses.
		String jsonResult=CallHHBHttpHelper.syncDatabase(serviceUrl, userLoginName, password, "user");
		try{
			if(WellaNexStringUtils.isNullOrEmpty(jsonResult)){
				result=true;
			}else{
				UserDao userDao=new UserDao(context);
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(!jsonObject.isNull("data")){
					String aString = jsonObject.getString("data");
					JSONArray aJsonArray = new JSONArray(aString);
					int length = aJsonArray.length();
					for(int i=0;i<length;i++){
						try{
							JSONObject rowJson = aJsonArray.getJSONObject(i);
							String EmployeeID = rowJson.getString("EmployeeID");
							String EmployeeName = rowJson.getString("EmployeeName");
							String ComID = rowJson.getString("ComID");
							// The server key is spelled "lastLogin" with a lowercase l, unlike the
							// other keys; the value is stored as text without date parsing, and a
							// row without it is skipped.
							String LastLogin = rowJson.getString("lastLogin");
							User info=new User();
							info.setEmployeeID(EmployeeID);
							info.setEmployeeName(EmployeeName);
							info.setComID(ComID);
							info.setLastLogin(LastLogin);
							info.setServerGuid(serverGuid);
							WellaNexFileLoger.log("SyncUserTable:EmployeeID="+EmployeeID+"; EmployeeName="+EmployeeName);
							if(userDao.checkUserExist(serverGuid, EmployeeID)){
								userDao.updateUser(serverGuid, info);
							}else{
								userDao.insertUser(serverGuid, info);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				result=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			WellaNexFileLoger.log("syncPayModeTable.Error", ex);
		}

		return result;
	}
	
	/*
	 * 同步系统配置表
	 * */
	private static boolean syncSystemConfigTable(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		boolean result=false;
		// Runs first in syncBasicDatabase; fetched under "sysconfig" and keyed by ConfigNo.
		String jsonResult=CallHHBHttpHelper.syncDatabase(serviceUrl, userLoginName, password, "sysconfig");
		try{
			if(WellaNexStringUtils.isNullOrEmpty(jsonResult)){
				result=true;
			}else{
				SystemConfigDao systemConfigDao=new SystemConfigDao(context);
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(!jsonObject.isNull("data")){
					String aString = jsonObject.getString("data");
					JSONArray aJsonArray = new JSONArray(aString);
					int length = aJsonArray.length();
					for(int i=0;i<length;i++){
						// There is no per-row try here: one row missing ConfigNo, ConfigName or
						// ConfigValue ends the loop, later rows stay unapplied, and the whole
						// table reports failure, while rows written before it remain.
						JSONObject rowJson = aJsonArray.getJSONObject(i);
						String ConfigNo = rowJson.getString("ConfigNo");
						String ConfigName = rowJson.getString("ConfigName");
						String ConfigValue = rowJson.getString("ConfigValue");
						if(systemConfigDao.checkSystemConfigExist(serverGuid, ConfigNo)){
							systemConfigDao.updateSystemConfig(serverGuid, ConfigNo, ConfigName, ConfigValue);
						}else{
							systemConfigDao.insertSystemConfig(serverGuid, ConfigNo, ConfigName, ConfigValue);
						}
					}
				}
				result=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			WellaNexFileLoger.log("SyncSystemConfigTable.Error", ex);
		}

		return result;
	}
	
	/*
	 * 同步客户表
	 * */
	private static boolean syncCustomersInfo(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		boolean result=false;
		// Fetched under "customer"; customers are keyed by their code rather than an ID field.
		String jsonResult=CallHHBHttpHelper.syncDatabase(serviceUrl, userLoginName, password, "customer");
		try{
			if(WellaNexStringUtils.isNullOrEmpty(jsonResult)){
				result=true;
			}else{
				CustomerDao custDao=new CustomerDao(context);
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(!jsonObject.isNull("data")){
					String aString = jsonObject.getString("data");
					JSONArray aJsonArray = new JSONArray(aString);
					int length = aJsonArray.length();
					for(int i=0;i<length;i++){
						try{
							JSONObject rowJson = aJsonArray.getJSONObject(i);
							String code = rowJson.getString("code");
							String name = rowJson.getString("name");
							String tel = rowJson.getString("tel");
							String address = rowJson.getString("address");
							// flag must be numeric; a row whose flag fails getInt is skipped.
							int flag = rowJson.getInt("flag");
							
							CustomerInfo info=new CustomerInfo();
							info.setCode(code);
							info.setCustomerName(name);
							info.setTel(tel);
							info.setAddress(address);
							info.setFlag(flag);
							
							WellaNexFileLoger.log("SyncCustomerTable:Code="+code+"; name="+name);
							// Matches on serverGuid and code, so two rows with one code end with
							// the later row's values.
							if(custDao.checkCustomerInfoExist(serverGuid, code)){
								custDao.updateCustomerInfo(serverGuid, code, name, tel, address,flag);
							}else{
								custDao.insertCustomerInfo(serverGuid, code, name, tel, address,flag);
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				result=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			WellaNexFileLoger.log("syncCustomersInfo.Error", ex);
		}

		return result;
	}
	
	/*
	 * 同步货名表
	 * */
	private static boolean syncGoodsInfo(Context context,String serviceUrl,String serverGuid,String userLoginName,String password){
		boolean result=false;
		// Last table in the run, fetched under "goodsinfo" and keyed by GoodsID; each applied row
		// is also written to the file log.
		String jsonResult=CallHHBHttpHelper.syncDatabase(serviceUrl, userLoginName, password, "goodsinfo");
		try{
			if(WellaNexStringUtils.isNullOrEmpty(jsonResult)){
				result=true;
			}else{
				GoodsInfoDao goodsDao=new GoodsInfoDao(context);
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(!jsonObject.isNull("data")){
					String aString = jsonObject.getString("data");
					JSONArray aJsonArray = new JSONArray(aString);
					int length = aJsonArray.length();
					for(int i=0;i<length;i++){
						try{
							JSONObject rowJson = aJsonArray.getJSONObject(i);
							String goodsID = rowJson.getString("GoodsID");
							String parID = rowJson.getString("ParID");
							String GoodsNo  = rowJson.getString("GoodsNo");
							String goodsName = rowJson.getString("GoodsName");
							// GdPack is required as text; a row without it is skipped like any row
							// with a missing field.
							String GdPack = rowJson.getString("GdPack");
							GoodsInfo info=new GoodsInfo();
							info.setGoodsID(goodsID);
							info.setParID(parID);
							info.setGoodsNo(GoodsNo);
							info.setGoodsName(goodsName);
							info.setGdPack(GdPack);
							
							WellaNexFileLoger.log("syncGoodsInfo GoodsID="+goodsID+"; goodsName="+goodsName);
							
							if(goodsDao.checkGoodsInfoExist(serverGuid, goodsID)){
								goodsDao.updateGoodsInfo(serverGuid, goodsID, parID, GoodsNo, goodsName, GdPack);
							}else{
								goodsDao.insertGoodsInfo(serverGuid, goodsID, parID, GoodsNo, goodsName, GdPack);
							}
							
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				// Returning true here lets the run end with an empty message when every earlier
				// table also succeeded, which is what lets syncBasicDatabase save the sync date.
				result=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			WellaNexFileLoger.log("syncPayModeTable.Error", ex);
		}

		return result;
	}
}
