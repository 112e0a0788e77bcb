/*
 * Provides the user-account side of the wallet library: password and refresh-token login, fetching
 * the signed-in user's profile, sign-up, and requesting and checking an SMS number. A single
 * instance is held in static state, together with a context and a CPConfiguration that every
 * getInstance call replaces. Each method wraps its request in a JsonHttpResponseHandler that runs
 * NetworkHandler.checkError on the status and then on the body, then turns the result into a call
 * on the caller's listener. Successful logins write the access and refresh tokens and the OAuth
 * flag into CPConfiguration. Login and sign-up record the user id in userEamil, which
 * userRequestAuthnumber sends; that call then stores the server's secret, which
 * userVerifyAuthnumber needs, so the SMS steps depend on this order.
 */
package com.prilavia.lib.wallet;

import android.content.Context;

import com.prilavia.lib.wallet.listener.CPUGetUserinfoListener;
import com.prilavia.lib.wallet.listener.CPWBasicListener;
import com.prilavia.lib.wallet.model.CPAccountInfo;
import com.prilavia.lib.wallet.model.CPOAuthCredential;
import com.prilavia.lib.wallet.util.NetworkHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CPUserService implements ICPUser {

	/**
	 * Replaced by every getInstance call; the login callbacks write tokens and the OAuth flag
	 * through it.
	 */
	private static CPConfiguration configuration;
	/**
	 * Created on the first getInstance call and returned unchanged after that.
	 */
	private static CPUserService mAuth;	
	/**
	 * Replaced on each getInstance call; the SMS request and check look up CPConfiguration through
	 * it.
	 */
	private static Context mContext;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private CPUserService() {

	}

	@Override
	public String getUserId() {
		// Holds its initial value until a password login or sign-up succeeds; the refresh-token
		// login does not change it.
		return userEamil;
	}

	/**
	 * CPUserService 인스턴스를 가져오기 위한 메소드
	 *
	 * @return 싱글톤 형태의 CPUserService 인스턴스
	 */
	public static CPUserService getInstance(Context context) throws Exception {

		// A null context throws before any static state is touched, so the context from an earlier
		// call stays in place.
		if (context == null)
			throw new Exception(CPConstants.EXCEPTION_NULL);

		// Context, NetworkHandler and configuration are reset on every call, even when the
		// singleton already exists, so the latest caller's context is the one used.
		mContext =  context;
		NetworkHandler.setContext(context);

		configuration = CPConfiguration.getInstance(context);
		if (mAuth == null) {
			mAuth = new CPUserService();
		}
		return mAuth;
	}

	/****
	 * 회원 로그인
	 *
	 * @param String
	 *            userID 사용자 ID
	 *
	 * @param String
	 *            userPW 비밀번호
	 *
	 * @param CPWBasicListener
	 *            리스너
	 */
	@Override
	public void userLogin(String userID, String userPW, final CPWBasicListener responseHandler) throws JSONException, Exception {

		// Null arguments throw synchronously; no request is sent and the listener is never called.
		if (userID == null || userPW == null || responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// The fields go into a JSONObject, which the private overload copies into form parameters
		// under the same keys.
		JSONObject params = new JSONObject();
		params.put("grant_type", "password");
		params.put("username", userID);
		params.put("password", userPW);

		userLogin(params, responseHandler);

	}

	/**
	 * 사용자 로그인 custom 버전.
	 *
	 * @param params (grant_type, username, password 들어가 있음)
	 * @param responseHandler (callback).
	 * @throws JSONException
	 */
	private void userLogin(JSONObject params, final CPWBasicListener responseHandler) throws JSONException, Exception {
		if (params == null || responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}
		// The token request is sent as form parameters; these three keys mirror what the public
		// overload put in the JSONObject.
		RequestParams param = new RequestParams();
		param.put("grant_type", params.get("grant_type"));
		param.put("username", params.get("username"));
		param.put("password", params.get("password"));

		JsonHttpResponseHandler tokenResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try{
					// The status is checked first, then the body; the first check that throws is
					// passed to the listener and the rest of the callback is skipped.
					NetworkHandler.checkError(statusCode);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				try{
					NetworkHandler.checkError(response);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
				// Gson maps the response body onto CPOAuthCredential; its access and refresh
				// tokens then replace the ones held in CPConfiguration.
				Gson gson = new GsonBuilder().create();
				CPOAuthCredential authInfomation = gson.fromJson(response.toString(), CPOAuthCredential.class);

				if (authInfomation == null){
					responseHandler.onFailure(statusCode, headers, new Exception(CPConstants.EXCEPTION_INITIALIZED), CPConstants.EXCEPTION_INITIALIZED );
				}

				// Tokens and the OAuth flag are stored before the listener is told of success, so
				// values read from CPConfiguration inside onSuccess are already the new ones.
				configuration.setPrilaviaAccessToken(authInfomation.getAccess_token());
				configuration.setPrilaviaRefreshToken(authInfomation.getRefresh_token());
				configuration.setPrilaviaOAuthStatus(true);

				// The username is recorded before onSuccess, so getUserId inside that callback
				// gives the new id.
				try {
					userEamil = (String) params.get("username");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				responseHandler.onSuccess(statusCode, headers);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				try{
					// This overload handles a failure whose body was not JSON; a status rejected
					// by checkError is passed on with the exception text.
					NetworkHandler.checkError(statusCode);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				try{
					NetworkHandler.checkError(statusCode);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
				// When checkError accepts the status, the library's throwable is passed on with
				// the fixed text "error".
				responseHandler.onFailure(statusCode, headers, throwable, "error");
			}
		};
		authenticationRequest(param, tokenResponseHandler);
	}

	/****
	 * 오토로그인
	 *
	 * @param String
	 *            user refreshToken OAuth에서 받은 refreshToken 키
	 *
	 * @param CPWBasicListener
	 *            리스너
	 */
	@Override
	public void userLoginWithRefreshToken(String refreshToken, final CPWBasicListener responseHandler)
			throws Exception {
		// refreshToken is sent as given, and the request goes to the same token endpoint as the
		// password login, through authenticationRequest.
		RequestParams param = new RequestParams();
		param.put("grant_type", "refresh_token");
		param.put("refresh_token", refreshToken);

		JsonHttpResponseHandler tokenResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Here success is decided by the parsed body alone: an access token must be
				// present.
				Gson gson = new GsonBuilder().create();
				CPOAuthCredential authInfomation = gson.fromJson(response.toString(), CPOAuthCredential.class);

				if (authInfomation == null){
					responseHandler.onFailure(statusCode, headers, new Exception(CPConstants.EXCEPTION_INITIALIZED), CPConstants.EXCEPTION_INITIALIZED );
				}

				// A body without an access token, such as an error object, is reported through
				// onFailure with the EXCEPTION_NULL message, and userEamil keeps its value.
				if (authInfomation != null && authInfomation.getAccess_token() != null) {

					configuration.setPrilaviaAccessToken(authInfomation.getAccess_token());
					configuration.setPrilaviaRefreshToken(authInfomation.getRefresh_token());
					configuration.setPrilaviaOAuthStatus(true);

					responseHandler.onSuccess(statusCode, headers);
				} else {
					try {
						throw new Exception(CPConstants.EXCEPTION_NULL);
					}catch (Exception e){
						responseHandler.onFailure(statusCode, headers, e,e.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				try{
					NetworkHandler.checkError(statusCode);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
			}
		};

		authenticationRequest(param, tokenResponseHandler);
	}

	/**
	 * auth 관련 request를 서버로 전송하는 예외처리코드
	 *
	 * @param param
	 *            이름,값의 parameter
	 * @param jsonHttpResponseHandler
	 *            json response를 받기 위한 리스너
	 * @throws Exception
	 */
	private void authenticationRequest(RequestParams param, final JsonHttpResponseHandler jsonHttpResponseHandler)
			throws Exception {

		// When CPConfiguration holds no authorization value, nothing is sent and the handler is
		// never invoked.
		if(CPConfiguration.authorization == null)
		{
			return;
		}

		// mIsSupport gates the request; when it is false, the caller gets an exception
		// synchronously instead of a callback.
		if(CPConfiguration.mIsSupport){
			AsyncHttpClient client = new AsyncHttpClient();
			// Each call builds a new client that carries the Korean language header and the
			// configured authorization, then posts the form to the GET_TOKEN URL.
			client.addHeader("Accept-Language", "ko");
			client.addHeader("Authorization", CPConfiguration.authorization);
			client.post(CPConstants.GET_TOKEN, param, jsonHttpResponseHandler);
			return;
		} else{
			throw new Exception(CPConstants.EXCEPTION_NOT_SUPPORT_SDK);
		}
	}


	/****
	 * 회원이 자신의 정보 획득 기능
	 *
	 * @param CPUGetUserinfoListener
	 *            리스너
	 */
	@Override
	public void userGetUserinfo(final CPUGetUserinfoListener responseHandler) throws Exception {

		// Only the listener is required; NetworkHandler.getAuthRequest sends the request itself.
		if(responseHandler== null){
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}


		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try{
					NetworkHandler.checkError(statusCode);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				try{
					NetworkHandler.checkError(response);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				try {
					CPAccountInfo userInfomation = new CPAccountInfo();
					// The profile is read from a nested "user" object; any missing field throws
					// JSONException and is reported as "error", with no partial result.
					JSONObject userJsonObject= response.getJSONObject("user");

					userInfomation.setEmail(userJsonObject.getString("email"));
					userInfomation.setName(userJsonObject.getString("name"));
					userInfomation.setCellNo(userJsonObject.getString("cell_no"));
					// Each flag is true only for an exact "Y"; "y", "N" or any other value gives
					// false.
					userInfomation.setVerified(userJsonObject.getString("verified").equals("Y"));
					userInfomation.setEnabled(userJsonObject.getString("enabled").equals("Y"));

					responseHandler.onSuccess(statusCode, headers, userInfomation);

				} catch (JSONException e) {
					responseHandler.onFailure(statusCode, headers, e, "error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				try{
					NetworkHandler.checkError(statusCode);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				try{
					NetworkHandler.checkError(statusCode);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
				responseHandler.onFailure(statusCode, headers, throwable, "error");
			}
		};

		NetworkHandler.getAuthRequest(CPConstants.GET_MYINFOMATION, jsonHttpResponseHandler);
	}

	/**
	 * 회원가입
	 *
	 * @param userId
	 *            사용자 ID
	 *
	 * @param password
	 *            비밀번호
	 *
	 * @param CPWBasicListener
	 *            리스너
	 */
	@Override
	public void userSignup(String userId, String password, final CPWBasicListener responseHandler) throws Exception {

		// Null or empty arguments throw. The remaining checks run in order and report through
		// onFailure with status 500 and a Korean message, without sending anything. For example,
		// "abc 12345" (9 characters) passes the length check but fails on the space.
		if (userId == null || userId.length() < 1 || password == null || password.length() < 1) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		} else if(responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		} else if(!isValidEmailAddress(userId)){
			responseHandler.onFailure(500, null, null, "유효한 이메일이 아닙니다.");
		} else if(password.length() < 8){
			responseHandler.onFailure(500, null, null, "패스워드는 8자 이상 입력해주세요.");
		} else if(password.contains(" ")){
			responseHandler.onFailure(500, null, null, "패스워드에 빈 문자가 포함되어 있습니다.");
		} else{
			// onSuccess only passes on checkError failures; a successful sign-up is recognised in
			// the String onFailure overload below.
			JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try{
						NetworkHandler.checkError(statusCode);
					} catch (Exception e){
						responseHandler.onFailure(statusCode, headers, e, e.toString());
						return;
					}
					try{
						NetworkHandler.checkError(response);
					} catch (Exception e){
						responseHandler.onFailure(statusCode, headers, e, e.toString());
						return;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// 가입 성공 시 서버가 JSON이 아닌 환영 문구를 돌려준다
					if(responseString != null && responseString.length() >= 1){
						// Any other non-empty text is reported as the address being already
						// registered; on a match, the id is stored so that getUserId and the SMS
						// request use it.
						if(responseString.contains("환영합니다.")){
							userEamil = userId;
							responseHandler.onSuccess(statusCode, headers);
						} else {
							responseHandler.onFailure(statusCode, headers, throwable, "이미 가입이 되어있습니다.");
						}
					} else{
						responseHandler.onFailure(statusCode, headers, throwable, "error");
					}

				}

			};

			// The password is sent twice, as password and as passwordConfirm, and agreed is always
			// true.
			RequestParams param = new RequestParams();
			param.put("email", userId);
			param.put("password", password);
			param.put("passwordConfirm", password);
			param.put("agreed", "true");

			NetworkHandler.postNoAuthRequest(CPConstants.POST_SIGNUP, param, jsonHttpResponseHandler);
		}

	}

	/**
	 * These belong to the instance, but the instance is a singleton, so they persist between
	 * calls: userEamil links login or sign-up to the SMS request, and secret links the SMS request
	 * to its check.
	 */
	private String userEamil = "";
	private String secret = "";
	/****
	 * 사용자 인증번호 요청 부분
	 * 서버에서 핸드폰 번호로 인증번호가 전송됨.
	 *
	 * @param String
	 *            cellNum 유저 핸드폰 번호
	 *
	 * @param CPWBasicListener
	 *            리스너
	 */

	@Override
	public void userRequestAuthnumber(String cellNum, final CPWBasicListener responseHandler)
			throws Exception {

		// The listener is checked before the number; a null or empty number throws in the else
		// branch below.
		if(responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		if(cellNum!=null && cellNum.length()>=1) {

			JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try{
						NetworkHandler.checkError(statusCode);
					} catch (Exception e){
						responseHandler.onFailure(statusCode, headers, e, e.toString());
						return;
					}

					try{
						NetworkHandler.checkError(response);
					} catch (Exception e){
						responseHandler.onFailure(statusCode, headers, e, e.toString());
						return;
					}

					try {
						// The secret is stored before onSuccess. A response without it is
						// reported as onFailure with the text "error".
						secret = response.getString("secret");
					} catch (JSONException e) {
						responseHandler.onFailure(statusCode, headers, e, "error");
						return;
					}
					responseHandler.onSuccess(statusCode, headers);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					try{
						NetworkHandler.checkError(statusCode);
					} catch (Exception e){
						responseHandler.onFailure(statusCode, headers, e, e.toString());
						return;
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// JSON error responses skip checkError and go straight to the listener with
					// "error".
					responseHandler.onFailure(statusCode, headers, throwable, "error");

				}
			};

			// Looked up through mContext, so getInstance must have been called first; this local
			// variable shadows the static field of the same name.
			CPConfiguration configuration = CPConfiguration.getInstance(mContext);

			String clientID = configuration.getClientID();

			JSONObject param = new JSONObject();
			// The email is the one stored by the last successful login or sign-up; if neither has
			// succeeded, it is the field's initial value.
			param.put("email", userEamil);
			param.put("cell_no", cellNum);
			param.put("client_id", clientID);
			NetworkHandler.postNoAuthJSON(CPConstants.POST_SEND_SMS, param,  jsonHttpResponseHandler);
		}else {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}
	}

	/****
	 * 사용자 인증번호 검증.
	 *
	 * @param String
	 *            authnum 서버에서 전송받은 인증번호
	 *
	 * @param CPWBasicListener
	 *            리스너
	 */
	@Override
	public void userVerifyAuthnumber(String authnum, final CPWBasicListener responseHandler)throws Exception {
		if(responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try{
					NetworkHandler.checkError(statusCode);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				try{
					NetworkHandler.checkError(response);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
				// The server reports the outcome in the body: success true leads to onSuccess,
				// false passes error_msg on, and a missing key gives "error".
				boolean success;
				try {
					success = response.getBoolean("success");
					if (success) {
						responseHandler.onSuccess(statusCode, headers);
					} else {
						String error =response.getString("error_msg");
						responseHandler.onFailure(statusCode, headers, new Throwable(), error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					responseHandler.onFailure(statusCode, headers, new Throwable(), "error");
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				try{
					NetworkHandler.checkError(statusCode);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				responseHandler.onFailure(statusCode, headers, throwable, "error");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				try{
					NetworkHandler.checkError(statusCode);
				} catch (Exception e){
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				responseHandler.onFailure(statusCode, headers, throwable, "error");
			}
		};

		CPConfiguration configuration = CPConfiguration.getInstance(mContext);

		String clientID = configuration.getClientID();

		JSONObject param = new JSONObject();
		// secret comes from the last successful userRequestAuthnumber; until then, the field's
		// initial value is sent.
		param.put("secret", secret);
		param.put("sms_otp", authnum);
		param.put("client_id", clientID);
		NetworkHandler.postNoAuthJSON(CPConstants.POST_VERIFY_SMS,param, jsonHttpResponseHandler);

	}

	private boolean isValidEmailAddress(String email){
		String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		Pattern p = Pattern.compile(ePattern);
		Matcher m = p.matcher(email);
		return m.matches();


	}
}
