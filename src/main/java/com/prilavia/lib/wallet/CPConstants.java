/*
 * Holds the SDK's version data, error-code strings and endpoint URLs used by CPConfiguration. Most
 * endpoint fields are non-final and are built once, when the class loads, from the initial
 * BASE_URL; CPConfiguration.setBaseURL reassigns BASE_URL and rebuilds each of them. The
 * version-check URL is the exception, being final and absolute.
 */
package com.prilavia.lib.wallet;

/**
 * <b>Constants for CPLIB</b>
 */
public class CPConstants {
	
	//SDK Version
	protected static final String SDK_VERSION = "1.0.1";
	/**
	 * Must equal SDK_VERSION with its dots removed, so "1.0.1" gives 101; the version check joins
	 * the server's version the same way and marks the SDK unsupported when the result is larger,
	 * so both fields change together.
	 */
	protected static final int SDK_VERSION_INT = 101;
	/**
	 * Matched with equals against the name of each entry in the server's apps array during the
	 * version check.
	 */
	protected static final String SDK_NAME = "com.prilavia.lib.and.wallet";
	
	//Exception - if it has been throwed from user who use Method in CPWallet Class,
	//handle exception type using this constants.
	public static final String EXCEPTION_NULL = "EXCEPTION_NULL";
	public static final String EXCEPTION_TIMEOUT = "EXCEPTION_TIMEOUT";
	public static final String EXCEPTION_CANCEL = "EXCEPTION_CANCEL";
	public static final String EXCEPTION_LARGE = "EXCEPTION_LARGE";
	public static final String EXCEPTION_INITIALIZED = "EXCEPTION_INITIALIZED";
	public static final String EXCEPTION_NEEDLOGIN = "EXCEPTION_NEEDLOGIN";
	public static final String EXCEPTION_401UNAUTHORIZED = "EXCEPTION_401UNAUTHORIZED";
	public static final String EXCEPTION_4XXCLIENT = "EXCEPTION_4XXCLIENT";
	public static final String EXCEPTION_5XXSERVER = "EXCEPTION_5XXSERVER";
	public static final String EXCEPTION_NETWORKUNKNOWN = "EXCEPTION_NETWORKUNKNOWN";
	public static final String EXCEPTION_SERVERDOWN = "EXCEPTION_SERVERDOWN";
	/**
	 * Thrown inside the version-check handler when the server reports a newer version, answers
	 * without success, or the request fails; the handler catches it itself.
	 */
	public static final String EXCEPTION_NOT_SUPPORT_SDK = "현재 sdk 버전을 지원하지 않습니다. 문의바랍니다. sdk@vendor.example";
	
	//URL inforamtion
	protected static String BASE_URL  = "https://sendbox.cardservice.example";
	
/*
 * =================================================
 * 	# API URL
 * =================================================
 */
	protected static String GET_TOKEN = BASE_URL + "/oauth/token_password/";
	/**
	 * Changing BASE_URL alone does not update this or the fields below; setBaseURL repeats every
	 * concatenation, so a new endpoint must be added there too.
	 */
	protected static String GET_BALANCE = BASE_URL + "/api/v1/account/balance";
	protected static String GET_ADDRESS = BASE_URL + "/api/v1/account/receive_address";
	protected static String GET_LIMIT = BASE_URL + "/api/v1/account/transaction_limit";
	protected static String GET_EXCHANGE_RATES = BASE_URL + "/api/v1/currencies/exchange_rates";
	protected static String GET_ORDERBOOK_BUY = BASE_URL + "/api/v1/orderbook/buy";
	protected static String GET_ORDERBOOK_SELL = BASE_URL + "/api/v1/orderbook/sell";
	protected static String GET_MYINFOMATION = BASE_URL + "/api/v1/users";
	protected static String GET_PRICES = BASE_URL + "/api/v1/prices";
	protected static String GET_SPOT_RATE = BASE_URL + "/api/v1/prices/spot_rate";
	protected static String GET_PENDING = BASE_URL + "/api/v1/orders/pending_list";
	protected static String GET_SETTLEMENT = BASE_URL + "/api/v1/orderbook/settlement";
	protected static String GET_TRANSACTIONS = BASE_URL + "/api/v1/transactions";
	/**
	 * Template with one %s slot that must be filled, for example with String.format, before the
	 * request.
	 */
	protected static String DELETE_PENDING = BASE_URL + "/api/v1/orders/%s/cancel_order";
	protected static String POST_SEND = BASE_URL + "/api/v1/transactions/send_money";
	protected static String POST_SIGNUP = BASE_URL + "/m/joinus.do";
	protected static String POST_REDEEM	= BASE_URL + "/api/v1/bitcard/redeem";
	protected static String POST_BUYMARKET = BASE_URL + "/api/v1/orders/buys_market";
	protected static String POST_SELLMARKET = BASE_URL + "/api/v1/orders/sells_market";
	protected static String POST_BUYLIMIT = BASE_URL + "/api/v1/orders/buys_limit";
	protected static String POST_SELLLIMIT = BASE_URL + "/api/v1/orders/sells_limit";
	protected static String POST_SEND_SMS = BASE_URL + "/api/v1/util/send_sms_otp";
	protected static String POST_VERIFY_SMS = BASE_URL + "/api/v1/util/verify_sms_otp";
	/**
	 * Not derived from BASE_URL, so setBaseURL leaves it unchanged; versionCheck requests it
	 * without authorization.
	 */
	protected static final String GET_VERSION = "https://www.vendor.example/api/v1/option/app_info";
}
