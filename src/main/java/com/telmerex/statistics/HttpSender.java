/*
 * Uploads statistics to the collection service through HttpClientUtils: a rule request as a form
 * post, and event data, immediate data and error reports as byte bodies made of a Util.getHead
 * prefix followed by the payload. Every method first requires a non-empty userId and a non-null
 * TelmerexAgent save path, and returns null without sending if either is missing or when an
 * exception escapes. Otherwise it passes on HttpClientUtils' result, where "" marks a failed
 * request, so null always means nothing came back from a send.
 */
package com.telmerex.statistics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpSender {
	public static final String TAG = "http";

	/**
	 * Form-posts userId and sdk=2 and returns the response body unchanged.
	 */
	public static String requestSendRule(final String userId) {
		String sResult = null;
		try {
			if (TextUtils.isEmpty(userId)) {
				if (Log.sLOG) {
					Log.i(TAG, "requestSendRule 无userId.........");
				}
				return sResult;
			}
			if (TelmerexAgent.getInstance().mSavePath == null) {
				if (Log.sLOG) {
					Log.i(TAG, "requestSendRule 未获取内部存储路径.........");
				}
				return sResult;
			}
			final Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("sdk", String.valueOf(2));
			// The debug flag from TelmerexAgent switches every call between the test host and the
			// production host.
			final String url = TelmerexAgent.getInstance().ismDebug() ? "http://log.test.statservice.example/l/api/eventCollectRule/rule" : "http://dc.statservice.example/l/api/eventCollectRule/rule";
			final String result = HttpClientUtils.post(url, params);
			if (Log.sLOG) {
				Log.i(TAG, "requestSendRule result:" + result);
			}
			return result;
		} catch (final Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
			return sResult;
		}
	}

	public static String sendData(final String userId, final String data) {
		String sResult = null;
		try {
			if (TextUtils.isEmpty(userId)) {
				if (Log.sLOG) {
					Log.i(TAG, "sendData 无userId.........");
				}
				return sResult;
			}
			if (TelmerexAgent.getInstance().mSavePath == null) {
				if (Log.sLOG) {
					Log.i(TAG, "sendData 未获取内部存储路径.........");
				}
				return sResult;
			}
			if (Log.sLOG) {
				Log.i(TAG, "sendData: " + data);
			}
			// The body is the Util.getHead bytes followed by data encoded with the platform
			// default charset; a null data throws in one of these two calls and ends as null from
			// the catch.
			byte[] content = Util.getHead(data);
			content = Util.addBytes(content, data.getBytes());
			final String url = TelmerexAgent.getInstance().ismDebug() ? "http://log.test.statservice.example/l/api/log/operate/write" : "http://dh.statservice.example/l/api/log/operate/write";
			final String result = HttpClientUtils.post(url, content);
			if (Log.sLOG) {
				Log.i(TAG, "sendData result:" + result);
			}
			return result;
		} catch (final Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
			return sResult;
		}
	}

	public static String sendErr(final String userId, final byte[] info) {
		String sResult = null;
		try {
			if (TextUtils.isEmpty(userId)) {
				if (Log.sLOG) {
					Log.i(TAG, "sendErr 无userId.........");
				}
				return sResult;
			}
			if (TelmerexAgent.getInstance().mSavePath == null) {
				if (Log.sLOG) {
					Log.i(TAG, "sendErr 未获取内部存储路径.........");
				}
				return sResult;
			}
			// Device and product metadata travel as query parameters through the three-argument
			// post while info stays in the body; HttpClientUtils encodes them as UTF-8 in HashMap
			// order.
			final Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("verInfo", TelmerexAgent.getInstance().getVersionCode());
			params.put("osVersion", String.valueOf(Util.getOsVersion()));
			params.put("sdk", String.valueOf(2));
			params.put("phoneModel", String.valueOf(Util.getModel()));
			params.put("brand", String.valueOf(Util.getBrand()));
			params.put("vendorCode", TelmerexAgent.getInstance().getSupplierId());
			params.put("productCode", TelmerexAgent.getInstance().getProductId());

			// info is appended unchanged after the head, so the caller must supply it already
			// encoded.
			byte[] content = Util.getHead(info);
			content = Util.addBytes(content, info);
			final String url = TelmerexAgent.getInstance().ismDebug() ? "http://log.test.statservice.example/l/api/log/err/write" : "http://de.statservice.example/l/api/log/err/write";
			if (Log.sLOG) {
				// This string is assembled only for the log; the real request URL is built from
				// params inside HttpClientUtils.
				final StringBuilder sb = new StringBuilder();
				sb.append("sendErr url: ").append(url).append("?userId=").append(userId).append("&verInfo=").append(TelmerexAgent.getInstance().getVersionCode()).append("&osVersion=")
						.append(String.valueOf(Util.getOsVersion())).append("&sdk=").append(String.valueOf(2)).append("&phone=").append(String.valueOf(Util.getModel()))
						.append("&brand=").append(String.valueOf(Util.getBrand())).append("&vendorCode=").append(TelmerexAgent.getInstance().getSupplierId())
						.append("&productCode=").append(TelmerexAgent.getInstance().getProductId());
				Log.i(TAG, sb.toString());
			}
			final String result = HttpClientUtils.post(url, params, content);
			if (Log.sLOG) {
				Log.i(TAG, "sendErr result:" + result);
			}
			return result;
		} catch (final Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
			return sResult;
		}
	}

	public static String sendImmediateData(final String userId, final String data) {
		String sResult = null;
		try {
			if (TextUtils.isEmpty(userId)) {
				if (Log.sLOG) {
					Log.i(TAG, "sendImmediateData 无userId.........");
				}
				return sResult;
			}
			if (TelmerexAgent.getInstance().mSavePath == null) {
				if (Log.sLOG) {
					Log.i(TAG, "sendImmediateData 未获取内部存储路径.........");
				}
				return sResult;
			}
			// The payload is first rewritten by Util.getNetImmediateFormat with userId, and that
			// result, not data, is what gets its head, is logged and is sent.
			final String immediateData = Util.getNetImmediateFormat(userId, data);
			if (Log.sLOG) {
				Log.i(TAG, "sendImmediateData: " + immediateData);
			}
			byte[] content = Util.getHead(immediateData);
			content = Util.addBytes(content, immediateData.getBytes());
			final String url = TelmerexAgent.getInstance().ismDebug() ? "http://log.test.statservice.example/l/api/log/timely/write" : "http://dr.statservice.example/l/api/log/timely/write";
			final String result = HttpClientUtils.post(url, content);
			if (Log.sLOG) {
				Log.i(TAG, "sendImmediateData result:" + result);
			}
			return result;
		} catch (final Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
			return sResult;
		}
	}

}
