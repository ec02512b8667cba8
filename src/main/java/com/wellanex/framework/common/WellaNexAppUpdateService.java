/*
 * Downloads an XML document over HTTP and turns it into an update record holding a version, a
 * description and a download URL. getUpDateInfo reads the whole response into one string, parses
 * it with DOCTYPE declarations refused, and copies matching child elements of the root into a
 * WellaNexAppUpdateInfo. Network and parse failures are printed and swallowed, so callers get null
 * for a blank path and otherwise an info object whose fields may be unset.
 */
package com.wellanex.framework.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 应用更新
 */
public class WellaNexAppUpdateService {

	public WellaNexAppUpdateService(Context context)
	{
		
	}
	
    public WellaNexAppUpdateInfo getUpDateInfo(String urlPath) throws Exception {
        // A null or whitespace-only path returns null, while any later failure still returns an
        // info object, possibly empty.
        if(WellaNexStringUtils.isNullOrEmpty(urlPath))
        {
            return null;
        }
        // readLine drops line terminators, so lines are joined with no separator; if the
        // connection fails the buffer stays empty and the parse below fails in turn.
        StringBuffer sb = new StringBuffer();  
        BufferedReader reader = null;
        try  
        {  
            URL url = new URL(urlPath);  
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));  
            String line = null;  
            while((line = reader.readLine()) != null)
            {  
                sb.append(line);  
            }  
        }  
        catch (Exception e)  
        {  
            e.printStackTrace();           
        }  
        finally{
        	 if(reader!=null)
             {
        		 try{
                  reader.close();  
                 }
                 catch (Exception e)  
                 {  
                     e.printStackTrace();           
                 } 
             }
        }
        String version = sb.toString();    
        WellaNexAppUpdateInfo updateInfo = new WellaNexAppUpdateInfo();
         ByteArrayInputStream tInputStringStream = null;    
        try {    
            // On a blank body the stream stays null, so parse throws and the catch leaves
            // updateInfo with no fields set.
            if (version != null && !version.trim().equals("")) {    
                tInputStringStream = new ByteArrayInputStream(version.getBytes());    
            }    
    
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 禁止文档类型声明，防止外部实体注入；解析器不支持时忽略
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }
            factory.setExpandEntityReferences(false);
            Element root = factory    
                    .newDocumentBuilder().parse(tInputStringStream)    
                    .getDocumentElement();    
                
            // Only direct children of the root are examined; names match case-sensitively, other
            // nodes such as whitespace text are skipped, and a repeated element overwrites the
            // earlier value.
            for(int i=0;i<root.getChildNodes().getLength();i++)  
            {  
                Node child = root.getChildNodes().item(i);  
                if(child.getNodeName().equals("Version"))  
                {  
                    version = child.getTextContent();  
                    updateInfo.setVersion(version);  
                }  
                else if(child.getNodeName().equals("UpdateDesc"))  
                {  
                    String desc = child.getTextContent();  
                    updateInfo.setDescription(desc);  
                }  
                else if(child.getNodeName().equals("DownloadUrl"))  
                {  
                    String url = child.getTextContent();  
                    updateInfo.setUrl(url);  
                }  
            }  
            tInputStringStream.close();    
    
        } catch (Exception e) {    
        	e.printStackTrace();  
        }    
    
        return updateInfo;    
    }
	
}
