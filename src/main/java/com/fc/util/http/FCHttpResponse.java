/*
 * Holds a server reply's "ret" code and "msg" text, the same shape as FCHttp's error envelope.
 */
package com.fc.util.http;

import com.fc.util.Constants;
import com.fc.util.tool.FCLog;

import org.json.JSONObject;

public final class FCHttpResponse {

	public int mRet;
	public String mMsg;

	public FCHttpResponse() {
		// do nothing
	}

	public FCHttpResponse(int ret, String msg) {
		mRet = ret;
		mMsg = msg;
	}

	/**
	 * Missing keys give ret 0, which equals FLAG_SUCCESS, and msg "". Unparsable text sets
	 * FLAG_FAIL and leaves msg null.
	 */
	public FCHttpResponse(String resultMsg) {
		try {
			JSONObject jo = new JSONObject(resultMsg);
			mRet = jo.optInt("ret");
			mMsg = jo.optString("msg");
		} catch (Exception e) {
			mRet = Constants.FLAG_FAIL;
			FCLog.e("FCHttpResponse", e);
		}
	}

	public int getRet() {
		return mRet;
	}

	public void setRet(int ret) {
		mRet = ret;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}
}
