/*
 * Plain data holder for a startup response: server time, app id, package name, a request status,
 * an ad switch, a report mode, image server name and path, an image cache time, a list of ad types
 * and a report domain. It only stores values, so nothing here enforces ranges or units on the
 * numbers.
 */
package com.lanveria.boyaaad.Entity;

/**
 * Fields have package access, so other code in this package can read or write them without the
 * accessors.
 */
public class InitEntity {

	/**
	 * 服务器时间
	 */
	long servertime;
	
	/**
	 * app_id
	 */
	long app_id;
	/**
	 * 包名
	 */
	String package_name;
	
	/**
	 * 接口请求状态
	 */
	int status;
	
	/**
	 * 广告开关
	 */
	int ad_status;
	
	/**
	 *  检测方式
	 */
	String report_mode;
	

	
	/**
	 * 图片域名服务器
	 */
	String server_name;
	
	/**
	 * 缓存时间
	 */
	long image_cache_time;
	
	/**
	 * 图片路径
	 */
	String server_path;
	
	/**
	 * 上传上来几种类型给客户端
	 */
	String[] ad_types;
	
	/**
	 * 请求举报的域名
	 */
	String report_domain;
	
	/**
	 * Kept as a long, so large epoch-style values fit without overflow; the unit is not fixed
	 * here.
	 */
	public long getServertime() {
		return servertime;
	}

	public void setServertime(long servertime) {
		this.servertime = servertime;
	}

	public String getReport_domain() {
		return report_domain;
	}

	public void setReport_domain(String report_domain) {
		this.report_domain = report_domain;
	}

	public long getApp_id() {
		return app_id;
	}

	public void setApp_id(long app_id) {
		this.app_id = app_id;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Stored as a raw int; this class gives no meaning to any particular value.
	 */
	public int getAd_status() {
		return ad_status;
	}

	public void setAd_status(int ad_status) {
		this.ad_status = ad_status;
	}

	public String getReport_mode() {
		return report_mode;
	}

	public void setReport_mode(String report_mode) {
		this.report_mode = report_mode;
	}

	public String getServer_name() {
		return server_name;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}

	/**
	 * Kept as a long with no unit attached; callers must agree on whether it is seconds or
	 * milliseconds.
	 */
	public long getImage_cache_time() {
		return image_cache_time;
	}

	public void setImage_cache_time(long image_cache_time) {
		this.image_cache_time = image_cache_time;
	}

	public String getServer_path() {
		return server_path;
	}

	public void setServer_path(String server_path) {
		this.server_path = server_path;
	}

	/**
	 * Returns the stored array itself, not a copy, so edits by the caller change this entity.
	 */
	public String[] getAd_types() {
		return ad_types;
	}

	public void setAd_types(String[] ad_types) {
		this.ad_types = ad_types;
	}

	 
}
