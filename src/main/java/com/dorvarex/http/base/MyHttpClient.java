/*
 * Runs one blocking HTTP request per instance: a GET with a query string, a form-encoded POST, or
 * a multipart POST with files. The body and a status code come back in a MyHttpBack. Each public
 * method builds the request, reads the entity into a string, logs it, stores it in back, then
 * shuts the connection manager down, so an instance is good for a single request. The status is
 * set by the stream helpers on error and by readStream2String on success, so its final value
 * depends on both steps.
 */
package com.dorvarex.http.base;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lib.qq.config.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class MyHttpClient {

	/**
	 * Set to null by closeHttp once the first request finishes.
	 */
	private DefaultHttpClient httpClient;
	/**
	 * One result object per client: the helper methods write into it and the public methods return
	 * it.
	 */
	private MyHttpBack back = new MyHttpBack();

	/**
	 * Never refuses a request: without a network it only queues a toast on the main thread and
	 * still returns a new client.
	 */
	public static MyHttpClient getNewInstance(final Context context) {
		if (CheckNetworkAvailable.getNetworkState(context) == CheckNetworkAvailable.NONE) {
			// shown on the main thread (a worker has no looper); the request goes on
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "网络无连接..", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return new MyHttpClient(context);
	}

	private MyHttpClient(Context context) {
		httpClient = HttpClientFactory.createHttpClient(context);
	}

	public MyHttpBack httpGet(String httpUrl, List<MyHttpParam> param) {
		printStart(httpUrl, param);

		// The parameters travel in the URL, so nothing is sent in a body for GET.
		String requestStr = createHttpGetUrl(httpUrl, param);
		InputStream is = gethttpGetInputStream(requestStr);

		// When any step failed the stream is null, so the value becomes the text "connect fail"
		// and the status keeps the error code the helper set.
		String backStr = readStream2String(is);
		L.e(this, "backStr size = " + backStr.length());

		printEnd(backStr);
		back.setValue(backStr);
		closeHttp();
		return back;
	}

	public MyHttpBack httpPost(String httpUrl, List<MyHttpParam> param) {
		printStart(httpUrl, param);

		InputStream is = gethttpPostInputStream(httpUrl, param);

		String backStr = readStream2String(is);

		printEnd(backStr);
		back.setValue(backStr);
		closeHttp();
		return back;
	}

	public MyHttpBack httpPostWithFile(String httpUrl, List<MyHttpParam> param) {
		printStart(httpUrl, param);

		InputStream is = gethttpPostInputStreamWithFile(httpUrl, param);

		String backStr = readStream2String(is);

		printEnd(backStr);
		back.setValue(backStr);
		closeHttp();
		return back;
	}

	/**
	 * Shutting the connection manager down frees the socket and any unread response content;
	 * clearing the field makes a second call do nothing.
	 */
	private void closeHttp() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	private InputStream gethttpGetInputStream(String requestUrl) {
		InputStream inputStream = null;
		HttpGet get = new HttpGet(requestUrl);
		HttpResponse response;
		try {
			response = httpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			L.e(this, "http responseId: " + statusCode);
			// Any status other than 200, including 201 or 304, counts as a server error, and no
			// body is read.
			if (statusCode != HttpStatus.SC_OK) {
				back.setStatus(HttpBackForm.SERVICEERROR);
			} else {
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();
			}
		} catch (ClientProtocolException e) {
			back.setStatus(HttpBackForm.CLIENTPROTOCOLERROR);
			e.printStackTrace();
		} catch (IOException e) {
			back.setStatus(HttpBackForm.IOERROR);
			e.printStackTrace();
		}

		return inputStream;
	}

	private InputStream gethttpPostInputStreamWithFile(String requestUrl,
			List<MyHttpParam> param) {
		InputStream inputStream = null;
		HttpPost post = new HttpPost(requestUrl);
		// Attaching the entity before filling it works because the post holds this same object, so
		// the parts added below are sent.
		MultipartEntity reqEntity = new MultipartEntity();
		post.setEntity(reqEntity);

		HttpResponse response;
		try {
			for (MyHttpParam myParam : param) {
				String name = myParam.getName();
				if (myParam.getType() == MyHttpParam.fileType) {
					FileBody file = new FileBody(myParam.getValueFile());
					reqEntity.addPart(name, file);
				} else {
					String str = myParam.getValueStr();
					// A null string value is sent as an empty part rather than failing the
					// request.
					str = (str == null) ? "" : str;
					StringBody sb = new StringBody(new String(str.getBytes(),
							"UTF-8"), Charset.forName("UTF-8"));
					reqEntity.addPart(name, sb);
				}
			}

			response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			L.e(this, "http responseId: " + statusCode);
			if (statusCode != HttpStatus.SC_OK) {
				back.setStatus(HttpBackForm.SERVICEERROR);
			} else {
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();
			}
		} catch (ClientProtocolException e) {
			back.setStatus(HttpBackForm.CLIENTPROTOCOLERROR);
			e.printStackTrace();
		} catch (IOException e) {
			back.setStatus(HttpBackForm.IOERROR);
			e.printStackTrace();
		}
		return inputStream;
	}

	private InputStream gethttpPostInputStream(String requestUrl,
			List<MyHttpParam> param) {
		InputStream inputStream = null;
		HttpPost post = new HttpPost(requestUrl);
		HttpResponse response;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (MyHttpParam p : param) {
				String name = p.getName();
				String value = p.getValueStr();
				NameValuePair nameValuePair = new BasicNameValuePair(name, value);
				params.add(nameValuePair);
			}
			// Names and values are percent-encoded in UTF-8 into a body such as uname=Li&gender=1.
			HttpEntity httpentity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			post.setEntity(httpentity);

			response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			L.e(this, "http responseId: " + statusCode);
			if (statusCode != HttpStatus.SC_OK) {
				back.setStatus(HttpBackForm.SERVICEERROR);
			} else {
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();
			}
		} catch (IOException e) {
			// ClientProtocolException is a subclass of IOException, so protocol errors here are
			// reported as IOERROR rather than CLIENTPROTOCOLERROR.
			back.setStatus(HttpBackForm.IOERROR);
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * Adds ? before the first parameter, or & if the URL already holds a ?, and & before each
	 * later one. For example, /a.json with x=1 and y=b c gives /a.json?x=1&y=b%20c. Only values
	 * pass through Uri.encode; names are appended as they are.
	 */
	private String createHttpGetUrl(String requestStr,
			List<MyHttpParam> httpParams) {
		String FIRSTFLAG = "?";
		String FOLLOWFLAG = "&";
		if (requestStr != null && httpParams != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(requestStr);
			for (int i = 0; i < httpParams.size(); i++) {
				if (i == 0) {
					if (requestStr.contains(FIRSTFLAG)) {
						sb.append(FOLLOWFLAG);
					} else {
						sb.append(FIRSTFLAG);
					}
				} else {
					sb.append(FOLLOWFLAG);
				}
				sb.append(httpParams.get(i).getName());
				sb.append("=");
				sb.append(Uri.encode(httpParams.get(i).getValueStr()));
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * Reads the whole stream in 1024-char chunks using the platform default charset, and this is
	 * the only place SUCCESS is set. A null stream means an earlier failure, so it returns
	 * "connect fail" and leaves the status alone. A read error sets IOERROR and returns "fail".
	 */
	private String readStream2String(InputStream inputStream) {
		try {
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				char[] readByte = new char[1024];
				int len = 0;
				StringBuffer sb = new StringBuffer();

				while ((len = inputStreamReader.read(readByte, 0, 1024)) != -1) {
					sb.append(readByte, 0, len);
				}
				inputStreamReader.close();
				back.setStatus(HttpBackForm.SUCCESS);
				return sb.toString();
			} else {
				return "connect fail";
			}
		} catch (IOException e) {
			back.setStatus(HttpBackForm.IOERROR);
			e.printStackTrace();
			return "fail";
		}
	}

	/**
	 * Only string parameters are logged, each by name and value; file and byte parameters are
	 * skipped.
	 */
	private void printStart(String httpUrl, List<MyHttpParam> param) {
		L.e(this, "start--------------------");
		L.e(this, "POST/GET url:" + httpUrl);
		for (MyHttpParam p : param) {
			switch (p.getType()) {
			case MyHttpParam.stringType:
				// the access token is masked so it never reaches the log
				String value = "access_token".equals(p.getName()) ? "***" : p.getValueStr();
				L.e(this, "name: " + p.getName() + " value: " + value);
				break;
			case MyHttpParam.fileType:
				break;
			case MyHttpParam.dataType:
				break;
			default:
				break;
			}

		}
	}

	private void printEnd(String back) {
		L.e(this, "POST/GET back:");
		L.e(this, back);
		L.e(this, "end--------------------");
	}
}
