/*
 * Sends HTTP, HTTPS and local-asset requests for a NetClient and hands the resulting bytes to the
 * Request's listeners. execute runs the work on a new thread and synExecute runs it on the
 * caller's thread; both branch on the request's protocol. HTTP(S) requests go through
 * processResponseGet, which may serve or store a copy on external storage, then sendRequest. All
 * instances share the static session and random keys, which sendRequest updates on every 200
 * response, and the cookie store, which carries the session from one request to the next.
 */
package com.wellebex.mobile.net;

import android.os.Build;
import android.util.Log;

import com.wellebex.mobile.hsbrowser.Base;
import com.wellebex.mobile.jfm.R;
import com.wellebex.mobile.tool.ActivityStore;
import com.wellebex.mobile.tool.Constant;
import com.wellebex.mobile.tool.Encrypt3Des;
import com.wellebex.mobile.tool.TelephMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class RequestProcessor {
	private static final String TAG = "RequestProcessor";
	/**
	 * Supplies the Android context and is told the manifest digest and the change flag taken from
	 * response headers.
	 */
	private NetClient netClient;
	/**
	 * One parameter set is built per instance and reused by every DefaultHttpClient this processor
	 * creates, so a change to the user agent applies to later requests.
	 */
	private BasicHttpParams httpParameters;
	/**
	 * Captured from the last 200 response and installed on each new client, so the session cookie
	 * is carried across requests; null means each client starts with its own empty store.
	 */
	public CookieStore cookieStore;
	/**
	 * Static, so the keys are shared by every instance and thread; they are overwritten on each
	 * successful response.
	 */
	public static String Sessionkey;
	public static String RandomKey;

	public RequestProcessor(NetClient netClient) {
		this.netClient = netClient;

		// The field is always null when the constructor runs, so this block always executes.
		if (httpParameters == null) {
			httpParameters = new BasicHttpParams();
			// 设置连接建立超时时间
			HttpConnectionParams.setConnectionTimeout(httpParameters,(int) NetClientConfig.connectionTimeout);
			// 设置socket 传输超时等待时间
			HttpConnectionParams.setSoTimeout(httpParameters, (int)NetClientConfig.readTimeout);

			// 设置是否监测有效性
			HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
			// 设置socket缓存大小
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8 * 1024);
			// The user agent is made of semicolon-separated fields, with "noconnect" reported as
			// UNKNOWN and the device-id digest last.
			String type = "";
			String netState = ActivityStore.netType;
			if ("noconnect".equals(netState)) {
				type = "UNKNOWN";
			} else {
				type = ActivityStore.netType;
			}
			String user_agent = ActivityStore.sysclient + ";" + Build.BRAND + ";" + Build.MODEL + ";" + android.os.Build.VERSION.RELEASE 
					+ ";" + (int) ActivityStore.SCREEN_W + "*" + (int) ActivityStore.SCREEN_H
					+ ";" + "breeze 2.1.1" + ";" + type + ";"+ TelephMgr.getInstance(netClient.context).getDeviceIdMd5();

			HttpProtocolParams.setUserAgent(httpParameters, user_agent);
		}
	}
	
	/**
	 * 
	 * @method refreshNetStateParam
	 * @description 刷新网络状态, 更新UA信息
	 */
	public void refreshNetStateParam(){	
		try {
			// Unlike the constructor, this passes netType through unchanged, so a "noconnect"
			// state is sent as-is.
			if(httpParameters != null && netClient != null && netClient.context != null){
				TelephMgr telephMgr = TelephMgr.getInstance(netClient.context);
				String user_agent = ActivityStore.sysclient + ";" + Build.BRAND + ";" + Build.MODEL + ";" + android.os.Build.VERSION.RELEASE 
						+ ";" + (int) ActivityStore.SCREEN_W + "*" + (int) ActivityStore.SCREEN_H
						+ ";" + "breeze 2.1.1" + ";" + ActivityStore.netType + ";"+ telephMgr.getDeviceIdMd5();
				HttpProtocolParams.setUserAgent(httpParameters, user_agent);
			}
		} catch (Exception e) {
			Log.e(TAG, "fail to refreshNetStateParam");
		}
	}
	
	/**
	 * 
	 * @method clearCookie
	 * @description 清除cookie
	 */
	public void clearCookie() {
		// Only drops the reference: the next request's client gets a fresh store, and the session
		// cookie is not sent again until a 200 response refills this field.
		cookieStore=null;
	}

	/**
	 * 执行请求
	 */
	public void execute(final Request request) {
		// Each call starts its own thread, so callbacks run off the caller's thread and several
		// requests can run at once; any exception becomes a localized network-error callback.
		new Thread() {
			public void run() {
				try {
					if (request.protocol == "http") {
						executeHttp(request);
					} else if (request.protocol == "https") {
						executeHttps(request);
					} else {
						// 直接读取本地资源
						executeFile(request);
					}
				} catch (Exception e) {
					RespErr(request,Base.activity.getResources()
							.getString(R.string.neterror));
				}
			}
		}.start();
	}
	/**
	 * 同步执行请求
	 */
	public void synExecute(Request request) throws Exception{
		// Same dispatch as execute, but on the calling thread, and exceptions reach the caller
		// instead of the error listeners.
		if (request.protocol == "http") {
			executeHttp(request);
		} else if (request.protocol == "https") {
			executeHttps(request);
		} else {
			// 直接读取本地资源
			executeFile(request);
		}
	}
	/**
	 * 取设备id摘要的第3到第10位作为设备密钥
	 */
	public String getDeviceKey(){
		// Characters at indices 2 to 9 of the digest; a digest shorter than ten characters makes
		// substring throw.
		return TelephMgr.getInstance(netClient.context).getDeviceIdMd5().substring(2,10);
	}
	private void processResponseGet(Request request,
			DefaultHttpClient httpclient, HttpUriRequest httpGet)
			throws Exception {
		byte[] result = null;
		// By operator precedence this reads (not .hsml and not .af) or cached=true, so any URI
		// carrying cached=true goes through the disk-cache path.
		if (!request.requri.contains(".hsml") && !request.requri.contains(".af")
				|| request.requri.contains("cached=true")) {
			Matcher slashMatcher = Pattern.compile("/").matcher(
					request.requri);
			int slashCount = 0;
			while (slashMatcher.find()) {
				slashCount++;
				if (slashCount == 3) {
					break;
				}
			}
			int pathStart = slashMatcher.start();
			String filePath = request.requri.substring(pathStart);// 获取url中主机之后的路径
			String outFilename = "/sdcard/jinfumall" + filePath;
			// A path that resolves outside the cache root, for example through "..", is fetched
			// from the network and never written to disk or recorded as localUrl.
			if (!isInCacheDir(outFilename)) {
				result = sendRequest(httpclient, httpGet, request);
			} else {
				request.localUrl = outFilename;
				// Creates the parent directories of the target file; a failure here is only
				// logged, and the later write then fails on its own.
				filePath = filePath.substring(0, filePath.lastIndexOf("/"));
				String newFilename = "/sdcard/jinfumall" + filePath;
				try {
					File file = new File(newFilename);
					if (!file.exists()) {
						file.mkdirs();
					}
				} catch (Exception e) {
					Log.i("error:", e + "");
				}
				// 查询本地路径是否已存在
				File outputFile = new File(outFilename);
				// A file already on disk is returned without any network call, so cookies, keys
				// and manifest headers are not refreshed for that request.
				if (outputFile.exists()) {
					InputStream is = new FileInputStream(outFilename);// 读数据
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int r = -1; (r = is.read(buf, 0, buf.length)) != -1;) {
						bos.write(buf, 0, r);
					}
					result = bos.toByteArray();
					is.close();
					bos.close();

				} else {
					try {
						result = sendRequest(httpclient, httpGet, request);

						if (result != null) {
							OutputStream os = new FileOutputStream(outFilename);// 写数据
							os.write(result, 0, result.length);
							os.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Only a failed write is passed over; a failed fetch goes to the error listeners.
						if (result == null) {
							throw e;
						}
					}
				}
			}
		} else {
			result = sendRequest(httpclient, httpGet, request);
		}
		// A null result means a non-200 status that RespErr has already reported; destory runs in
		// every case that does not throw.
		if (result != null) {
			// Page-type URIs go to the view listeners, and everything else goes to the plain
			// listeners; both kinds are then passed to saveCache.
			if (netClient.needStoreView(request.getURI().toString())) {
				request.notifyViewListeners(result, null);
			} else {
				request.notifyListeners(result);
			}
			netClient.saveCache(request, request.getURI().toString(), result);
		}
		request.destory();
	}

	/**
	 * Compares canonical paths against the root followed by a separator, so the root itself and
	 * sibling names such as "/sdcard/jinfumall2" do not match.
	 */
	private static boolean isInCacheDir(String path) {
		try {
			String base = new File("/sdcard/jinfumall").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private byte[] sendRequest(DefaultHttpClient httpclient,
			HttpUriRequest httpGet, Request request) throws IOException,
			ClientProtocolException, Exception {
		HttpResponse response = httpclient.execute(httpGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			// Kept only after a 200 response, and the client's store is shared by reference with
			// later requests.
			this.cookieStore = httpclient.getCookieStore();
			List<org.apache.http.cookie.Cookie> cookies = this.cookieStore.getCookies();
			for (org.apache.http.cookie.Cookie c : cookies) {
				if (c.getName().indexOf("SESSIONID") == -1) {
					continue;
				}
				String cookieValue = c.getValue();
				if (cookieValue == null) {
					continue;
				}
				// Takes the eight characters that end one character before the last colon. For
				// "abcdefghijklmnop:xyz" the colon is at 16, so substring(7,15) gives "hijklmno".
				// With no colon, the last character is dropped instead. Fewer than nine usable
				// characters make substring throw.
				int lastindex = cookieValue.lastIndexOf(":");
				if (lastindex == -1) {
					lastindex = cookieValue.length() - 1;
				}else{
					lastindex = lastindex - 1;
				}
				Sessionkey = cookieValue.substring(lastindex - 8, lastindex);
				break;
			}
			// 获取随机因子
			Header[] headers = response.getAllHeaders();
			for (Header h : headers) {
				String name = h.getName();
				String value = h.getValue();
				if (name.equals("Service-Number")) {
					RandomKey = Encrypt3Des.decrypt3DesEncode(value,
							Base.activity.getResources().getString(R.string.wellebex), getDeviceKey(),Sessionkey);
				}else if(name.equals("manifestMD5")){//获取manifestMD5
					this.netClient.setManifestMd5(value.trim());
				}else if(name.equals("manifest-change")){//获取是否强制升级
					this.netClient.manifestChange = Boolean.parseBoolean(value);
				}
			}
			InputStream is = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// Decompresses only when Content-Encoding is gzip, ignoring case; otherwise the body
			// is read as sent.
			if (contentEncoding != null	&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				try {
					is = new GZIPInputStream(is);
				} catch (Exception e) {
				}
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int r = -1; (r = is.read(buf, 0, buf.length)) != -1;) {
				bos.write(buf, 0, r);
			}
			byte[] bs = bos.toByteArray();
			is.close();
			bos.close();
			buf = null;
			return bs;
		} else {
			RespErr(request, response.getStatusLine().getStatusCode() + "");
			return null;
		}
	}

	/**
	 * Each call builds a new client from the shared parameters, so connections are not pooled
	 * between requests.
	 */
	private void executeHttp(Request request) throws Exception {
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		if (cookieStore != null) {
			httpclient.setCookieStore(cookieStore);
		}
		if (request.method == Constant.GET) {

			// Parameters are appended raw as "&name=value" with no encoding. For example, {a=1} on
			// ".../x?t=0" gives ".../x?t=0&a=1".
			String params = "";
			if (request.getParams() != null) {
				for (Map.Entry<String, String> entry : request.getParams()
						.entrySet()) {
					String name = entry.getKey();
					String value = entry.getValue();
					params = params + "&" + name + "=" + value;
				}
			}
			HttpGet httpGet = new HttpGet(request.getURI().toString() + params);
			// gzip
			if (NetClientConfig.gzip) {
				httpGet.addHeader("Accept-Encoding", "gzip");// 使用gzip压缩传输数据让访问更流畅
			}
			httpGet.addHeader("client-version",ActivityStore.sysversion);
			httpGet.addHeader("sys-version", ActivityStore.sysversion);
            // Reloaded before every request, with "true" as the stored default, and written back
            // to the shared ActivityStore field.
            ActivityStore.loginName = Base.rendererContext.getNetClient().loadValue("loginName", "true");
            httpGet.addHeader("loginName", ActivityStore.loginName);
			processResponseGet(request, httpclient, httpGet);
		} else if (request.method == Constant.POST) {
			HttpPost httpPost = new HttpPost(request.getURI());
			if (NetClientConfig.gzip) {
				httpPost.addHeader("Accept-Encoding", "gzip");// 使用gzip压缩传输数据让访问更流畅
			}
			httpPost.addHeader("client-version",ActivityStore.sysversion);
			httpPost.addHeader("sys-version", ActivityStore.sysversion);
            ActivityStore.loginName = Base.rendererContext.getNetClient().loadValue("loginName", "true");
            httpPost.addHeader("loginName", ActivityStore.loginName);

			List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
			if (request.getParams() != null) {
				for (Map.Entry<String, String> entry : request.getParams()
						.entrySet()) {
					formParams.add(new BasicNameValuePair(entry.getKey(),
							entry.getValue()));
					// The parameter is also sent as a header, but only for POSTs to URIs ending in
					// uploadMF.do; the HTTPS branch does not do this.
					if(entry.getKey().equals("sys-serial") &&
                            request.getURI().toString().endsWith("uploadMF.do")){
                        httpPost.addHeader("sys-serial",entry.getValue());
                    }
				}
			}
			UrlEncodedFormEntity encodedEntity = new UrlEncodedFormEntity(
					formParams, "UTF-8");

			httpPost.setEntity(encodedEntity);
			processResponseGet(request, httpclient, httpPost);
		} else {
			RespErr(request, "the method is unsupported");
		}
	}

	private void executeHttps(Request request) throws Exception {
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		// The trust store is read from the raw cacerts resource on every HTTPS call and loaded
		// with no password.
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

		InputStream ksinstream = this.netClient.context.getResources()
				.openRawResource(R.raw.cacerts);
		trustStore.load(ksinstream, null);
		ksinstream.close();

		SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);

		socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		// Registers the socket factory for port 443 on this client's scheme registry only.
		Scheme sch = new Scheme("https", socketFactory, 443);
		httpclient.getConnectionManager().getSchemeRegistry().register(sch);

		if (cookieStore != null) {
			httpclient.setCookieStore(cookieStore);
		}
		if (request.method == Constant.GET) {

			HttpGet httpGet = new HttpGet(request.getURI());
			if (NetClientConfig.gzip) {
				httpGet.addHeader("Accept-Encoding", "gzip");// 使用gzip压缩传输数据让访问更流畅
			}
			// 设置请求头：请求保持连接
			httpGet.addHeader("Connection", "keep-alive");
			httpGet.addHeader("client-version",ActivityStore.sysversion);
			httpGet.addHeader("sys-version", ActivityStore.sysversion);
            ActivityStore.loginName = Base.rendererContext.getNetClient().loadValue("loginName", "true");
            httpGet.addHeader("loginName", ActivityStore.loginName);
			processResponseGet(request, httpclient, httpGet);
		} else if (request.method == Constant.POST) {
			HttpPost httpPost = new HttpPost(request.getURI());
			if (NetClientConfig.gzip) {
				httpPost.addHeader("Accept-Encoding", "gzip");// 使用gzip压缩传输数据让访问更流畅
			}
			// 设置请求头：请求保持连接
			httpPost.addHeader("Connection", "keep-alive");
			httpPost.addHeader("client-version",ActivityStore.sysversion);
			httpPost.addHeader("sys-version", ActivityStore.sysversion);
            ActivityStore.loginName = Base.rendererContext.getNetClient().loadValue("loginName", "true");
            httpPost.addHeader("loginName", ActivityStore.loginName);

			List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
			if (request.getParams() != null) {
				for (Map.Entry<String, String> entry : request.getParams()
						.entrySet()) {
					formParams.add(new BasicNameValuePair(entry.getKey(),
							entry.getValue()));
				}
			}
			UrlEncodedFormEntity encodedEntity = new UrlEncodedFormEntity(
					formParams, "UTF-8");

			httpPost.setEntity(encodedEntity);
			processResponseGet(request, httpclient, httpPost);
		} else {
			RespErr(request, "the method is unsupported");
		}
	}

	/**
	 * Reports the failure to the request's error listeners and sets NetClient's static
	 * canUserLeaveDialog to true.
	 */
	private void RespErr(Request request, String mess) {
		request.notifyErrorListeners(mess);
		NetClient.canUserLeaveDialog = true;
	}

	/**
	 * 载入本地资源
	 * 
	 * @param request
	 * @throws Exception
	 */
	private void executeFile(Request request) throws Exception {
		// A requri of six characters or fewer, or null, does nothing: no listener is called and
		// destory is not run.
		if (request.requri != null && request.requri.length() > 6) {
			String filePath;
			if (request.requri.startsWith("file:///")) {
				filePath = request.requri.substring(8);
			} else {
				filePath = request.requri.substring(6);
			}
			// Opens from the APK assets, not the file system; a missing asset throws up to
			// execute's error callback.
			InputStream is = netClient.context.getAssets().open(filePath);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int r = -1; (r = is.read(buf, 0, buf.length)) != -1;) {
				bos.write(buf, 0, r);
			}
			byte[] result = bos.toByteArray();
			is.close();
			bos.close();
			// Dispatches the same way as processResponseGet, but the asset bytes are not passed to
			// saveCache.
			if (netClient.needStoreView(request.getURI().toString())) {
				request.notifyViewListeners(result, null);
			} else {
				request.notifyListeners(result);
			}
			request.destory();

		}
	}
}
