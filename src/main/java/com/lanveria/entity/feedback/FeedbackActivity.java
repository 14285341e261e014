/*
 * Runs the help and feedback screen and keeps three pieces of state. mTickets holds the tickets
 * from Lua, mPending the one message still waiting for a result, and mPendingFailed whether that
 * send failed. Clicks send JSON to Game through sendToLua. Lua's answers land in
 * FeedbackDAHelper's static strings, and a broadcast makes onFeedbackUpdate re-read them by
 * actionType. Every state change ends in showTickets, which rebuilds the whole list and the send
 * and resend buttons from those three fields.
 */
package com.lanveria.entity.feedback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.cdd.id.R;
import com.lanveria.enginecdd.Game;
import com.lanveria.entity.feedback.dao.FeedbackDAHelper;
import com.lanveria.entity.feedback.util.LocalBroadcastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 客服: 帮助页和反馈页 (extra "btn" = btn_helpbtn / btn_fbbtn 选哪一页)。
 * 反馈页列出 FeedbackDAHelper 中未关闭的问题和回复; 发送 (1118)、重发 (1119)、关闭问题 (1215)
 * 经 Game 交给 Lua, 内容为 Feedback_MidJson 加上 "msg" (和 Feedback_InfoJson 的用户信息) 或 "fid";
 * Lua 的结果到达时按 actionType 刷新。一条反馈等待结果时不能再发送。
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "FeedbackActivity";

	/**
	 * Tickets from the last get result, plus ones added on a send success and removed on a close
	 * success; each one is {fid, msg, reply}.
	 */
	private JSONArray mTickets = new JSONArray();
	/** 已发出、还没有成功结果的反馈 */
	private JSONObject mPending;
	/**
	 * Set true after a non-zero ret for mPending; it shows the resend button and enables send
	 * again.
	 */
	private boolean mPendingFailed;

	private ViewGroup mList;
	private EditText mInput;

	/**
	 * The broadcast carries no data; the receiver learns which result arrived from the static
	 * actionType.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onFeedbackUpdate(FeedbackDAHelper.actionType);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		mList = (ViewGroup) findViewById(R.id.feedback_list);
		mInput = (EditText) findViewById(R.id.feedback_input);
		findViewById(R.id.feedback_back).setOnClickListener(this);
		findViewById(R.id.btn_helpbtn).setOnClickListener(this);
		findViewById(R.id.btn_fbbtn).setOnClickListener(this);
		findViewById(R.id.feedback_send).setOnClickListener(this);
		findViewById(R.id.feedback_resend).setOnClickListener(this);
		showHelp("btn_helpbtn".equals(getIntent().getStringExtra("btn")));
		// Draws whatever list result is already stored, before any broadcast arrives; bad JSON
		// leaves the list empty.
		onFeedbackUpdate("getFeedbackResult");

		IntentFilter filter = new IntentFilter(LocalBroadcastUtil.ACTION_FEEDBACK_UPDATE);
		// From API 33 a receiver registered at runtime must say whether it is exported;
		// NOT_EXPORTED limits it to this app's own broadcasts, which LocalBroadcastUtil sends with
		// its package set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.feedback_back) {
			finish();
		} else if (id == R.id.btn_helpbtn) {
			showHelp(true);
		} else if (id == R.id.btn_fbbtn) {
			showHelp(false);
		} else if (id == R.id.feedback_send) {
			String text = mInput.getText().toString().trim();
			if (text.length() > 0) {
				// Starts from the id object and then adds the user info and the message; a new
				// send replaces any failed pending message.
				mPending = ids();
				try {
					// sendFeedbackInfo 给的用户信息一起带上
					JSONObject info = new JSONObject(FeedbackDAHelper.Feedback_InfoJson);
					// Info keys overwrite id keys of the same name; an info string that cannot be
					// parsed is skipped and the message is still sent.
					for (Iterator<String> keys = info.keys(); keys.hasNext();) {
						String key = keys.next();
						mPending.put(key, info.get(key));
					}
				} catch (JSONException e) {
				}
				try {
					mPending.put("msg", text);
				} catch (JSONException e) {
				}
				// Reset before showTickets so the pending row reads as sending and send stays
				// disabled until Lua answers.
				mPendingFailed = false;
				mInput.setText("");
				sendToLua(HandlerManager.HANDLER_SEND_FEEDBACK, mPending);
				showTickets();
			}
		} else if (id == R.id.feedback_resend) {
			// Resends the same pending object unchanged, including its msg and the merged user
			// info.
			mPendingFailed = false;
			sendToLua(HandlerManager.HANDLER_RESEND_FEEDBACK, mPending);
			showTickets();
		} else if (id == R.id.item_close) {
			JSONObject close = ids();
			try {
				close.put("fid", v.getTag());
			} catch (JSONException e) {
			}
			// The ticket stays in the list until a closeticketResult with ret 0 and the same fid
			// arrives.
			sendToLua(HandlerManager.HANDLER_SEND_FEEDBACK_CLOSETICKET, close);
		}
	}

	/**
	 * Switches between the two panels and disables the tab button of the panel already shown.
	 */
	private void showHelp(boolean help) {
		findViewById(R.id.feedback_help).setVisibility(help ? View.VISIBLE : View.GONE);
		findViewById(R.id.feedback_panel).setVisibility(help ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_helpbtn).setEnabled(!help);
		findViewById(R.id.btn_fbbtn).setEnabled(help);
	}

	/** Lua 的结果: 问题列表 / 发送结果 / 关闭结果 (关闭的问题从列表中去掉) */
	private void onFeedbackUpdate(String actionType) {
		if ("getFeedbackResult".equals(actionType)) {
			JSONObject result = parse(FeedbackDAHelper.FeedbackResult_GetJson);
			if (result != null) {
				JSONArray list = result.optJSONArray("list");
				mTickets = list != null ? list : new JSONArray();
			}
		} else if ("sendFeedbackResult".equals(actionType)) {
			JSONObject result = parse(FeedbackDAHelper.FeedbackResult_SendJson);
			// A send result that arrives while nothing is pending is ignored.
			if (result != null && mPending != null) {
				// ret defaults to -1, so a result without ret counts as a failure.
				if (result.optInt("ret", -1) == 0) {
					try {
						// On success the ticket is added locally from the pending msg and the
						// server's fid and reply, without fetching the list again.
						mTickets.put(new JSONObject().put("fid", result.optString("fid"))
								.put("msg", mPending.optString("msg")).put("reply", result.optString("reply")));
					} catch (JSONException e) {
					}
					mPending = null;
				} else {
					mPendingFailed = true;
				}
			}
		} else if ("closeticketResult".equals(actionType)) {
			JSONObject result = parse(FeedbackDAHelper.FeedbackResult_CloseTicketJson);
			if (result != null && result.optInt("ret", -1) == 0) {
				// Walks backward so that removing index i does not shift the entries still to be
				// checked; every ticket with the matching fid is removed.
				for (int i = mTickets.length() - 1; i >= 0; i--) {
					JSONObject ticket = mTickets.optJSONObject(i);
					if (ticket != null && ticket.optString("fid").equals(result.optString("fid"))) {
						mTickets.remove(i);
					}
				}
			}
		}
		showTickets();
	}

	private void showTickets() {
		mList.removeAllViews();
		for (int i = 0; i < mTickets.length(); i++) {
			JSONObject ticket = mTickets.optJSONObject(i);
			if (ticket != null) {
				String reply = ticket.optString("reply");
				// An empty reply is shown as the waiting text.
				View item = addItem(ticket.optString("msg"), reply.length() > 0 ? reply : getString(R.string.feedback_waiting));
				item.findViewById(R.id.item_close).setTag(ticket.optString("fid"));
			}
		}
		// The pending message is drawn last, below the tickets, without a close button because it
		// has no fid yet.
		if (mPending != null) {
			View item = addItem(mPending.optString("msg"),
					getString(mPendingFailed ? R.string.feedback_failed : R.string.feedback_sending));
			item.findViewById(R.id.item_close).setVisibility(View.GONE);
		}
		// Cases: pending and not failed gives no resend and send disabled; pending and failed
		// gives resend shown and send enabled; nothing pending gives no resend and send enabled.
		findViewById(R.id.feedback_resend).setVisibility(mPending != null && mPendingFailed ? View.VISIBLE : View.GONE);
		// 等待结果时不能再发送
		findViewById(R.id.feedback_send).setEnabled(mPending == null || mPendingFailed);
	}

	private View addItem(String msg, String reply) {
		View item = getLayoutInflater().inflate(R.layout.feedback_item, mList, false);
		((TextView) item.findViewById(R.id.item_msg)).setText(msg);
		((TextView) item.findViewById(R.id.item_reply)).setText(reply);
		// Every item's close button leads back to onClick, which recognises it by R.id.item_close.
		item.findViewById(R.id.item_close).setOnClickListener(this);
		mList.addView(item);
		return item;
	}

	/** Lua 给的 id 等, 每次发给 Lua 的内容都从它开始 */
	private JSONObject ids() {
		// Missing or bad id JSON gives an empty object, so sends still go out, just without ids.
		JSONObject ids = parse(FeedbackDAHelper.Feedback_MidJson);
		return ids != null ? ids : new JSONObject();
	}

	/**
	 * Logs the input and returns null on any parse error, so each caller must handle null.
	 */
	private static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			Logger.e(TAG, "json " + json + ": " + e.getMessage());
			return null;
		}
	}

	/** Game 把 msg.obj 中的字符串交给 Lua */
	private static void sendToLua(int what, JSONObject data) {
		// Message.obtain takes a pooled message; what selects the Lua action and obj carries the
		// JSON as a string.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data.toString();
		Game.getGameHandler().sendMessage(msg);
	}
}
