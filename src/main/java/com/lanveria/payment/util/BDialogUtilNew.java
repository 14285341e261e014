/*
 * Shows a modal confirm dialog built from the pay_alert_dialog layout, with a title, a message, an
 * OK button and a cancel button. The constructor inflates the layout and wires both buttons once.
 * showDialog then fills in the texts, stores the IDealDialog handler and shows the dialog. Each
 * press reaches the handler stored by the latest showDialog call, and then closes the dialog.
 */
package com.lanveria.payment.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.payment.R;

public class BDialogUtilNew extends Dialog {
	private LinearLayout dialogLayout;
	private LinearLayout dialogButtonLayout;
	private Button bt_ok, bt_cancel;
	private TextView txt_message, txt_title;
	private IDealDialog mDealDialog;

	public BDialogUtilNew(Context context, boolean cancelable) {
		super(context, android.R.style.Theme_Dialog);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.pay_alert_dialog);
		setCancelable(cancelable);
		// Touches outside never close the dialog. The back key closes it only when cancelable is
		// true, and that path calls neither handler method.
		setCanceledOnTouchOutside(false);
		dialogLayout = (LinearLayout) findViewById(R.id.pay_ll1);
		dialogButtonLayout = (LinearLayout) findViewById(R.id.relativeLayout2);
		bt_ok = (Button) findViewById(R.id.pay_dialog_ok);
		bt_cancel = (Button) findViewById(R.id.pay_dialog_cancle);
		bt_ok.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDealDialog != null) {
					mDealDialog.okDeal(v);
				}
				// Runs after the handler, and also when no handler was set, so a press always
				// closes the dialog.
				dismiss();
			}
		});
		bt_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDealDialog != null) {
					mDealDialog.cancleDeal(v);
				}
				dismiss();
			}
		});
		txt_message = (TextView) findViewById(R.id.pay_dialog_msg);
		txt_title = (TextView) findViewById(R.id.pay_dialog_title);
	}

	/**
	 * 接口,包含dialog上2个按钮的事件处理方法
	 */
	public interface IDealDialog {
		/**
		 * 点击确定按钮
		 * 
		 * @param v
		 */
		public void okDeal(View v);

		/**
		 * 点击取消按钮
		 * 
		 * @param v
		 */
		public void cancleDeal(View v);
	}

	private View.OnTouchListener touchListener;

	public void showDialog(String title, String message,
			String cancelButtonName, String okButtonName, IDealDialog deal) {
		this.setMyTitle(title);
		this.setMessage(message);
		// The cancel button is made visible only for a non-empty label. With an empty or null
		// label it keeps whatever visibility it already has.
		if (!TextUtils.isEmpty(cancelButtonName)) {
			bt_cancel.setVisibility(View.VISIBLE);
			bt_cancel.setText(cancelButtonName);
		}
		if (!TextUtils.isEmpty(okButtonName)) {
			bt_ok.setText(okButtonName);
		}
		this.setDealDialog(deal);
		show();
	}

	private void setDealDialog(IDealDialog deal) {
		this.mDealDialog = deal;
	}

	@SuppressWarnings("deprecation")
	private void setMessage(String txt) {
		if (!TextUtils.isEmpty(txt)) {
			// A message of up to 10 characters is set as it is. Any longer one, say of 15
			// characters, gets a leading tab and left, vertically centred gravity. That gravity
			// stays set if the same dialog later shows a short message.
			if (txt.length() <= 10) {
				txt_message.setText(txt);
			} else if (txt.length() <= 21) {
				txt_message.setText("\t" + txt);
				txt_message.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
			} else {
				txt_message.setText("\t" + txt);
				txt_message.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
			}
		}
	}

	private void setMyTitle(CharSequence title) {
		if (!TextUtils.isEmpty(title)) {
			txt_title.setText(title);
		}
	}
}
