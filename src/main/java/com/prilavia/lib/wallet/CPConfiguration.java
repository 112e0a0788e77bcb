package com.prilavia.lib.wallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.prilavia.lib.wallet.util.NetworkHandler;
import com.prilavia.lib.wallet.util.SecurePreferences;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <B>Prilavia SDK Configration Service</B>
 */
public class CPConfiguration {
	/**
	 * These strings are the storage keys for the tokens and login state. Renaming one leaves
	 * values saved under the old name unreadable.
	 */
	private final String PRILAVIA_ACCESS_TOKEN_KEY = "PRILAVIA_ACCESS_TOKEN_KEY";
	private final String PRILAVIA_REFRESH_TOKEN_KEY = "PRILAVIA_REFRESH_TOKEN_KEY";
	private final String PRILAVIA_OAUTH_STATUS_KEY = "PRILAVIA_OAUTH_STATUS_KEY";
	private final String SMSOTP_CODE_KEY = "SMSOTP_CODE_KEY";
	
	/**
	 * Also storage key names, not the credentials themselves. The values are written by
	 * setPrilaviaKey.
	 */
	private final String PRILAVIA_CLIENT_ID = "PRILAVIA_CLIENT_ID";
	private final String PRILAVIA_CLIENT_SECRET = "PRILAVIA_CLIENT_SECRET";
	
	private static Context mContext;
	private static CPConfiguration mConfig = null;
	private static SecurePreferences mSecurePrefs = null;
	
	public static String authorization;
	public static String refreshToken;
	public static String language;
	public static String accessToken;
	/**
	 * Holds the server's version string for this SDK. It stays empty until a version-check
	 * response names SDK_NAME.
	 */
	private String mVersion = "";
	/**
	 * Starts true. Only the version-check callback sets it false, and nothing in this class sets
	 * it back to true.
	 */
	public static boolean mIsSupport = true;


	/**
	 * Private Constructor
	 */
	private CPConfiguration() {
		// Static token fields are loaded once from storage when the singleton is built.
		CPConfiguration.accessToken = getPrilaviaAccessToken();
		CPConfiguration.refreshToken = getPrilaviaRefreshToken();
	}
	
	/**
	 * <b>CPConfiguration Singleton</b>
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static CPConfiguration getInstance(Context context) throws Exception {
		 
		if(context == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}
		
		// The context is replaced on every call, even after the instance exists. SecurePreferences
		// is created from whichever context is current on first preference access.
		mContext = context;
		if(mConfig == null){
			synchronized(CPConfiguration.class){
				mConfig = new CPConfiguration();
			
				// The language is taken from the system locale only when the instance is first
				// created. Later calls keep it, and setLanguage overrides it.
				Locale systemLocale = mContext.getResources().getConfiguration().locale;
				CPConfiguration.language = systemLocale.getLanguage();
			}
		}
		
		return mConfig;
		 				
	}
	
	
	/**
	 * <b>Save Preference with String Type</b>
	 * 
	 * @param key
	 * @param value
	 */
	private void saveStringPreference(String key, String value) {
		if(mSecurePrefs == null) {
			mSecurePrefs = new SecurePreferences(mContext);
		}
		SharedPreferences.Editor edit = mSecurePrefs.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	
	/**
	 * <b>Save Preference with Integer Type</b>
	 * 
	 * @param key
	 * @param value
	 */
	@SuppressWarnings("unused")
	private void saveIntPreference(String key, int value) {
		if(mSecurePrefs == null) {
			mSecurePrefs = new SecurePreferences(mContext);
		}
		SharedPreferences.Editor edit = mSecurePrefs.edit();
		edit.putInt(key, value);
		edit.commit(); 
	}
	
	
	/**
	 * <b>Save Preference with Boolean Type</b>
	 * 
	 * @param key
	 * @param value
	 */
	private void saveBooleanPreference(String key, boolean value) {
		if(mSecurePrefs == null) {
			mSecurePrefs = new SecurePreferences(mContext);
		}
		SharedPreferences.Editor edit = mSecurePrefs.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	
	/**
	 * <b>Save Preference with Long Type</b>
	 * 
	 * @param key
	 * @param value
	 */
	@SuppressWarnings("unused")
	private void saveLongPreference(String key, long value) {
		if(mSecurePrefs == null) {
			mSecurePrefs = new SecurePreferences(mContext);
		}
		SharedPreferences.Editor edit = mSecurePrefs.edit();
		edit.putLong(key, value);
		edit.commit();
	}
	
	
	/**
	 * <b>Retrieve Preference with String Type</b>
	 * 
	 * @param key
	 * @return
	 */
	private String retrieveStringPreference(String key) {
		if(mSecurePrefs == null) {
			mSecurePrefs = new SecurePreferences(mContext);
		}
		// Returns null when the key was never saved, which hasOAuthInformation relies on.
		return mSecurePrefs.getString(key, null);
	}
	
	
	/**
	 * <b>Retrieve Preference with Integer Type</b>
	 * 
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unused")
	private int retrieveIntPreference(String key) {
		if(mSecurePrefs == null) {
			mSecurePrefs = new SecurePreferences(mContext);
		}
		return mSecurePrefs.getInt(key, 0);
	}
	
	
	/**
	 * <b>Retrieve Preference with Boolean Type</b>
	 * 
	 * @param key
	 * @return
	 */
	private Boolean retrieveBooleanPreference(String key) {
		if(mSecurePrefs == null) {
			mSecurePrefs = new SecurePreferences(mContext);
		}
		// An unsaved login status reads as false.
		return mSecurePrefs.getBoolean(key, false);
	}
	
	
	/**
	 * <b>Retrieve Preference with Long Type</b>
	 * 
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unused")
	private long retrieveLongPreference(String key) {
		if(mSecurePrefs == null) {
			mSecurePrefs = new SecurePreferences(mContext);
		}
		return mSecurePrefs.getLong(key, 0L);
	}
	
	
	/**
	 * <b>Save Access Token</b>
	 * 
	 * @param accessToken
	 */
	protected void setPrilaviaAccessToken(String accessToken) {
		// The static field and the stored value are both updated, so callers reading
		// CPConfiguration.accessToken see the new token at once.
		CPConfiguration.accessToken = accessToken;
		saveStringPreference(PRILAVIA_ACCESS_TOKEN_KEY, accessToken);
	}
	
	
	/**
	 * <b>Save Refresh Token</b>
	 * 
	 * @param refreshToken
	 */
	protected void setPrilaviaRefreshToken(String refreshToken) {
		// As with the access token, the static field and the stored value are both updated.
		CPConfiguration.refreshToken = refreshToken;
		saveStringPreference(PRILAVIA_REFRESH_TOKEN_KEY, refreshToken);
	}
	
	
	/**
	 * <b>Get Refresh Token</b>
	 * 
	 * @return
	 */
	protected String getPrilaviaRefreshToken() {
		return retrieveStringPreference(PRILAVIA_REFRESH_TOKEN_KEY);
	}
	
	
	/**
	 * <b>Get OAuth Status( Login Status )</b>
	 * 
	 * @return
	 */
	protected boolean getPrilaviaOauthStatus() {
		return retrieveBooleanPreference(PRILAVIA_OAUTH_STATUS_KEY);
	}
	
	
	/**
	 * <b>Set OAuth Status( Login Status )</b>
	 * 
	 * @param satus status(boolean)
	 */
	protected void setPrilaviaOAuthStatus(boolean satus) {
		saveBooleanPreference(PRILAVIA_OAUTH_STATUS_KEY, satus);
	}
	
	
	/**
	 * <b>Get Access Token</b>
	 * 
	 * @return
	 */
	protected String getPrilaviaAccessToken() {
		return retrieveStringPreference(PRILAVIA_ACCESS_TOKEN_KEY);
	}
	
	
	/**
	 * <b>Get Client ID</b>
	 * 
	 * @return
	 */
	protected String getClientID() {
		return retrieveStringPreference(PRILAVIA_CLIENT_ID);
	}
	
	
	/**
	 * <b>Save Prilavia Client ID and Secret Key and Check SDK Version</b>
	 * 
	 * @param clientID
	 * @param clientSecret
	 * @throws Exception
	 */
	public void setPrilaviaKey(String clientID, String clientSecret)  throws Exception{
		saveStringPreference(PRILAVIA_CLIENT_ID, clientID);
		saveStringPreference(PRILAVIA_CLIENT_SECRET, clientSecret);
		
		// Builds an HTTP Basic credential. For example, id "a" and secret "b" give "a:b", then
		// "YTpi", then "Basic YTpi".
		String idsecrete = String.format("%s:%s", clientID,clientSecret);
		// NO_WRAP keeps long credentials on one line so the header value has no embedded line
		// breaks.
		String base64 = Base64.encodeToString(idsecrete.getBytes(), Base64.NO_WRAP);
	    authorization = String.format("Basic %s", base64);
	    // The check is asynchronous, so this returns before mIsSupport can change.
	    versionCheck();
	}
	
	
	/**
	 * <b>Check if User has already Access,Refresh Token</b><br>
	 * 
	 * If User has no Token, It will do OAuth Process
	 * 
	 * @return 토큰 유무(boolean)
	 */
	public boolean hasOAuthInformation() {
		// Reads storage each time rather than the static fields. Null and empty tokens both count
		// as absent.
		if(getPrilaviaAccessToken() == null) { return false; }
		if(getPrilaviaRefreshToken() == null) { return false; }
		if(getPrilaviaAccessToken().length() <=0) { return false; }
		if(getPrilaviaRefreshToken().length() <=0) { return false; }
		return true;
	}
	
	
	/**
	 * <b>Delete the User's OAuth Information( Logout )</b>
	 */
	public void deleteOAuthInformation() {
		// Only token and login-state keys are removed, and the static token fields are cleared.
		// Client id and secret stay stored.
		if(mSecurePrefs == null) {
			mSecurePrefs = new SecurePreferences(mContext);
		}
		SharedPreferences.Editor edit = mSecurePrefs.edit();
		edit.remove(PRILAVIA_ACCESS_TOKEN_KEY);
		edit.remove(PRILAVIA_REFRESH_TOKEN_KEY);
		edit.remove(PRILAVIA_OAUTH_STATUS_KEY);
		edit.commit();
		CPConfiguration.accessToken = null;
		CPConfiguration.refreshToken = null;
	}
	
	
	/**
	 * <b>Set SDK Server Type</b><br>
	 * Rebuilds every API URL from the given base URL.
	 * 
	 * @param url
	 */
	public void setBaseURL(String url) {
		// The URL constants were concatenated once at class load, so changing BASE_URL alone would
		// not move them. Every endpoint must be rebuilt here. GET_VERSION is final and does not
		// follow the base URL.
		CPConstants.BASE_URL = url;
		CPConstants.GET_TOKEN = CPConstants.BASE_URL + "/oauth/token_password/";
		CPConstants.GET_BALANCE = CPConstants.BASE_URL + "/api/v1/account/balance";
		CPConstants.GET_ADDRESS = CPConstants.BASE_URL + "/api/v1/account/receive_address";
		CPConstants.GET_LIMIT = CPConstants.BASE_URL + "/api/v1/account/transaction_limit";
		CPConstants.GET_EXCHANGE_RATES = CPConstants.BASE_URL + "/api/v1/currencies/exchange_rates";
		CPConstants.GET_ORDERBOOK_BUY = CPConstants.BASE_URL + "/api/v1/orderbook/buy";
		CPConstants.GET_ORDERBOOK_SELL = CPConstants.BASE_URL + "/api/v1/orderbook/sell";
		CPConstants.GET_MYINFOMATION = CPConstants.BASE_URL + "/api/v1/users";
		CPConstants.GET_PRICES = CPConstants.BASE_URL + "/api/v1/prices";
		CPConstants.GET_SPOT_RATE = CPConstants.BASE_URL + "/api/v1/prices/spot_rate";
		CPConstants.GET_PENDING = CPConstants.BASE_URL + "/api/v1/orders/pending_list";
		CPConstants.GET_SETTLEMENT = CPConstants.BASE_URL + "/api/v1/orderbook/settlement";
		CPConstants.GET_TRANSACTIONS = CPConstants.BASE_URL + "/api/v1/transactions";
		CPConstants.DELETE_PENDING = CPConstants.BASE_URL + "/api/v1/orders/%s/cancel_order";
		CPConstants.POST_SEND = CPConstants.BASE_URL + "/api/v1/transactions/send_money";
		CPConstants.POST_SIGNUP = CPConstants.BASE_URL + "/m/joinus.do";
		CPConstants.POST_REDEEM	= CPConstants.BASE_URL + "/api/v1/bitcard/redeem";
		CPConstants.POST_BUYMARKET = CPConstants.BASE_URL + "/api/v1/orders/buys_market";
		CPConstants.POST_SELLMARKET = CPConstants.BASE_URL + "/api/v1/orders/sells_market";
		CPConstants.POST_BUYLIMIT = CPConstants.BASE_URL + "/api/v1/orders/buys_limit";
		CPConstants.POST_SELLLIMIT = CPConstants.BASE_URL + "/api/v1/orders/sells_limit";
		CPConstants.POST_SEND_SMS = CPConstants.BASE_URL + "/api/v1/util/send_sms_otp";
		CPConstants.POST_VERIFY_SMS = CPConstants.BASE_URL + "/api/v1/util/verify_sms_otp";
	}
	
	
	/**
	 * <b>Set userdefined Language Coutry Code</b><br>
	 * ex. Locale.KOREAN, Locale.ENGLISH, Locale.JAPANESE,....
	 * 
	 * @param language
	 */
	public void setLanguage(Locale language) {
		CPConfiguration.language = language.getLanguage();
	}
	
	
	/**
	 * <b>Get Current SDK Version</b>
	 * 
	 * @return 현재 sdk의 버전을 출력
	 */
	public String getVersion() {
		// The same CPConstants.SDK_VERSION that the version check compares.
		return CPConstants.SDK_VERSION;
	}
	
	
	/**
	 * <b>Version Check With SDK's Version</b><br>
	 * 
	 * If the server reports a newer version than this SDK,<br>
	 * the SDK is marked as not supported.
	 * 
	 * @throws Exception
	 */
	private void versionCheck() throws Exception{

		JsonHttpResponseHandler responseHandler = new  JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					boolean success = response.getBoolean("success");
					if(success) {
						JSONArray array = response.getJSONArray("apps");
						for(int i=0; i<array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String name = obj.getString("name");
							if(name.equals(CPConstants.SDK_NAME)){
								mVersion = obj.getString("version");
								
								// Dots are removed and the digits joined. For example, "1.0.1"
								// becomes "101", which is compared with SDK_VERSION_INT. A version
								// with fewer parts than SDK_VERSION is padded with zeros, so "1.1"
								// becomes "110".
								StringTokenizer stringTokenizer = new StringTokenizer(mVersion, ".");
								int missingParts = new StringTokenizer(CPConstants.SDK_VERSION, ".").countTokens()
										- stringTokenizer.countTokens();
								String num = "";
								while(stringTokenizer.hasMoreTokens()){
									num += stringTokenizer.nextToken();
								}
								while(missingParts-- > 0){
									num += "0";
								}
								int version = Integer.parseInt(num);
								// A server version of "1.1.0" parses to 110, which is greater than
								// 101, so the SDK is marked unsupported.
								if(CPConstants.SDK_VERSION_INT < version){
									mIsSupport = false;
									// This exception is caught in the catch block below, so it
									// never reaches the caller of setPrilaviaKey.
									throw new Exception(CPConstants.EXCEPTION_NOT_SUPPORT_SDK);
								}
							}
						}
					} else {
						// A false "success" only logs. mIsSupport is left unchanged.
						throw new Exception(CPConstants.EXCEPTION_NOT_SUPPORT_SDK);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				try {
					// A failed request also only logs and leaves mIsSupport as it was.
					throw new Exception(CPConstants.EXCEPTION_NOT_SUPPORT_SDK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		};
		
		NetworkHandler.getNoAuthRequest(CPConstants.GET_VERSION, responseHandler);
	}
}
