/*
 * Plain data holder for one ad: its names and ids, its text, its link, three image URLs for
 * different screen densities and an image size array. The adapters read the name and pick one
 * image URL by screen density. Nothing here checks or converts values, so every field stays null
 * or zero until a setter runs.
 */
package com.lanveria.boyaaad.Entity;

/**
 * Fields mirror the keys they are named after, underscores included, so the getter and setter
 * names keep those underscores too.
 */
public class AdEntity {
	/**
	 * 广告状态
	 */
	private String report_mode;
	
	/**
	 * 要检测的包名
	 */
	private String package_name;
	
	/**
	 * 广告集合id
	 */
	private int adgroup_id;
	
	/**
	 * 广告名字
	 */
	private String name;
	
	/**
	 * 广告编号
	 */
	private String adcampaign_id;
	
	/**
	 * 广告类型 maidian kuanggao
	 */
	private String adset;
	
	/**
	 * 广告标题
	 */
	private String title;
	
	/**
	 * 描述
	 */
	private String description;
	
	/**
	 * 链接地址
	 */
	private String link_url;
	
	/**
	 * 中等分辨率图片地址
	 */
	private String mdpiImageurl;
	
	/**
	 * 高分辨率图片地址
	 */
	private String hdpiImageurl;
	
	/**
	 * 低分辨率图拼地址
	 */
	private String ldpiImageurl;
	
	/**
	 * 广告图片宽高
	 */
	private String[] imageSize;
	
	
	
	/**
	 * Returns whatever string was set, or null if none was; no mode values are checked here.
	 */
	public String getReport_mode() {
		return report_mode;
	}

	public void setReport_mode(String report_mode) {
		this.report_mode = report_mode;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public int getAdgroup_id() {
		return adgroup_id;
	}

	public void setAdgroup_id(int adgroup_id) {
		this.adgroup_id = adgroup_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdcampaign_id() {
		return adcampaign_id;
	}

	public void setAdcampaign_id(String adcampaign_id) {
		this.adcampaign_id = adcampaign_id;
	}

	public String getAdset() {
		return adset;
	}

	public void setAdset(String adset) {
		this.adset = adset;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	/**
	 * Chosen by the adapters when density is at least 1.4 and below 1.8, for example 1.5.
	 */
	public String getMdpiImageurl() {
		return mdpiImageurl;
	}

	public void setMdpiImageurl(String mdpiImageurl) {
		this.mdpiImageurl = mdpiImageurl;
	}

	/**
	 * Chosen by the adapters for any density outside the two lower bands, which covers both 2.0
	 * and values below 1, such as 0.75.
	 */
	public String getHdpiImageurl() {
		return hdpiImageurl;
	}

	public void setHdpiImageurl(String hdpiImageurl) {
		this.hdpiImageurl = hdpiImageurl;
	}

	/**
	 * Chosen by the adapters when density is at least 1 and below 1.4, for example 1.0 or 1.33.
	 */
	public String getLdpiImageurl() {
		return ldpiImageurl;
	}

	public void setLdpiImageurl(String ldpiImageurl) {
		this.ldpiImageurl = ldpiImageurl;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show up in this entity.
	 */
	public String[] getImageSize() {
		return imageSize;
	}

	public void setImageSize(String[] imageSize) {
		this.imageSize = imageSize;
	}

}
