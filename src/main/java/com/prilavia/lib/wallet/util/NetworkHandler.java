package com.prilavia.lib.wallet.util;

import android.content.Context;

import com.prilavia.lib.wallet.CPConfiguration;
import com.prilavia.lib.wallet.CPConstants;
import com.prilavia.lib.wallet.CPUserService;
import com.prilavia.lib.wallet.ICPUser;
import com.prilavia.lib.wallet.listener.CPWBasicListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class NetworkHandler {

	/**
	 * This is one static context shared by every call. It is only read by reAuth.
	 */
	private static Context mContext = null;

	/**
	 * context 설정
	 * 
	 * @param context : context
	 * @return void
	 */
	public static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * http post, header type : 'application/json'
	 * 
	 * @param url : requester url
	 * @param param : body 데이터셋(JSON)
	 * @param responseHandler : JsonHttpResponseHandler<br>
	   JSONArray type 사용시 아래 :<br>	
	   {@code public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {} } 
	   
	 * @return void
	 */
	public static void postNoAuthJSON(String url, JSONObject param,
			JsonHttpResponseHandler responseHandler) throws Exception {

		// When support is off, this throws before any client is built. getNoAuthRequest and
		// deleteAuthRequeset have no such gate.
		if (CPConfiguration.mIsSupport) {
			// A new client is built per call, so the headers added below apply only to this one
			// request.
			AsyncHttpClient httpClient = new AsyncHttpClient();

			// The timeout is 10000 ms, which is 10 seconds.
			httpClient.setTimeout(10000);
			httpClient.addHeader("Accept-Language", CPConfiguration.language);
			httpClient.addHeader("Accept", "application/json");
			httpClient.addHeader("Content-Type", "application/json");

			try {
				StringEntity jsonParam = new StringEntity(param.toString(),
						"UTF-8");
				httpClient.post(null, url, jsonParam, "application/json",
						responseHandler);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			throw new Exception(CPConstants.EXCEPTION_NOT_SUPPORT_SDK);
		}

	}

	/**
	 * http poset,header type
	 * : 'application/x-www-form-urlencod'
	 * 
	 * @param url
	 *            : http method(get, post) 이용한 웹서비스 리소스 URL
	 * @param param
	 *            : 요청하는 파라미터
	 * @param responseHandler
	 *            : JsonHttpResponseHandler<br>
	 * 	 {@code public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {} }
	 * @return void
	 */
	public static void postNoAuthRequest(String url, RequestParams param,
			JsonHttpResponseHandler responseHandler) throws Exception {

		if (CPConfiguration.mIsSupport) {

			AsyncHttpClient httpClient = new AsyncHttpClient();

			httpClient.setTimeout(10000);
			httpClient.addHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");

			httpClient.post(url, param, responseHandler);

		} else {
			throw new Exception(CPConstants.EXCEPTION_NOT_SUPPORT_SDK);
		}

	}

	/**
	 * http poset,header type : 'application/json'
	 * 
	 * @param url : http method(get, post) 이용한 웹서비스 리소스 URL
	 * @param param : 요청하는 파라미터(JSON)
	 * @param responseHandler : JsonHttpResponseHandler<br>
     *	 {@code public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {} }
	 * @param isBearer : true ("Bearer " + access_token)<br>
	                        false(access_token 그대로)
	 * @return void
	 */

	public static void postAuthRequest(String url, JSONObject param,
			JsonHttpResponseHandler responseHandler, boolean isBearer)
			throws Exception {

		if (CPConfiguration.mIsSupport) {

			AsyncHttpClient httpClient = new AsyncHttpClient();

			httpClient.setTimeout(10000);

			httpClient.addHeader("Accept-Language", CPConfiguration.language);
			httpClient.addHeader("Accept", "application/json");
			httpClient.addHeader("Content-Type", "application/json");
			// The token header format differs per method. Here it depends on isBearer,
			// getAuthRequest always sends the raw token, and deleteAuthRequeset always adds
			// "Bearer ".
			if (isBearer) {
				httpClient.addHeader("Authorization", "Bearer "
						+ CPConfiguration.accessToken);
			} else {
				httpClient.addHeader("Authorization",
						CPConfiguration.accessToken);
			}

			try {
				StringEntity jsonParam = new StringEntity(param.toString(),
						"UTF-8");
				httpClient.post(null, url, jsonParam, "application/json",
						responseHandler);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			throw new Exception(CPConstants.EXCEPTION_NOT_SUPPORT_SDK);
		}
	}

	/**
	 * http get
	 * 
	 * @param url : http method(get, post) 이용한 웹서비스 리소스 URL
	 * @param responseHandler : JsonHttpResponseHandler<br>
     * {@code public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {} }
	 * @return void
	 */
	public static void getAuthRequest(String url,
			JsonHttpResponseHandler responseHandler) throws Exception {

		if (CPConfiguration.mIsSupport) {

			AsyncHttpClient httpClient = new AsyncHttpClient();

			httpClient.setTimeout(10000);

			httpClient.addHeader("Accept-Language", CPConfiguration.language);
			httpClient.addHeader("Authorization", CPConfiguration.accessToken);

			httpClient.get(url, responseHandler);

		} else {
			throw new Exception(CPConstants.EXCEPTION_NOT_SUPPORT_SDK);
		}
	}

	/**
	 * http get
	 * 
	 * @param url : http method(get, post) 이용한 웹서비스 리소스 URL
	 * @param responseHandler : JsonHttpResponseHandler<br>
     * {@code public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {} }
	 * @return void
	 */
	public static void getNoAuthRequest(String url,
			JsonHttpResponseHandler responseHandler) {

		AsyncHttpClient httpClient = new AsyncHttpClient();

		httpClient.setTimeout(10000);

		httpClient.addHeader("Accept-Language", CPConfiguration.language);

		httpClient.get(url, responseHandler);
	}

	/**
	 * http delete
	 * 
	 * @param url : http delete 이용한 웹서비스 리소스 URL
	 * @param responseHandler : JsonHttpResponseHandler<br>
     * {@code public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {} }
	 * @return void
	 */
	public static void deleteAuthRequeset(String url,
			JsonHttpResponseHandler responseHandler) {

		AsyncHttpClient httpClient = new AsyncHttpClient();

		httpClient.setTimeout(10000);

		httpClient.addHeader("Accept-Language", CPConfiguration.language);
		httpClient.addHeader("Authorization", "Bearer "
				+ CPConfiguration.accessToken);

		httpClient.delete(url, responseHandler);
	}

	/**
	 * Error 확인시
	 * 
	 * @param statusCode
	 *            : http status 코드
	 * @return void
	 */
	public static void checkError(int statusCode) throws Exception {
		// Status 0 is treated as getting no HTTP response at all. Codes outside 0 and 400–599,
		// such as 200 or 3xx, return without throwing.
		if (statusCode == 0) {
			throw new Exception(CPConstants.EXCEPTION_NETWORKUNKNOWN);

		} else if (statusCode == 401) {
			// The refresh is started before the throw, so the caller always gets the 401
			// exception. Both listener callbacks are empty, so nothing reports whether the refresh
			// worked or stores a new token here.
			reAuth();

			throw new Exception(CPConstants.EXCEPTION_401UNAUTHORIZED);

		} else if (statusCode == 521) {
			throw new Exception(CPConstants.EXCEPTION_SERVERDOWN);

		} else if (statusCode >= 400
				&& statusCode < 500) {
			throw new Exception(CPConstants.EXCEPTION_4XXCLIENT);

		} else if (statusCode >= 500
				&& statusCode < 600) {
			throw new Exception(CPConstants.EXCEPTION_5XXSERVER);

		}
	}

	/**
	 * Only null is rejected here. A non-null body that describes an error passes without an
	 * exception.
	 */
	public static void checkError(JSONObject returnVO) throws Exception {
		if (returnVO == null) {
			throw new Exception(CPConstants.EXCEPTION_NETWORKUNKNOWN);
		}
	}

	/**
	 * This depends on setContext having been called first, because mContext is passed straight to
	 * SecurePreferences and CPUserService. If no refresh token is stored under the key, null is
	 * passed on as the token.
	 */
	private static void reAuth() {
		SecurePreferences securePrefs = new SecurePreferences(mContext);
		String refreshToken = securePrefs
				.getString("PRILAVIA_REFRESH_TOKEN_KEY",
						null);
		try {
			ICPUser userService = CPUserService.getInstance(mContext);
			userService.userLoginWithRefreshToken(refreshToken,
					new CPWBasicListener() {

						@Override
						public void onSuccess(int statusCode, Header[] headers) {
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								String errorResponse) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
