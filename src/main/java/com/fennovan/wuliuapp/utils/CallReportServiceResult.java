/*
 * Carries a report call's status, its rows as a list of string maps and its raw text, each set
 * separately by the caller through setters.
 */
package com.fennovan.wuliuapp.utils;

import java.util.List;
import java.util.Map;

/**
 * 调用报表服务的返回结果。callResult 为 "OK" 表示报表内容已读取；
 * reportData 在内容不是 JSON 时为 null，jsonData 保存原始文本。所有字段初始为 null。
 */
public class CallReportServiceResult
{

	private String callResult;

	private List<Map<String, String>> reportData;

	private String jsonData;

	public String getCallResult()
	{
		return this.callResult;
	}

	public void setCallResult(String value)
	{
		this.callResult = value;
	}

	public List<Map<String, String>> getReportData()
	{
		return this.reportData;
	}

	public void setReportData(List<Map<String, String>> value)
	{
		this.reportData = value;
	}

	public String getJsonData()
	{
		return this.jsonData;
	}

	public void setJsonData(String value)
	{
		this.jsonData = value;
	}

}
