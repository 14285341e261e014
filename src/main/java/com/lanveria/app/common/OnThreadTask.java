package com.lanveria.app.common;

/**
 * ThreadTask的回调: onThreadRun在工作线程执行, onAfterUIRun随后在UI线程执行;
 * onUIBackPressed为等待对话框被返回键取消时所用(ThreadTask不显示对话框, 不调用它)
 */
public interface OnThreadTask {

	void onUIBackPressed();

	void onThreadRun();

	void onAfterUIRun();
}
