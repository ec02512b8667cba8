/*
 * Sends HTTP form posts and one GET to a logistics server. Request fields are encoded as GB2312,
 * and each reply is read back as GB2312 text with a newline after every line. Simple calls go
 * through callHttp and return the raw reply text. They return the HTTPERROR sentinel when the
 * request cannot be sent or answered, and an empty string when the body cannot be read. The
 * two-step calls (GPS upload, reports, bill search, payment) first post the user name and password
 * to a login URL and require the JSON reply's code to be "0". Only then do they post the real
 * request on the same client, and org.json turns the code, err and data fields into result
 * objects.
 */
package com.fennovan.wuliuapp.utils;

import com.wellanex.framework.common.WellaNexFileLoger;
import com.wellanex.framework.common.WellaNexStringUtils;
import com.fennovan.wuliuapp.data.GPSInfo;
import com.fennovan.wuliuapp.data.PayBillInfoResult;
import com.fennovan.wuliuapp.data.SearchBillInfoResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the only fields are constants, so calls share no state; each public
 * call builds its own client.
 */
public class CallHHBHttpHelper {
	/**
	 * Both timeouts are in milliseconds, so connecting and waiting for data each give up after 60
	 * seconds. A timeout before the body stream is obtained yields the HTTPERROR result, while one
	 * during body reading yields the read-failure result.
	 */
	private static final int REQUEST_TIMEOUT = 60000;
	private static final int SO_TIMEOUT = 60000;
	/**
	 * Posts aParams as a url-encoded GB2312 form to uriAPI and returns the whole body as text. A
	 * failure up to obtaining the body stream returns CALL_HTTP_ERROR_RESULT, and a failure while
	 * reading it returns an empty string, which callers test for separately. A null or empty list
	 * sends a POST with no body. The status code is not examined, so an error page body is
	 * returned like any other reply.
	 */
	private static String callHttp(String uriAPI, List<BasicNameValuePair> aParams)
	{
		InputStream is = null;
		try{
		 HttpParams httpParameters = new BasicHttpParams();
		 HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		 HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		 // A fresh client per call means separate callHttp requests share no connection or
		 // cookies.
		 HttpClient httpclient = new DefaultHttpClient(httpParameters);
         HttpPost httppost = new HttpPost(uriAPI);         
        
         if (aParams != null && aParams.size() > 0) {
        	 httppost.setEntity(new UrlEncodedFormEntity(aParams, "GB2312"));
         }
         HttpResponse response = httpclient.execute(httppost);

         HttpEntity entity = response.getEntity();

         is = entity.getContent();
        }catch(Exception e)
        {
        	e.printStackTrace();
        	return CALL_HTTP_ERROR_RESULT;
        }
		
		try{
         // Decoding uses the same GB2312 charset as the request form, so a reply in another
         // encoding comes back as mis-decoded text rather than an exception.
         BufferedReader reader = new BufferedReader(new InputStreamReader(is,"GB2312"));
         StringBuilder sb = new StringBuilder();
         String line = null;
         while ((line = reader.readLine()) != null) {
             // readLine drops each line ending and a plain \n is appended, so a reply "a\r\nb"
             // comes back as "a\nb\n"; the trailing newline does not disturb JSON parsing.
             sb.append(line + "\n");
         }
         is.close();
         String result = sb.toString();
         return result;
        }catch(Exception e)
        {
        	e.printStackTrace();
        	// A read that fails midway still releases the connection.
        	try {
        		is.close();
        	} catch (Exception closeError) {
        	}
        	// Returning an empty string here, not the sentinel, lets callers tell a broken read
        	// from a failed request.
        	return "";
        }
	}
	
	/**
	 * Uses the same two-phase error contract as callHttp but sends a GET with no form body, so any
	 * query must already be in uriAPI. Returns the template text, HTTPERROR, or an empty string.
	 */
	public static String downloadPrintTemplate(String uriAPI)
	{
		InputStream is = null;
		try{
			 HttpParams httpParameters = new BasicHttpParams();
			 HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
			 HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
			 HttpClient httpclient = new DefaultHttpClient(httpParameters);
	         HttpGet httget = new HttpGet(uriAPI);         	        	         	         

	         HttpResponse response = httpclient.execute(httget);

	         HttpEntity entity = response.getEntity();

	         is = entity.getContent();
	        }catch(Exception e)
	        {
	        	e.printStackTrace();
	        	return CALL_HTTP_ERROR_RESULT;
	        }
		
		try{
	         BufferedReader reader = new BufferedReader(new InputStreamReader(is,"GB2312"));
	         StringBuilder sb = new StringBuilder();
	         String line = null;
	         while ((line = reader.readLine()) != null) {
	             sb.append(line + "\n");
	         }
	         is.close();
	         String result = sb.toString();
	         return result;
	        }catch(Exception e)
	        {
	        	e.printStackTrace();
	        	// A read that fails midway still releases the connection.
	        	try {
	        		is.close();
	        	} catch (Exception closeError) {
	        	}
	        	return "";
	        }
	}
	
	/**
	 * Logs in at loginUrl, then posts one GPS point to url. Returns the raw upload reply on
	 * success, and the raw login reply when login is rejected or its reply is not JSON. Returns
	 * HTTPERROR when either request cannot be built or sent, and an empty string when a reply body
	 * cannot be read.
	 */
	public static String uploadGPSInfo(String loginUrl, String url, GPSInfo anInfo, String anUserLoginName, String aPassword)
	{
		 HttpParams httpParameters = new BasicHttpParams();
		 HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		 HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		 HttpClient httpclient = new DefaultHttpClient(httpParameters);
         HttpPost httppost = new HttpPost(loginUrl);
        
         InputStream is = null;
         try
         {        
	        List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
	        
	        params.add(new BasicNameValuePair("u", anUserLoginName));
	        params.add(new BasicNameValuePair("p", aPassword));
            
	        if (params != null && params.size() > 0) {
	       	 httppost.setEntity(new UrlEncodedFormEntity(params, "GB2312"));
	        }
	
	        HttpResponse response = httpclient.execute(httppost);	      
	        HttpEntity entity = response.getEntity();
	
	        is = entity.getContent();
	        
         }catch(Exception e)
         {
        	 e.printStackTrace();
        	 return CALL_HTTP_ERROR_RESULT;
         }
        
        
        try
        {     
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"GB2312"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            String result = sb.toString();
           
            // Set only when the login reply parses as JSON and its code is "0". Any other case,
            // including a reply without a code field, returns the login text unchanged.
            boolean vIsLogin = false;
            
            try
            {            	
                JSONObject obj = new JSONObject(result);    
               
                String vCode = obj.getString("code");    
                
                if (!WellaNexStringUtils.equals("0", vCode)) {
               	 return result;                	
                }else 
                	vIsLogin = true;
            }catch(JSONException jsone)
            {         	
            	
            }
            
            if (!vIsLogin)
            	return result;
            
            // Failures building or sending the upload return HTTPERROR from this inner catch,
            // while failures reading the login body fall to the outer catch and return an empty
            // string.
            try
            {
            // Only httppost is replaced and httpclient is kept, so cookies set by the login reply
            // are sent with the upload.
            httppost = new HttpPost(url);       	        	         
           	        
 	        List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
 	        
 	        params.add(new BasicNameValuePair("u", anUserLoginName));
 	        params.add(new BasicNameValuePair("p", aPassword));
 	        params.add(new BasicNameValuePair("ptype", "phgps"));
 	        // The x coordinate goes in lo and y in la, each as its String.valueOf text. ptype is
 	        // fixed to phgps, and dt takes the creation time string as the GPSInfo holds it.
 	        params.add(new BasicNameValuePair("phone", anInfo.getMobilePhone()));
 	        params.add(new BasicNameValuePair("lo", String.valueOf(anInfo.getX())));
 	        params.add(new BasicNameValuePair("la", String.valueOf(anInfo.getY())));
 	        params.add(new BasicNameValuePair("mc", anInfo.getIMEIValue()));
 	        params.add(new BasicNameValuePair("dt", anInfo.getCreateDateTime()));
    	        
 	        if (params != null && params.size() > 0) {
 	       	 httppost.setEntity(new UrlEncodedFormEntity(params, "GB2312"));
 	        }
 	
 	        HttpResponse response = httpclient.execute(httppost);
 	        
 	       HttpEntity entity = response.getEntity();
 	
 	       is = entity.getContent();
           }
           catch(Exception e)
           {
          	 e.printStackTrace();
          	 return CALL_HTTP_ERROR_RESULT;
           }  
        }catch(Exception e)
        {
        	e.printStackTrace();
        	return "";
        }
        
           // is now holds the upload reply stream, which is read the same way as the login reply.
           try
           {
        	  BufferedReader reader = new BufferedReader(new InputStreamReader(is,"GB2312"));
        	  
              StringBuilder sb = new StringBuilder();
              String line = null;
              while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
              }
              is.close();
              String result = sb.toString();
              
              return result;
           }catch(Exception e)
           {
        	   e.printStackTrace();
        	// A read that fails midway still releases the connection.
        	try {
        		is.close();
        	} catch (Exception closeError) {
        	}
        	return "";
           }     
        
       
	}
	
	/**
	 * Posts the credentials once through callHttp and folds the reply into a LoginResult that
	 * carries the given name and password whatever the outcome. Success needs a JSON reply whose
	 * code is "0"; any other code copies err into the error message. The request-error flag is
	 * raised only for the sentinel, compared ignoring case, while an empty reply leaves the flag
	 * clear and sets a fixed message instead.
	 */
	public static LoginResult login(String uri, String anUserLoginName, String aPassword)
	{
		List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
        
        params.add(new BasicNameValuePair("u", anUserLoginName));
        params.add(new BasicNameValuePair("p", aPassword));
		
        String vCallResult = callHttp(uri, params);
		
		LoginResult aResult = new LoginResult();
		aResult.setIsSuccess(false);
		aResult.setUserPassword(aPassword);
		aResult.setUserLoginName(anUserLoginName);
		
		aResult.setIsCallHTTPError(false);
		if (WellaNexStringUtils.equalsIgnoreCase(CALL_HTTP_ERROR_RESULT, vCallResult))
		{
			//Http调用异常
			aResult.setIsCallHTTPError(true);
		}else if (WellaNexStringUtils.isNullOrEmpty(vCallResult)){		
			//登录错误信息
			aResult.setErrorMessage("Call Http Exception");
		}else
		{
			try {                
                JSONObject obj = new JSONObject(vCallResult);                
                
                String vCode = obj.getString("code");
                
                // err is read before code is checked, so a reply lacking err, even with code "0",
                // goes to the JSONException branch and is reported as a failed login with a parse
                // message.
                String vError = obj.getString("err");               
               
                if (WellaNexStringUtils.equals("0", vCode)) {
               	 aResult.setIsSuccess(true);               	
                }else {
                	//登录错误信息
               	 aResult.setErrorMessage(vError);
                }
            } catch (JSONException e) {                
            	aResult.setErrorMessage("Parse Json Exception: " + e.getMessage());
                WellaNexFileLoger.log("LoginService.login", e);
            }
		}
		
		return aResult;
	}
	
	/**
	 * aTableName travels as infType. The raw reply text is returned for the caller to parse, with
	 * callHttp's sentinel and empty-string results passed through.
	 */
	public static String syncDatabase(String uri, String anUserLoginName, String aPassword, String aTableName)
	{
		List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
        
        params.add(new BasicNameValuePair("u", anUserLoginName));
        params.add(new BasicNameValuePair("p", aPassword));
		params.add(new BasicNameValuePair("infType", aTableName));
		
		return callHttp(uri, params);
	}
	
	/**
	 * Sends infType check with no credentials and returns the raw reply.
	 */
	public static String checkBasicDatabaseIsChanged(String uri)
	{
		List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
        
		params.add(new BasicNameValuePair("infType", "check"));
		
		return callHttp(uri, params);
	}
	
	/**
	 * Treats the server as reachable when the credential-free check returns any non-empty text
	 * other than the sentinel. The reply content itself, even an error JSON, is not inspected, and
	 * the sentinel comparison here is case sensitive.
	 */
	public static boolean testCallHttpServer(String uri)
	{
		String vCallResult = checkBasicDatabaseIsChanged(uri);
		
		if (WellaNexStringUtils.equals(CALL_HTTP_ERROR_RESULT, vCallResult) || WellaNexStringUtils.isNullOrEmpty(vCallResult))
			return false;
		
		return true;
	}
	
	/**
	 * aHTTPDataContent is sent verbatim as the data field, so the caller must already have
	 * serialised it in the form the server reads.
	 */
	public static String uploadData(String uri, String anUserLoginName, String aPassword, String aTableName, String aHTTPDataContent)
	{
		List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
        
        params.add(new BasicNameValuePair("u", anUserLoginName));
        params.add(new BasicNameValuePair("p", aPassword));
		params.add(new BasicNameValuePair("infType", aTableName));
		params.add(new BasicNameValuePair("data", aHTTPDataContent));
		return callHttp(uri, params);
	}
	
	/**
	 * Asks the server for per-table change times and returns the latest one that parses. Returns
	 * null when the request fails, the reply is empty or not JSON, or no row has a parseable date.
	 */
	public static Date getTableLastestChangeDate(String uri, String anUserLoginName, String aPassword)
	{
		try
		{
		  List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
	        
	      params.add(new BasicNameValuePair("u", anUserLoginName));
	      params.add(new BasicNameValuePair("p", aPassword));
	      
		  params.add(new BasicNameValuePair("infType", "check"));
		
		  String vJsonResult = callHttp(uri, params);
		  
		  if (WellaNexStringUtils.isNullOrEmpty(vJsonResult))
			  return null;
		  
		  if (WellaNexStringUtils.equals(CALL_HTTP_ERROR_RESULT, vJsonResult))
			  return null;
		  
		  Date aResultDate = null;
		  
		  JSONObject jsonObject = new JSONObject(vJsonResult);
			
			// isNull is true for both a missing key and a JSON null, so either case returns null.
			if (!jsonObject.isNull("data")) {
				String aString = jsonObject.getString("data");
				JSONArray aJsonArray = new JSONArray(aString);
				
	            int length = aJsonArray.length(); 
	   
	            // Keeps a running maximum: rows whose changeTime values parse to times T1 and then
	            // a later T2 leave T2. A row lacking changeTime is skipped by the inner catch, and
	            // one whose text does not match yyyy-MM-dd HH:mm:ss gives a null vDate and is
	            // skipped.
	            for (int i = 0; i < length; ++i) {
	            	try
	            	{	            		
	            		String vDateStr = aJsonArray.getJSONObject(i).getString("changeTime");
	            		
	            		Date vDate = WellaNexStringUtils.tryParseDate(vDateStr, "yyyy-MM-dd HH:mm:ss", null);
	            		
	            		if (vDate != null)
	            		{
	            			if (aResultDate == null)
	            			{
	            				aResultDate = vDate;
	            			}else if (aResultDate.getTime() < vDate.getTime())
	            			{
	            				aResultDate = vDate;
	            			}
	            		}
	            		
	            		
	            	}catch(Exception e)
	                {
	            		e.printStackTrace();
	                }	                  
	            }

			}
			
			return aResultDate;
		}catch(Exception e)
		{
			e.printStackTrace();
			WellaNexFileLoger.log("getTableLastestChangeDate", e);
			
			return null;
		}
	}
	
	/**
	 * Logs in, then posts a report query and returns a CallReportServiceResult whose callResult is
	 * "OK", with rows and raw JSON filled in, on success. On failure callResult holds HTTPERROR
	 * when a request cannot be sent, the raw login reply when login is rejected or not JSON, or
	 * the exception message when a body read fails.
	 */
	public static CallReportServiceResult callReportService(String loginUrl, String reportUrl, String aReportMethodName, 
			String aNetId, String bDate, String eDate, String anUserLoginName, String aPassword)
	{
		CallReportServiceResult aResult = new CallReportServiceResult();
		aResult.setCallResult("");
		 HttpParams httpParameters = new BasicHttpParams();
		 HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		 HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		 HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(loginUrl);
       
        InputStream is = null;
        try
        {        
	        List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
	        
	        params.add(new BasicNameValuePair("u", anUserLoginName));
	        params.add(new BasicNameValuePair("p", aPassword));
           
	        if (params != null && params.size() > 0) {
	       	 httppost.setEntity(new UrlEncodedFormEntity(params, "GB2312"));
	        }
	
	        HttpResponse response = httpclient.execute(httppost);	      
	        HttpEntity entity = response.getEntity();
	
	        is = entity.getContent();
	        
        }catch(Exception e)
        {
       	 e.printStackTrace();
       	 aResult.setCallResult(CALL_HTTP_ERROR_RESULT);        	
       	 return aResult;
        }
       
       
       try
       {     
           BufferedReader reader = new BufferedReader(new InputStreamReader(is,"GB2312"));
           StringBuilder sb = new StringBuilder();
           String line = null;
           while ((line = reader.readLine()) != null) {
               sb.append(line + "\n");
           }
           is.close();
           String result = sb.toString();
           
           try
           {            	
               JSONObject obj = new JSONObject(result);                
                         
               String vCode = obj.getString("code");                   
               if (!WellaNexStringUtils.equals("0", vCode)) {     
              	 aResult.setCallResult(result);                  
              	 return aResult;                  	
               }
           }catch(JSONException jsone)
           {
              	 aResult.setCallResult(result);
              	 return aResult;
           }     
           
        try
        {
        	// Reusing httpclient carries any cookies from the login reply into the report request.
        	httppost = new HttpPost(reportUrl);
              
	        List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
	        params.add(new BasicNameValuePair("qtype", aReportMethodName));
	        
	        // For billquery, aNetId is sent as billcode and the dates are omitted; for any other
	        // method name it goes as netid together with bDate and eDate. For example, billquery
	        // with aNetId X sends only qtype=billquery and billcode=X.
	        if (WellaNexStringUtils.equals("billquery", aReportMethodName))
	        {
	        	params.add(new BasicNameValuePair("billcode", aNetId));
	        }else
	        {
		        params.add(new BasicNameValuePair("netid", aNetId));
		        params.add(new BasicNameValuePair("bDate", bDate));
		        params.add(new BasicNameValuePair("eDate", eDate));
	        }
	       
	        if (params != null && params.size() > 0) {
	       	 httppost.setEntity(new UrlEncodedFormEntity(params, "GB2312"));
	        }
	
	        HttpResponse response = httpclient.execute(httppost);
	        
	       HttpEntity entity = response.getEntity();
	
	       is = entity.getContent();
	       
        }catch(Exception e)
        {
	       	 e.printStackTrace();
	       	 aResult.setCallResult(CALL_HTTP_ERROR_RESULT);        	
	       	 return aResult;
        }            
          
           try
           {
        	  BufferedReader reportReader = new BufferedReader(new InputStreamReader(is,"GB2312"));
        	  
              StringBuilder reportSb = new StringBuilder();
              String reportLine = null;
              while ((reportLine = reportReader.readLine()) != null) {
                reportSb.append(reportLine + "\n");
              }
              is.close();
              String reportResult = reportSb.toString();
             
              // OK is set before parsing, and the parser returns null instead of throwing. A
              // report body that is not JSON therefore still reports OK, with null report data and
              // the raw text in jsonData.
              aResult.setCallResult("OK");
              
              aResult.setReportData(parseReportServiceResult(reportResult));
              
              aResult.setJsonData(reportResult);
              
              return aResult;
           }catch(Exception e)
           {
	        	   e.printStackTrace();
	        	   aResult.setCallResult(e.getMessage());        	
	        	   return aResult;
           }     
        
           
       }catch(Exception e)
       {
      	 e.printStackTrace();
      	 aResult.setCallResult(e.getMessage());
      	 return aResult;
       }  
	}
	
	/**
	 * Turns the data array of a report reply into one map per row, keyed by field name with each
	 * value read by getString. Returns an empty list when data is missing or JSON null, and null
	 * when the reply or the data value cannot be parsed. A row that is not an object, has no
	 * fields, or has an unreadable field is dropped. For example, data holding two objects and a
	 * number yields a list of two maps.
	 */
	private static List<Map<String, String>> parseReportServiceResult(String reportResult)
	{
		 try {
			 List<Map<String, String>> returnData = new ArrayList<Map<String, String>>();
				
				JSONObject jsonObject = new JSONObject(reportResult);
				
				if (!jsonObject.isNull("data")) {
					String aString = jsonObject.getString("data");				
					
					
					
					JSONArray aJsonArray = new JSONArray(aString);
		            int length = aJsonArray.length();    
		            	   
		          for (int i = 0; i < length; ++i) { 
		        	  
		            	try
		            	{
		            		JSONObject rowJson = aJsonArray.getJSONObject(i);
		            		
		            		JSONArray namesArray = rowJson.names();
		                   
		            		Map<String, String> columnData = new HashMap<String, String>();
		            		
		            		for (int name = 0; name < namesArray.length(); name++) {
		            			String fieldName = namesArray.getString(name);
		            			String fieldValue = rowJson.getString(fieldName);
		            			columnData.put(fieldName, fieldValue);
		            		}
		                   
		                   returnData.add(columnData);
		                   
		            		
		            	}catch(Exception ex)
		                {
		            		ex.printStackTrace();
		                }	    
		             
				}
		          return returnData;
				}else
				{
					return returnData;
				}
			 
			}catch(Exception ex)
			{
				return null;
			}
		
					
	}
	
	/**
	 * Logs in, then sends a valid query for bill code bcode and returns the parsed first row of
	 * the reply. Login or send failures set HTTPERROR, and a rejected or non-JSON login reply puts
	 * the raw login text in callResult. A read failure returns a fresh result holding only the
	 * exception message.
	 */
	public static SearchBillInfoResult callSearchBillInfo(String loginUrl, String searchUrl, String bcode, String anUserLoginName, 
			String aPassword)
	{
		SearchBillInfoResult aResult = new SearchBillInfoResult();
		
		aResult.setCallResult("");
		 HttpParams httpParameters = new BasicHttpParams();
		 HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		 HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		 HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(loginUrl);
       
        InputStream is = null;
        try
        {        
	        List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
	        
	        params.add(new BasicNameValuePair("u", anUserLoginName));
	        params.add(new BasicNameValuePair("p", aPassword));
	        
	        if (params != null && params.size() > 0) {
	       	 httppost.setEntity(new UrlEncodedFormEntity(params, "GB2312"));
	        }
	
	        HttpResponse response = httpclient.execute(httppost);	      
	        HttpEntity entity = response.getEntity();
	
	        is = entity.getContent();
	        
        }catch(Exception e)
        {
       	 e.printStackTrace();
       	 aResult.setCallResult(CALL_HTTP_ERROR_RESULT);        	
       	 return aResult;
        }
       
       
       try
       {     
           BufferedReader reader = new BufferedReader(new InputStreamReader(is,"GB2312"));
           StringBuilder sb = new StringBuilder();
           String line = null;
           while ((line = reader.readLine()) != null) {
               sb.append(line + "\n");
           }
           is.close();
           String result = sb.toString();
           
           try
           {            	
               JSONObject obj = new JSONObject(result);                
                         
               String vCode = obj.getString("code");                   
               if (!WellaNexStringUtils.equals("0", vCode)) {     
              	 aResult.setCallResult(result);                  
              	 return aResult;                  	
               }
           }catch(JSONException jsone)
           {
              	 aResult.setCallResult(result);
              	 return aResult;
           }     
           
        try
        {
        	httppost = new HttpPost(searchUrl);
              
	        List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
	       
	        params.add(new BasicNameValuePair("qtype", "valid"));
	        params.add(new BasicNameValuePair("bcode", bcode));	        
	       
	        if (params != null && params.size() > 0) {
	       	 httppost.setEntity(new UrlEncodedFormEntity(params, "GB2312"));
	        }
	
	        HttpResponse response = httpclient.execute(httppost);
	        
	       HttpEntity entity = response.getEntity();
	
	       is = entity.getContent();
	       
        }catch(Exception e)
        {
	       	 e.printStackTrace();
	       	 aResult.setCallResult(CALL_HTTP_ERROR_RESULT);        	
	       	 return aResult;
        }            
          
           try
           {
        	  BufferedReader searchReader = new BufferedReader(new InputStreamReader(is,"GB2312"));
        	  
              StringBuilder searchSb = new StringBuilder();
              String searchLine = null;
              while ((searchLine = searchReader.readLine()) != null) {
                searchSb.append(searchLine + "\n");
              }
              is.close();
              String searchResult = searchSb.toString();
             
              // The parser builds its own result, so the object prepared above is discarded on
              // this path.
              return parseSearchBillInfoResult(searchResult);
           }catch(Exception e)
           {
	        	   e.printStackTrace();
	        	   aResult = new SearchBillInfoResult();
	        	   aResult.setCallResult(e.getMessage());        	
	        	   return aResult;
	        	   
           }     
        
           
       }catch(Exception e)
       {
      	 e.printStackTrace();
      	aResult = new SearchBillInfoResult();
      	 aResult.setCallResult(e.getMessage());        	
       	 return aResult;
       	 
       }  
		
	}
	
	/**
	 * Reads code and err, both of which must be present; a code other than "0", compared ignoring
	 * case, puts err in callResult. Only the first data row is used, and callResult becomes "OK"
	 * only when that row exists and all nine fields read. A code "0" reply with no rows leaves
	 * callResult as the constructor set it. A field missing mid-row keeps the fields already set
	 * and puts the exception message in callResult.
	 */
	private static SearchBillInfoResult parseSearchBillInfoResult(String searchInfoResult)
	{
		SearchBillInfoResult aResult = new SearchBillInfoResult();
		
		
		try
		{
			JSONObject jsonObject = new JSONObject(searchInfoResult);
			
			/*
			   code 错误码，0为成功，其它为错误
			err 错误信息描述
			data 返回数据，json格式	 */
			
			String code = jsonObject.getString("code");
			
			String errorMessage = jsonObject.getString("err");
						
			if (!WellaNexStringUtils.equalsIgnoreCase("0", code))
			{
				aResult.setCallResult(errorMessage);
				return aResult;
			}
			
			if (!jsonObject.isNull("data")) {
				String aString = jsonObject.getString("data");
				JSONArray aJsonArray = new JSONArray(aString);
				
	            int length = aJsonArray.length(); 
	   
	            if (length > 0)
	            {
	            	JSONObject rowJson = aJsonArray.getJSONObject(0);
	                	                
	                aResult.setSendcus(rowJson.getString("sendcus"));
	                
	                aResult.setBid(rowJson.getString("bid"));
	                aResult.setBcode(rowJson.getString("bcode"));
	                
	                aResult.setInprice(rowJson.getString("inprice"));
	                aResult.setUprice(rowJson.getString("uprice"));
	                aResult.setDprice(rowJson.getString("dprice"));
	                aResult.setMprice(rowJson.getString("mprice"));
	                aResult.setKprice(rowJson.getString("kprice"));
	                aResult.setBalprice(rowJson.getString("balprice"));
	                
	                
	                aResult.setCallResult("OK");	   
	            }

			}
			return aResult;	
		}catch(Exception e)
		{
			aResult.setCallResult(e.getMessage());	   
			return aResult;	
		}
	}

	
	/**
	 * Logs in, then posts payJson under qtype payin and reports the outcome as a pay id plus
	 * message. A pay id of -1 marks failure at any step: a send or read exception (message from
	 * the exception), a rejected login (its err text) or a non-JSON login reply (its raw text).
	 */
	public static PayBillInfoResult callPayBillInfo(String loginUrl, String searchUrl, String payJson, String anUserLoginName, 
			String aPassword)
	{
		PayBillInfoResult aResult = new PayBillInfoResult();
		
		 HttpParams httpParameters = new BasicHttpParams();
		 HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		 HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		 HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(loginUrl);
       
        InputStream is = null;
        try
        {        
	        List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
	        
	        params.add(new BasicNameValuePair("u", anUserLoginName));
	        params.add(new BasicNameValuePair("p", aPassword));
	        
	        if (params != null && params.size() > 0) {
	       	 httppost.setEntity(new UrlEncodedFormEntity(params, "GB2312"));
	        }
	
	        HttpResponse response = httpclient.execute(httppost);	      
	        HttpEntity entity = response.getEntity();
	
	        is = entity.getContent();
	        
        }catch(Exception e)
        {
       	 e.printStackTrace();
       	 aResult.setPayID(-1);
       	 aResult.setErrorMsg(e.getMessage()); 
       	 return aResult;
        }
       
       
       try
       {     
           BufferedReader reader = new BufferedReader(new InputStreamReader(is,"GB2312"));
           StringBuilder sb = new StringBuilder();
           String line = null;
           while ((line = reader.readLine()) != null) {
               sb.append(line + "\n");
           }
           is.close();
           String result = sb.toString();
           
           try
           {            	
               JSONObject obj = new JSONObject(result);                
                         
               // err is read before code, so a login reply missing err counts as non-JSON and its
               // whole text becomes the message.
               String vError = obj.getString("err");
               String vCode = obj.getString("code");                   
               if (!WellaNexStringUtils.equals("0", vCode)) {     
            	   aResult.setPayID(-1);
               	   aResult.setErrorMsg(vError); 
              	   return aResult;                  	
               }
           }catch(JSONException jsone)
           {
               aResult.setPayID(-1);
               aResult.setErrorMsg(result);
               return aResult;
           }     
           
        try
        {
        	// The payment is posted on the same client, so cookies from the login reply are sent
        	// with it.
        	httppost = new HttpPost(searchUrl);
              
	        List< BasicNameValuePair >params = new ArrayList< BasicNameValuePair >();
	       
	        params.add(new BasicNameValuePair("qtype", "payin"));
	        params.add(new BasicNameValuePair("data", payJson));	        
	       
	        if (params != null && params.size() > 0) {
	       	 httppost.setEntity(new UrlEncodedFormEntity(params, "GB2312"));
	        }
	
	        HttpResponse response = httpclient.execute(httppost);
	        
	       HttpEntity entity = response.getEntity();
	
	       is = entity.getContent();
	       
        }catch(Exception e)
        {
	       	 e.printStackTrace();	       	 
	       	 aResult.setPayID(-1);
           	 aResult.setErrorMsg(e.getMessage()); 
	       	 return aResult;
        }            
          
           try
           {
        	  BufferedReader payReader = new BufferedReader(new InputStreamReader(is,"GB2312"));
        	  
              StringBuilder paySb = new StringBuilder();
              String payLine = null;
              while ((payLine = payReader.readLine()) != null) {
                paySb.append(payLine + "\n");
              }
              is.close();
              String payResult = paySb.toString();
              
              int payID = -1;
      		  String vError = "";
              try
              {            	
                  JSONObject obj = new JSONObject(payResult);                
                            
                  // The second reply's code field becomes the pay id, so code "57" yields 57,
                  // while non-numeric text keeps the -1 fallback. A reply that is not JSON or
                  // lacks code leaves payID -1 with an empty message, and one lacking only err
                  // keeps the parsed id with an empty message.
                  String vData = obj.getString("code");  
                  
                  payID = WellaNexStringUtils.tryParseInteger(vData, -1);
                  
                  vError = obj.getString("err");                           
                                  
              }catch(JSONException jsone)
              {         	
              	
              }     
              
              
              aResult.setPayID(payID);
           	  aResult.setErrorMsg(vError); 
             
              return aResult;
           }catch(Exception e)
           {
	        	   e.printStackTrace();
	        	   aResult.setPayID(-1);
               	   aResult.setErrorMsg(e.getMessage()); 
	        	   return aResult;
           }     
        
           
       }catch(Exception e)
       {
      	 e.printStackTrace();
      	 aResult.setPayID(-1);
       	 aResult.setErrorMsg(e.getMessage()); 
      	 return aResult;
       } 
	
	}

	/**
	 * Sentinel returned, or stored as callResult, when a request cannot be built, sent or
	 * answered. Callers compare against it to separate transport failure from server replies.
	 */
	public static final String CALL_HTTP_ERROR_RESULT = "HTTPERROR";
	
	
}
