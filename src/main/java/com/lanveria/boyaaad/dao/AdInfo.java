/*
 * Holds the fields of a single ad: ID, title, image URL and size, callback, download URL, and two
 * integer codes. Values only go in through the setters, since the class has no getters.
 */
package com.lanveria.boyaaad.dao;

/**
 * 单个广告 (adrequest.php 应答的 "AD")
 */
public class AdInfo {

	private String id;
	private String title;
	private String imgurl;
	private String imgsize;
	private String callback;
	private String downloadUrl;
	private int type;
	private int operate;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setImgsize(String imgsize) {
		this.imgsize = imgsize;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}
}
