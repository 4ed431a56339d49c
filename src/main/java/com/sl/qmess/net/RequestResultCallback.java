package com.sl.qmess.net;

/**
 * The result of an HttpTask, on the main thread. type is the request's action.
 */
public interface RequestResultCallback {
	void onSuccess(byte type, String result);

	void onFail(byte type, String error);
}
