package com.lanveria.entity.feedback.dao;

/**
 * Lua 传来的反馈数据, Game 写入, FeedbackActivity 读取:
 * Feedback_MidJson: 打开帮助/反馈时的用户 id 等, 发送和关闭问题时原样带回给 Lua;
 * FeedbackResult_GetJson: {"list":[{"fid","msg","reply"}]} (未关闭的问题);
 * FeedbackResult_SendJson: {"ret","fid","reply"} (ret 0 = 发送成功);
 * FeedbackResult_CloseTicketJson: {"ret","fid"} (ret 0 = 已关闭);
 * actionType: 最近一次结果是哪一种。
 */
public class FeedbackDAHelper {

	public static String Feedback_MidJson = "";

	/** 用户信息 (sendFeedbackInfo) */
	public static String Feedback_InfoJson = "";

	public static String FeedbackResult_GetJson = "";

	public static String FeedbackResult_SendJson = "";

	public static String FeedbackResult_CloseTicketJson = "";

	/** getFeedbackResult / sendFeedbackResult / closeticketResult */
	public static String actionType = "";
}
