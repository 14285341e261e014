package com.lanveria.boyaaad.network;

/**
 * 网络请求回调, 在主线程回调
 */
public interface ResponseListener<T> {

	void onSuccess(T response);

	void onError(T response);
}
