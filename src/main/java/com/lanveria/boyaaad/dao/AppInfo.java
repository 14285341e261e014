/*
 * Holds one entry of the recommended app list: ID, message, app URL, name, image URL, callback URL
 * and download count. The class is write-only here, with setters and no getters.
 */
package com.lanveria.boyaaad.dao;

/**
 * 推荐应用列表的一项 (adapplist.php 应答的 "list")
 */
public class AppInfo {

	private String id;
	private String appMes;
	private String appUrl;
	private String name;
	private String imgurl;
	private String callbackUrl;
	private int downloadNum;

	public void setId(String id) {
		this.id = id;
	}

	public void setAppMes(String appMes) {
		this.appMes = appMes;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}
}
