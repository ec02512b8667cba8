/*
 * Builds service URLs by joining a server address, an optional port and a fixed path under
 * outline/. Every builder omits the port when it is 80, and inserts a slash only when the address
 * does not already end with one. The one-argument overloads pass port 80, so their URLs never
 * carry a port.
 */
package com.fennovan.wuliuapp.utils;

public final class FennoVanAppUtil
{
	/**
	 * Private so the static helpers cannot be instantiated.
	 */
	private FennoVanAppUtil()
	{

	}
	public static String buildWebServerUrl(String serverAddress)
	{
		return buildWebServerUrl(serverAddress, 80);
	}
	public static String buildWebServerUrl(String serverAddress,int port){
		String xiexian = "/";
		if (serverAddress.endsWith("/")) {
			xiexian = "";
		}
		// Example: address srv with port 8080 gives srv:8080/outline/clientCTRL.asp, and with port
		// 80 gives srv/outline/clientCTRL.asp; a null address throws NullPointerException at
		// endsWith.
		String url =serverAddress + (port == 80 ? "" : ":" + port) + xiexian + "outline/clientCTRL.asp";
		return url;
	}

	/**
	 * Only a two-argument form exists for the GPS upload and bill pay URLs, so callers must always
	 * supply the port.
	 */
	public static String buildUploadGPSUrl(String serverAddress,int port){
		String xiexian = "/";
		if (serverAddress.endsWith("/")) {
			xiexian = "";
		}
		String url = serverAddress + (port == 80 ? "" : ":" + port) + xiexian + "outline/PositionServices.asp";
		return url;
	}


	public static String buildPrintTemplateUrl(String serverAddress)
	{
		return buildPrintTemplateUrl(serverAddress, 80);
	}
	
	public static String buildPrintBiaoQianUrl(String serverAddress)
	{
		return buildPrintBiaoQianUrl(serverAddress, 80);
	}
	public static String buildPrintTemplateUrl(String serverAddress,int port)
	{
		String xiexian = "/";
		if (serverAddress.endsWith("/")) {
			xiexian = "";
		}
		String url =  serverAddress + (port == 80 ? "" : ":" + port) + xiexian + "outline/PrintTemplate.txt";
		return url;
	}
	public static String buildPrintBiaoQianUrl(String serverAddress,int port)
	{
		String xiexian = "/";
		if (serverAddress.endsWith("/")) {
			xiexian = "";
		}
		String url =   serverAddress + (port == 80 ? "" : ":" + port) + xiexian + "outline/PrintBiaoQian.txt";
		return url;
	}

	public static String buildReportServiceUrl(String serverAddress){
		return buildReportServiceUrl(serverAddress, 80);
	}
	public static String buildReportServiceUrl(String serverAddress,int port){
		String xiexian = "/";
		if (serverAddress.endsWith("/")) {
			xiexian = "";
		}
		String url =  serverAddress + (port == 80 ? "" : ":" + port) + xiexian + "outline/QueryServices.asp";
		return url;
	}

	public static String buildBillPayServiceUrl(String serverAddress,int port){
		String xiexian = "/";
		if (serverAddress.endsWith("/")) {
			xiexian = "";
		}
		String url =  serverAddress + (port == 80 ? "" : ":" + port) + xiexian + "outline/transprice.asp";
		return url;
	}
}
