/*
 * A plain holder for the three values of an update check, stored as strings through setters and
 * read back unchanged; only the accessors reach the capitalized private fields.
 */
package com.wellanex.framework.common;

/**
 * 应用更新信息：版本号、更新说明、下载地址。未设置的字段保持为 null，调用方据此判断获取失败。
 */
public class WellaNexAppUpdateInfo {

	private String Version;// 版本号
	private String Description;// 更新说明
	private String Url;// 下载地址

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		this.Version = version;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		this.Url = url;
	}
}
