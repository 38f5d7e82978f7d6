/*
 * Sends one HTTP POST per call and returns the response body as a string. Each public post variant
 * builds a fresh client with getDefaultHttpClient, may turn a parameter map into name/value pairs
 * through getParamsList, attaches a text, byte or form-encoded body and executes the request. Any
 * status other than 200 is thrown inside the method and caught, so callers get the body only on
 * success, null for a null or empty URL and an empty string when the request fails.
 */
package com.telmerex.statistics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {
	private static final String PROXY_NAME = "http.route.default-proxy";
	private static final String CHARSET = "UTF-8";
	private static final boolean IS_CMWAP = false;
	private static final String CMWAP_HOST = "10.8.6.3";
	private static final int CMWAP_PORT = 8083;

	/**
	 * Swallows any exception from aborting or shutting down, so it can run in a finally block
	 * without replacing the method's return value; either argument may be null when setup failed
	 * before it was assigned.
	 */
	private static void abortConnection(final HttpRequestBase httpRequest, final HttpClient httpClient) {
		if (httpRequest != null) {
			try {
				httpRequest.abort();
			} catch (final Exception e) {
			}
		}

		if (httpClient != null) {
			try {
				httpClient.getConnectionManager().shutdown();
			} catch (final Exception e) {
			}
		}

	}

	/**
	 * Builds a client with 10000 ms connect and read timeouts, a 9216-byte socket buffer and
	 * redirect following switched on.
	 */
	private static DefaultHttpClient getDefaultHttpClient(final String charset) {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpConnectionParams.setSocketBufferSize(params, 9216);
		HttpClientParams.setRedirecting(params, true);

		// 模拟浏览器
		HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");
		return new DefaultHttpClient(params);
	}

	/**
	 * Returns null, not an empty list, for a null or empty map, which is why callers test the
	 * result before formatting it. The pairs follow the map's iteration order, so a HashMap gives
	 * no fixed parameter order.
	 */
	private static List<NameValuePair> getParamsList(final Map<String, String> paramsMap) {
		if (paramsMap == null || paramsMap.size() == 0) {
			return null;
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		final Iterator<Map.Entry<String, String>> it = paramsMap.entrySet().iterator();

		while (it.hasNext()) {
			final Map.Entry<String, String> mEntry = it.next();
			params.add(new BasicNameValuePair(mEntry.getKey(), mEntry.getValue()));
		}
		return params;
	}

	public static String post(final String url, final String content) {
		return post(url, content, CHARSET, null);
	}

	public static String post(String url, final String content, String charset, final Map<String, String> paramsMap) {
		if (url == null || "".equals(url)) {
			return null;
		}

		String result = "";
		HttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			httpClient = getDefaultHttpClient(charset);
			if (paramsMap != null) {
				final List<NameValuePair> params = getParamsList(paramsMap);
				if (params != null && params.size() > 0) {
					// charset falls back to UTF-8 only on this path; without parameters a null
					// charset reaches the StringEntity as it is.
					if (charset == null) {
						charset = CHARSET;
					}
					final String paramstr = URLEncodedUtils.format(params, charset);
					if (url.indexOf("?") < 0) {
						url += "?" + paramstr;
					} else {
						url = url.substring(0, url.indexOf("?") + 1) + paramstr;
					}
				}
			}
			httpPost = new HttpPost(url);
			if (content != null) {
				httpPost.setEntity(new StringEntity(content, charset));
			}
			final HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new Exception("HttpResponse error statuscode:" + httpResponse.getStatusLine().getStatusCode());
			}
			// The response is decoded as UTF-8 whatever charset was passed for the request.
			result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

		} catch (final Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
			return "";
		} finally {
			// Runs after the body has been read into result, so shutting the client down cannot
			// cut the response short.
			abortConnection(httpPost, httpClient);
		}
		return result;
	}

	/**
	 * Sends the map as a form-encoded body. A URL starting with "null/", as string concatenation
	 * yields from a null base, is refused with null like an empty one.
	 */
	public static String post(final String url, final Map<String, String> paramsMap, final String charset) {
		if (url == null || "".equals(url) || url.startsWith("null/")) {
			return null;
		}
		String result = "";
		HttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			httpClient = getDefaultHttpClient(charset);
			httpPost = new HttpPost(url);
			UrlEncodedFormEntity query;
			// With a null or empty charset the entity uses the constructor without one, leaving
			// the encoding to the library default.
			if (charset != null && !"".equals(charset)) {
				query = new UrlEncodedFormEntity(getParamsList(paramsMap), charset);
				EntityUtils.toString(query);
			} else {
				query = new UrlEncodedFormEntity(getParamsList(paramsMap));
			}
			httpPost.setEntity(query);
			final HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new Exception("HttpResponse error statuscode:" + httpResponse.getStatusLine().getStatusCode());
			}
			// Unlike the text variant, the response is decoded with the caller's charset; result
			// is assigned only after a 200, so the catch below returns "".
			result = EntityUtils.toString(httpResponse.getEntity(), charset);
		} catch (final Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
			return result;
		} finally {
			abortConnection(httpPost, httpClient);
		}
		return result;
	}

	/**
	 * Same as the four-argument text post, with UTF-8 for both the body and the query parameters.
	 */
	public static String post(final String url, final String content, final Map<String, String> paramsMap) {
		return post(url, content, CHARSET, paramsMap);
	}

	public static String post(final String url, final Map<String, String> params) {
		return post(url, params, CHARSET);
	}

	/**
	 * Byte variant of the query-string post: parameters are always formatted as UTF-8, the same
	 * replace-the-query rule applies, and the bytes are sent unchanged.
	 */
	public static String post(String url, final Map<String, String> paramsMap, final byte[] content) {
		if (url == null || "".equals(url)) {
			return null;
		}

		String result = "";
		HttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			httpClient = getDefaultHttpClient(HttpClientUtils.CHARSET);
			if (paramsMap != null) {
				final List<NameValuePair> params = getParamsList(paramsMap);
				if (params != null && params.size() > 0) {
					final String paramstr = URLEncodedUtils.format(params, HttpClientUtils.CHARSET);
					if (url.indexOf("?") < 0) {
						url += "?" + paramstr;
					} else {
						url = url.substring(0, url.indexOf("?") + 1) + paramstr;
					}
				}
			}
			httpPost = new HttpPost(url);
			if (content != null) {
				httpPost.setEntity(new ByteArrayEntity(content));
			}
			final HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new Exception("HttpResponse error statuscode:" + httpResponse.getStatusLine().getStatusCode());
			}
			result = EntityUtils.toString(httpResponse.getEntity(), HttpClientUtils.CHARSET);

		} catch (final Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
			return "";
		} finally {
			abortConnection(httpPost, httpClient);
		}
		return result;
	}

	/**
	 * A null content sends a POST with no entity.
	 */
	public static String post(final String url, final byte[] content) {
		if (url == null || "".equals(url)) {
			return null;
		}

		String result = "";
		HttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			httpClient = getDefaultHttpClient(HttpClientUtils.CHARSET);
			httpPost = new HttpPost(url);
			if (content != null) {
				httpPost.setEntity(new ByteArrayEntity(content));
			}
			final HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new Exception("HttpResponse error statuscode:" + httpResponse.getStatusLine().getStatusCode());
			}
			result = EntityUtils.toString(httpResponse.getEntity(), HttpClientUtils.CHARSET);

		} catch (final Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
			return "";
		} finally {
			abortConnection(httpPost, httpClient);
		}
		return result;
	}

	/**
	 * Posts the bytes that Util.getBytes reads for file. It returns null when those bytes are
	 * null, and "" after any caught exception, because result keeps its initial value. Every catch
	 * clause logs the same way, so the exception type never changes the result.
	 */
	public static String postFile(final String url, final String file) {
		if (url == null || "".equals(url)) {
			return null;
		}

		String result = "";
		try {
			final byte[] content = Util.getBytes(file);
			if (content == null) {
				return null;
			}
			final HttpClient httpClient = getDefaultHttpClient(HttpClientUtils.CHARSET);
			final HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new ByteArrayEntity(content));
			final HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new Exception("HttpResponse error statuscode:" + httpResponse.getStatusLine().getStatusCode());
			}
			result = EntityUtils.toString(httpResponse.getEntity(), HttpClientUtils.CHARSET);

		} catch (final ClientProtocolException e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
		} catch (final ParseException e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
		} catch (final IOException e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
		} catch (final Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
		}
		return result;
	}
}
