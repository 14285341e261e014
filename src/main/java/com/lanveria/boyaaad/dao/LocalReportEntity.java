/*
 * Plain record for one local_report row, mirroring every column except _id. LocalEventDao fills it
 * from a cursor and writes it back as ContentValues, field by field.
 */
package com.lanveria.boyaaad.dao;

/**
 * 上报失败后存在本地的一条展示/点击记录
 */
public class LocalReportEntity {

	private String adcampaign_id;
	private String adgroup_id;
	private String adset_id;
	/**
	 * exposure 或 click
	 */
	private String event_type;
	/**
	 * 事件时间(毫秒)
	 */
	private long event_time;

	public String getAdcampaign_id() {
		return adcampaign_id;
	}

	public void setAdcampaign_id(String adcampaign_id) {
		this.adcampaign_id = adcampaign_id;
	}

	public String getAdgroup_id() {
		return adgroup_id;
	}

	public void setAdgroup_id(String adgroup_id) {
		this.adgroup_id = adgroup_id;
	}

	public String getAdset_id() {
		return adset_id;
	}

	public void setAdset_id(String adset_id) {
		this.adset_id = adset_id;
	}

	public String getEvent_type() {
		return event_type;
	}

	public void setEvent_type(String event_type) {
		this.event_type = event_type;
	}

	public long getEvent_time() {
		return event_time;
	}

	public void setEvent_time(long event_time) {
		this.event_time = event_time;
	}
}
