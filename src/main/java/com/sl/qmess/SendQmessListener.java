package com.sl.qmess;

/**
 * Send result; the detail screens re-enable their send button on both.
 */
public interface SendQmessListener{
	void sendSucc();//发送成功
	
	void sendOver();//发送失败
}
