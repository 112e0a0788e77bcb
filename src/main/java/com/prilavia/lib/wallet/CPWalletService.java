/*
 * Implements the wallet operations as one shared object whose methods turn each call into an HTTP
 * request through NetworkHandler and report through a typed listener instead of a return value.
 * Each request gets its own loopj JsonHttpResponseHandler that runs NetworkHandler.checkError on
 * the status code and then on the JSON body, and parses the body with org.json into model objects
 * such as CPCurrencyAmount, CPTransactionInfo or CPFee only after both checks pass. The
 * constructor is private, so callers must go through getInstance, which hands the context to
 * NetworkHandler and refreshes the static configuration on every call. Market buy and sell chain
 * two requests, fetching current prices before posting the order. The QR code methods run locally
 * with ZXing and return a 512 by 512 bitmap of a bitcoin URI.
 */
package com.prilavia.lib.wallet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.prilavia.lib.wallet.listener.CPWAmountListener;
import com.prilavia.lib.wallet.listener.CPWBasicListener;
import com.prilavia.lib.wallet.listener.CPWGetAddressListener;
import com.prilavia.lib.wallet.listener.CPWGetBalanceListener;
import com.prilavia.lib.wallet.listener.CPWGetChargeBankAccountListener;
import com.prilavia.lib.wallet.listener.CPWGetExchangeRatesListener;
import com.prilavia.lib.wallet.listener.CPWGetOrderBookListener;
import com.prilavia.lib.wallet.listener.CPWGetPendingListener;
import com.prilavia.lib.wallet.listener.CPWGetPricesListener;
import com.prilavia.lib.wallet.listener.CPWGetSettlementListener;
import com.prilavia.lib.wallet.listener.CPWGetSpotRateListener;
import com.prilavia.lib.wallet.listener.CPWGetTransactionLimitListener;
import com.prilavia.lib.wallet.listener.CPWGetTransactionListener;
import com.prilavia.lib.wallet.listener.CPWGetTransactionsListener;
import com.prilavia.lib.wallet.model.CPAccountInfo;
import com.prilavia.lib.wallet.model.CPCurrencyAmount;
import com.prilavia.lib.wallet.model.CPEtcInfomation;
import com.prilavia.lib.wallet.model.CPExchangeRate;
import com.prilavia.lib.wallet.model.CPFee;
import com.prilavia.lib.wallet.model.CPMarketPrice;
import com.prilavia.lib.wallet.model.CPOrderBookInfo;
import com.prilavia.lib.wallet.model.CPPendingOrderInfo;
import com.prilavia.lib.wallet.model.CPSettlementInfo;
import com.prilavia.lib.wallet.model.CPTransactionInfo;
import com.prilavia.lib.wallet.model.CPTransactionLimitInfo;
import com.prilavia.lib.wallet.util.NetworkHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wallet service client. Each call sends a request through
 * {@link com.prilavia.lib.wallet.util.NetworkHandler} and reports the parsed
 * result to the given listener.
 */
public class CPWalletService implements ICPWallet {

	/**
	 * The single shared instance, created by the first getInstance call and returned by every
	 * later call. The class has no per-instance fields, so all of its state lives in these
	 * statics.
	 */
	private static CPWalletService ecoService = null;
	/**
	 * Replaced with CPConfiguration.getInstance(context) on every getInstance call, so it always
	 * follows the most recent context passed in.
	 */
	private static CPConfiguration configuration = null;
	/**
	 * Holds the context from the latest getInstance call. Each call overwrites it, so the last
	 * caller's context is the one handed to NetworkHandler.
	 */
	private static Context mContext = null;

	/**
	 * Private so that getInstance is the only way to obtain the service, which ensures
	 * NetworkHandler has received a context before any request method can run.
	 */
	private CPWalletService() {
	}

	/**
	 * Returns the shared service instance and binds the given context to the
	 * network handler and configuration.
	 * 
	 * @param context
	 *            - the context.
	 * @throws Exception
	 *             if context is null.
	 */
	public static CPWalletService getInstance(Context context)
			throws Exception {
		// The null check runs before any static field is touched, so a rejected call leaves the
		// previous context and configuration in place.
		if (context == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// These assignments run on every call, not only the first. Passing a different context
		// later rebinds the shared network layer for every holder of the instance.
		mContext = context;
		NetworkHandler.setContext(mContext);
		configuration = CPConfiguration.getInstance(context);

		// The object is created once. Later calls return the same object even when the context has
		// changed, because the context lives in the statics and not in the instance.
		if (ecoService == null) {
			ecoService = new CPWalletService();
		}
		return ecoService;
	}
	
	/**
	 * Get My CP Wallet Balance. After get balance, use
	 * <code> responseHandler </code> to get balance amount.
	 * 
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletGetBalance(final CPWGetBalanceListener responseHandler) throws Exception {
		// Every callback below reports through this listener, so it is checked before anything
		// else. Throwing here means no request is sent.
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// loopj calls onSuccess when the request succeeds with a JSON object body. It calls the
		// onFailure overload taking a JSONObject when the failure body is JSON, and the overload
		// taking a String when it is not. Every request method in this class builds a handler with
		// these same three callbacks, each closing over the final listener.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// The status code is checked first. If checkError throws, its exception and
					// text go to the listener, and the return stops parsing of a body that may not
					// have the expected shape.
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					// The second check inspects the body itself. A response with an accepted
					// status can still become a failure if checkError rejects its content.
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					// Each array element wraps its data in a "balance" object holding "amount" and
					// "currency" strings. For example,
					// [{"balance":{"amount":"0.25","currency":"BTC"}}] puts 0.25 under the key
					// "BTC". An empty array still reaches onSuccess, with an amount object that
					// has no entries.
					JSONArray balances = response.getJSONArray("balances");

					CPCurrencyAmount cPlugCurrencyAmount = new CPCurrencyAmount();
					for (int i = 0; i < balances.length(); i++) {
						JSONObject resultObject = (JSONObject) balances.get(i);
						resultObject = resultObject.getJSONObject("balance");
						// The amount is parsed from its string form with BigDecimal, so "0.1"
						// stays exactly 0.1 with no binary floating-point rounding.
						BigDecimal amount = new BigDecimal(resultObject.getString("amount"));
						String currency = resultObject.getString("currency");
						cPlugCurrencyAmount.put(currency, amount);
					}
					responseHandler.onSuccess(statusCode, headers, cPlugCurrencyAmount);
				} catch (JSONException e) {
					// A malformed body is reported as onFailure with the text "error".
					responseHandler.onFailure(statusCode, headers, e, "error");
				}
			}

			// Handles a failure whose body is not JSON. The listener hears of it only when
			// checkError rejects the status code. When checkError returns normally, the callback
			// ends without calling the listener.
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}

			// For a failure with a JSON body, the status is checked first. If it passes, the first
			// string in the body's "errors" array becomes the message, paired with the throwable
			// supplied by the library.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				try {
					// If "errors" is missing, not an array, or empty, getJSONArray or getString(0)
					// throws JSONException. That exception is only printed, so the listener gets
					// no callback in that case.
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// getAuthRequest returns at once. The balance arrives later through jsonHandler's
		// callbacks, on whatever thread the loopj client delivers them.
		NetworkHandler.getAuthRequest(CPConstants.GET_BALANCE, jsonHandler);
	}

	/**
	 * Get Bitcoin receive address. After get address, use <code> responseHandler
	 * </code> to get the address.
	 * 
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */
	@Override
	public void walletGetAddress(final CPWGetAddressListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// Same three-callback handler as walletGetBalance; only the parsing in onSuccess differs.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					// The address is passed on as the raw string under the body's top-level
					// "address" key, with no format check.
					String address = response.getString("address");
					responseHandler.onSuccess(statusCode, headers, address);
				} catch (JSONException e) {
					// Unlike walletGetBalance, a missing "address" key is only printed here, and
					// neither listener method runs.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		NetworkHandler.getAuthRequest(CPConstants.GET_ADDRESS, jsonHandler);
	}

	/**
	 * Get My transaction limit.
	 * <p>
	 * 
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletGetTransactionLimit(final CPWGetTransactionLimitListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// Follows the walletGetBalance handler pattern; the success path reads two sibling objects
		// instead of an array.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
				
				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				try {
					CPTransactionLimitInfo transactionLimitInfo = new CPTransactionLimitInfo();

					// Limits come from the "transaction_limit" object and running totals from
					// "transaction_amount". Both must be present, or a JSONException ends parsing
					// before the listener is called.
					JSONObject transactionLimitObject = response
							.getJSONObject("transaction_limit");
					JSONObject transactionAmountObject = response
							.getJSONObject("transaction_amount");

					// Keys prefixed "exch_" fill the Market setters, and the plain "buy_" and
					// "sell_" keys fill the UOrder setters. Each value is the string under the
					// nested "amount" key, passed on without numeric parsing.
					transactionLimitInfo
							.setDailyBuyLimitMarket(transactionLimitObject
									.getJSONObject("exch_buy_limit")
									.getString("amount"));
					transactionLimitInfo
							.setDailySellLimitMarket(transactionLimitObject
									.getJSONObject("exch_sell_limit")
									.getString("amount"));
					transactionLimitInfo
							.setDailyBuyLimitUOrder(transactionLimitObject
									.getJSONObject("buy_limit")
									.getString("amount"));
					transactionLimitInfo
							.setDailySellLimitUOrder(transactionLimitObject
									.getJSONObject("sell_limit")
									.getString("amount"));

					// The accumulated amounts follow the same pairing. For example,
					// "exch_buy_amount" goes to setAccumBuyAmountMarket and "buy_amount" to
					// setAccumBuyAmountUOrder, and likewise for sell.
					transactionLimitInfo
							.setAccumBuyAmountMarket(transactionAmountObject
									.getJSONObject("exch_buy_amount")
									.getString("amount"));
					transactionLimitInfo
							.setAccumSellAmountMarket(transactionAmountObject
									.getJSONObject("exch_sell_amount")
									.getString("amount"));
					transactionLimitInfo
							.setAccumBuyAmountUOrder(transactionAmountObject
									.getJSONObject("buy_amount")
									.getString("amount"));
					transactionLimitInfo
							.setAccumSellAmountUOrder(transactionAmountObject
									.getJSONObject("sell_amount")
									.getString("amount"));
					// The listener gets the object only after all eight lookups succeed. No
					// partially filled result is ever delivered.
					responseHandler.onSuccess(statusCode, headers,
							transactionLimitInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
				

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					
					responseHandler.onFailure(statusCode, headers, throwable,
							errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		NetworkHandler.getAuthRequest(CPConstants.GET_LIMIT, jsonHandler);
		
	}

	/**
	 * <p>
	 * Get market info for btc to KRW, KRW to btc.
	 * <p>
	 * 
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletGetExchangeRates(final CPWGetExchangeRatesListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// Same handler pattern as walletGetBalance, with a flat body of two rate strings.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					// Both rates stay strings exactly as sent under "btc_to_krw" and "krw_to_btc".
					// No conversion or rounding happens here.
					CPExchangeRate cPlugExchangeRate = new CPExchangeRate();
					cPlugExchangeRate.setBtcToKrw(response.getString("btc_to_krw"));
					cPlugExchangeRate.setKrwToBtc(response.getString("krw_to_btc"));
					responseHandler.onSuccess(statusCode, headers, cPlugExchangeRate);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		NetworkHandler.getAuthRequest(CPConstants.GET_EXCHANGE_RATES, jsonHandler);
	}

	/**
	 * Get current market info for btc buy, sell, base.
	 * <p>
	 * 
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletGetPrices(final CPWGetPricesListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}
		// Besides direct callers, this handler also serves walletBuyMarket and walletSellMarket.
		// They call this method and build their order bodies from the prices it reports.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				CPMarketPrice cPlugMarketPrice = new CPMarketPrice();

				try {
					// The three prices are read from "base_price", "buy_price" and "sell_price"
					// inside "market", each from its nested "amount" string.
					JSONObject marketObject = response.getJSONObject("market");
					cPlugMarketPrice.setBasePrice(marketObject.getJSONObject("base_price").getString("amount"));
					cPlugMarketPrice.setBuyPrice(marketObject.getJSONObject("buy_price").getString("amount"));
					cPlugMarketPrice.setSellPrice(marketObject.getJSONObject("sell_price").getString("amount"));
					responseHandler.onSuccess(statusCode, headers, cPlugMarketPrice);
				} catch (JSONException e) {
					// Here a parse failure does reach the listener, with the message "error".
					// Through this path, walletBuyMarket and walletSellMarket can report a failed
					// price lookup to their own callers.
					responseHandler.onFailure(statusCode, headers, e, "error");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		NetworkHandler.getAuthRequest(CPConstants.GET_PRICES, jsonHandler);
	}

	/**
	 * <p>
	 * Get current spot rate.
	 * <p>
	 * 
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletGetSpotRate(final CPWGetSpotRateListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// Same handler pattern; the result is a single string.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				try {
					// The spot rate is the top-level "amount" string, passed on unparsed. A
					// missing key goes to onFailure with "error", as in walletGetPrices.
					String spotAmount = response.getString("amount");
					responseHandler.onSuccess(statusCode, headers, spotAmount);
				} catch (JSONException e) {
					responseHandler.onFailure(statusCode, headers, e, "error");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		NetworkHandler.getAuthRequest(CPConstants.GET_SPOT_RATE, jsonHandler);
	}
	
	/**
	 * Get transactions<page, pageCount> and compose
	 * CPTransactionInfo objects, return as
	 * {@link com.prilavia.lib.wallet.listener.CPWGetTransactionsListener}.
	 * 
	 * @param page
	 *            - nth page to get transaction
	 * @param pageCount
	 *            - transaction count per page
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */
	@Override
	public void walletGetTransactions(int page, int pageCount, final CPWGetTransactionsListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// Same handler pattern; the success path builds a list plus paging details.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
				
				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}

				try {
					// Paging data sits beside the list at the top level. "num_page",
					// "current_page" and "total_count" are read as strings and converted with
					// Integer.parseInt, so "3" becomes 3.
					JSONArray orderArray = response
							.getJSONArray("transactions");
					List<CPTransactionInfo> orders = new ArrayList<CPTransactionInfo>();
					CPEtcInfomation cPEtcInfomation = new CPEtcInfomation();
					cPEtcInfomation.setTotalPage(Integer.parseInt(response
							.getString("num_page")));
					cPEtcInfomation.setCurrentPage(Integer.parseInt(response
							.getString("current_page")));
					cPEtcInfomation.setTotalCount(Integer.parseInt(response
							.getString("total_count")));
					// Each element wraps its data in "transaction", and the list keeps server
					// order. The listener is called only after the loop, so one malformed element
					// stops the whole page from being delivered.
					for (int i = 0; i < orderArray.length(); i++) {
						JSONObject orderJson = (JSONObject) orderArray.get(i);
						orderJson = orderJson
								.getJSONObject("transaction");
						CPTransactionInfo order = new CPTransactionInfo();
						order.setTxId(orderJson.getString("id"));
						order.setCreated(orderJson
								.getString("created_at"));
						order.setTrxType(orderJson
								.getString("type"));
						// The unit price and the BTC amount are nested objects whose "amount"
						// strings are parsed with BigDecimal.
						order.setUnitPrice(new BigDecimal(orderJson.getJSONObject(
								"unit_price").getString(
								"amount")));
						order.setBtc(new BigDecimal(orderJson.getJSONObject(
								"amount").getString(
								"amount")));
						// Only the exact status text "complete" counts as completed. Any other
						// value, including a different letter case, gives false.
						order.setCompleted(orderJson.getString(
								"status").equals("complete"));
						// org.json's getString returns the text "null" for a JSON null. This
						// comparison therefore turns both a null notes field and the literal
						// string "null" into an empty string.
						order.setNotes(orderJson.getString("notes").equals("null") ? "" : orderJson.getString("notes"));

						// Both "recipient" and "sender" must be objects holding "email" and
						// "name". If either is missing, the page is not delivered.
						CPAccountInfo recipient = new CPAccountInfo();
						CPAccountInfo sender = new CPAccountInfo();
						recipient.setEmail(orderJson
								.getJSONObject("recipient")
								.getString("email"));
						recipient.setName(orderJson
								.getJSONObject("recipient")
								.getString("name"));
						sender.setEmail(orderJson.getJSONObject(
								"sender")
								.getString("email"));
						sender.setName(orderJson.getJSONObject(
								"sender")
								.getString("name"));
						order.setRecipient(recipient);
						order.setRecipientAddress(orderJson
								.getString("recipient_address"));
						order.setSendAddress(orderJson
								.getString("sender_address"));
						order.setSender(sender);
						// The hash gets the same mapping as the notes, from "null" to an empty
						// string.
						order.setTrxHash(orderJson
								.getString("hsh").equals("null") ? ""
								: orderJson
										.getString("hsh"));
						CPFee cPFee = new CPFee();
						JSONArray feeArray = orderJson.getJSONArray("fees");
						// Only index 1 of "fees" is read, and it must hold a "network" object, so
						// the array needs at least two entries. List entries always carry zero for
						// the prilavia and bank fees.
						JSONObject feeObject = (JSONObject) feeArray.get(1);
						JSONObject networkFeeObject = feeObject.getJSONObject("network");
						// The network fee is parsed with BigDecimal. For example, an amount of
						// "0.0001" becomes the NETWORK entry 0.0001, while the other two keys hold
						// BigDecimal.ZERO.
						cPFee.put(CPFee.NETWORK, new BigDecimal(networkFeeObject.getString("amount")));
						cPFee.put(CPFee.PRILAVIA, BigDecimal.ZERO);
						cPFee.put(CPFee.BANK, BigDecimal.ZERO);
						order.setFee(cPFee);
						
						orders.add(order);
					}
					// The listener receives the transaction list together with the paging details
					// in a single call.
					responseHandler.onSuccess(statusCode, headers, orders,
							cPEtcInfomation);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
				
				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Paging goes into the query string. For example, page 2 with pageCount 20 gives
		// "?limit=20&page=2". Neither value is checked here.
		String requestURL = "?limit=" + pageCount + "&page=" + page;

		NetworkHandler.getAuthRequest(CPConstants.GET_TRANSACTIONS + requestURL, jsonHandler);
	}
	
	/**
	 * Get single transaction. Compose
	 * CPTransactionInfo object return as
	 * {@link com.prilavia.lib.wallet.listener.CPWGetTransactionListener}.
	 * 
	 * @param trxId
	 *            - transaction id
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */
	@Override
	public void walletGetTransaction(String trxId, final CPWGetTransactionListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// Same handler pattern as the list call, but for one object.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					// The single-transaction body holds one "transaction" object rather than an
					// array. Its fields are mapped the same way as in walletGetTransactions.
					JSONObject orderJson = response.getJSONObject("transaction");
					CPTransactionInfo order = new CPTransactionInfo();
					order.setTxId(orderJson.getString("id"));
					order.setCreated(orderJson.getString("created_at"));
					order.setTrxType(orderJson.getString("type"));
					order.setUnitPrice(new BigDecimal(orderJson.getJSONObject("unit_price").getString("amount")));
					order.setBtc(new BigDecimal(orderJson.getJSONObject("amount").getString("amount")));
					order.setCompleted(orderJson.getString("status").equals("complete"));
					// Notes and the hash are mapped from "null" to "" as in walletGetTransactions.
					// No fee is read in this call.
					order.setNotes(orderJson.getString("notes").equals("null") ? "" : orderJson.getString("notes"));

					CPAccountInfo recipient = new CPAccountInfo();
					CPAccountInfo sender = new CPAccountInfo();
					recipient.setEmail(orderJson.getJSONObject("recipient").getString("email"));
					recipient.setName(orderJson.getJSONObject("recipient").getString("name"));
					sender.setEmail(orderJson.getJSONObject("sender").getString("email"));
					sender.setName(orderJson.getJSONObject("sender").getString("name"));
					order.setRecipient(recipient);
					order.setRecipientAddress(orderJson.getString("recipient_address"));
					order.setSendAddress(orderJson.getString("sender_address"));
					order.setSender(sender);
					order.setTrxHash(orderJson.getString("hsh").equals("null") ? "" : orderJson.getString("hsh"));
					responseHandler.onSuccess(statusCode, headers, order);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// The id is appended verbatim as a path segment after GET_TRANSACTIONS. For example, "abc"
		// gives GET_TRANSACTIONS + "/abc".
		String requestURL = "/" + trxId;

		NetworkHandler.getAuthRequest(CPConstants.GET_TRANSACTIONS + requestURL, jsonHandler);
	}

	/**
	 * <p>
	 * Send btc to an address.
	 * <p>
	 * 
	 * @param toUser
	 *            - receiver (btc receive address).
	 * @param amount
	 *            - btc amount to send.
	 * @param note
	 *            - message to remember.
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletSendMoney(String toUser, final String amount, String note, final CPWAmountListener responseHandler) throws Exception {
		// Only the listener is checked here; toUser and amount go into the body exactly as given.
		if(responseHandler == null){
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}
		
		// Same status and body checks as the other handlers, followed by an explicit "success"
		// flag in the body.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					// A body that passes checkError can still carry "success": false. getBoolean
					// throws JSONException if the key is missing, so the key must be present
					// either way.
					if (response.getBoolean("success") == true) {
						CPCurrencyAmount cPlugCurrencyAmount = new CPCurrencyAmount();
						// The reported BTC value is the caller's own amount string parsed again,
						// not a figure from the response.
						cPlugCurrencyAmount.put(CPCurrencyAmount.BTC, new BigDecimal(amount));
						JSONArray feeArray = response.getJSONObject("transaction").getJSONArray("fees");
						
						// The fee array is read by position. Index 0 must hold "prilavia" and
						// index 1 must hold "network". With fewer than two entries or another
						// layout, JSONException is thrown and the listener is not called.
						JSONObject feeObject = (JSONObject) feeArray.get(0);
						JSONObject prilaviaFeeObject = feeObject.getJSONObject("prilavia");
						feeObject = (JSONObject) feeArray.get(1);
						JSONObject networkFeeObject = feeObject.getJSONObject("network");
						
						// For example, fee amounts "0.0005" and "0.0001" give a FEE entry of
						// 0.0006 next to the sent BTC amount.
						BigDecimal prilaviaFee = new BigDecimal(prilaviaFeeObject.getString("amount"));
						BigDecimal networkFee = new BigDecimal(networkFeeObject.getString("amount"));
		
						// The fee reported to the caller is the exact sum of the prilavia fee and
						// the network fee.
						cPlugCurrencyAmount.put(CPCurrencyAmount.FEE, prilaviaFee.add(networkFee));
						responseHandler.onSuccess(statusCode, headers, cPlugCurrencyAmount);
					} else {
						// When success is false, the first entry of "errors" becomes both the
						// message of a new Throwable and the message string.
						JSONArray errorList = response.getJSONArray("errors");
						responseHandler.onFailure(statusCode, headers, new Throwable(errorList.getString(0)), errorList.getString(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}
		};
		
		// The body sent is {"transaction":{"to":toUser,"amount":amount,"notes":note}}.
		JSONObject data = new JSONObject();
		data.put("to", toUser);
		data.put("amount", String.valueOf(amount));
		// A null note is replaced with an empty string, so the body always carries a "notes" key.
		if (note == null) {
			note = "";
		}
		data.put("notes", note);

		JSONObject param = new JSONObject();
		param.put("transaction", data);
		
		// The last argument is true here and in the order methods, and false in
		// walletRedeemBitcard.
		NetworkHandler.postAuthRequest(CPConstants.POST_SEND, param, jsonHandler, true);
	}

	/**
	 * Redeem btc with bitcard pin to buy btc.
	 * <p>
	 * 
	 * @param pin
	 *            - bitcard pin to buy btc.
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */
	@Override
	public void walletRedeemBitcard(String pin, final CPWAmountListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}
		// Same handler shape as walletSendMoney; the success flag decides between the result and
		// the first error.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					if (response.getBoolean("success") == true) {
						CPCurrencyAmount cPlugCurrencyAmount = new CPCurrencyAmount();
						// The BTC amount comes from the response's "btc_amount" string. KRW is
						// always set to zero in this result.
						cPlugCurrencyAmount.put(CPCurrencyAmount.BTC, new BigDecimal(
								response.getString("btc_amount")));
						cPlugCurrencyAmount.put(CPCurrencyAmount.KRW, BigDecimal.ZERO);
						responseHandler.onSuccess(statusCode, headers, cPlugCurrencyAmount);
					} else {
						JSONArray errorList = response.getJSONArray("errors");
						responseHandler.onFailure(statusCode, headers, new Throwable(errorList.getString(0)), errorList.getString(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					
					return;
				}
			}
		};

		// The body is just the pin under the key "pin", posted to POST_REDEEM.
		JSONObject param = new JSONObject();
		param.put("pin", pin);
		NetworkHandler.postAuthRequest(CPConstants.POST_REDEEM, param, jsonHandler, false);
		
	}

	/**
	 * <p>
	 * Buy Btc directly with current market price.
	 * <p>
	 * 
	 * @param amount
	 *            - btc amount to buy.
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */
	@Override
	public void walletBuyMarket(final String amount, final CPWAmountListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// Declared final and created before the price lookup because it is used later, from inside
		// the price listener below. It handles the response to the order itself, not to the price
		// request.
		final JsonHttpResponseHandler btcBuyResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
	
					return;
				}
	
				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
	
					return;
				}
	
				try {
					// A successful order pairs the caller's requested BTC amount with the
					// transaction's "unit_price" under KRW. The KRW value is the unit price as
					// sent, not multiplied by the amount.
					if (response.getBoolean("success") == true) {
						CPCurrencyAmount cPlugCurrencyAmount = new CPCurrencyAmount();
						cPlugCurrencyAmount.put(CPCurrencyAmount.BTC, new BigDecimal(
								amount));
						JSONObject transactionObject = response.getJSONObject("transaction");
						JSONObject unitPriceObject = transactionObject.getJSONObject("unit_price");
						cPlugCurrencyAmount.put(CPCurrencyAmount.KRW, new BigDecimal(
								unitPriceObject.getString("amount")));
						responseHandler.onSuccess(statusCode, headers, cPlugCurrencyAmount);
					} else {
						JSONArray errorList = response.getJSONArray("errors");
						responseHandler.onFailure(statusCode, headers, new Throwable(errorList.getString(0)), errorList.getString(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					
					return;
				}
			}
		};
		
		// Fetch the current market prices first, then place the order with them.
		walletGetPrices(new CPWGetPricesListener() {
			// A failed price lookup ends the buy without placing an order. If checkError accepts
			// the status code, the listener still gets a failure, but with the message "error"
			// instead of the original errorMsg.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorMsg) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
				responseHandler.onFailure(statusCode, headers, throwable, "error");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, CPMarketPrice cPMarketPrice) {
				// The order body carries the requested quantity plus the base and buy prices from
				// this lookup. The caller never supplies prices for a market order.
				JSONObject param = new JSONObject();
				try {
					param.put("qty", amount);
					param.put("base_price", cPMarketPrice.getBasePrice());
					param.put("buy_price", cPMarketPrice.getBuyPrice());
					// Any exception while building or posting the order is only printed, and the
					// caller's listener is not told.
					NetworkHandler.postAuthRequest(CPConstants.POST_BUYMARKET, param, btcBuyResponseHandler, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * <p>
	 * Sell Btc directly with current market price.
	 * <p>
	 * 
	 * @param amount
	 *            - btc amount to sell.
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */
	@Override
	public void walletSellMarket(final String amount, final CPWAmountListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// Mirrors walletBuyMarket's order handler, for the sell side.
		final JsonHttpResponseHandler btcSellResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					if (response.getBoolean("success") == true) {
						CPCurrencyAmount cPlugCurrencyAmount = new CPCurrencyAmount();
						cPlugCurrencyAmount.put(CPCurrencyAmount.BTC, new BigDecimal(
								amount));
						JSONObject transactionObject = response.getJSONObject("transaction");
						JSONObject unitPriceObject = transactionObject.getJSONObject("unit_price");
						cPlugCurrencyAmount.put(CPCurrencyAmount.KRW, new BigDecimal(
								unitPriceObject.getString("amount")));
						responseHandler.onSuccess(statusCode, headers, cPlugCurrencyAmount);
					} else {
						JSONArray errorList = response.getJSONArray("errors");
						responseHandler.onFailure(statusCode, headers, new Throwable(errorList.getString(0)), errorList.getString(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
				
				// Unlike walletBuyMarket's order handler, a non-JSON failure whose status passes
				// checkError still reaches the listener here, with the message "error".
				responseHandler.onFailure(statusCode, headers, throwable, "error");
			}
		};
		
		// Fetch the current market prices first, then place the order with them.
		walletGetPrices(new CPWGetPricesListener() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorMsg) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
				// As on the buy side, a failed price lookup is reported with "error" and no sell
				// order is posted.
				responseHandler.onFailure(statusCode, headers, throwable, "error");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, CPMarketPrice cPMarketPrice) {
				JSONObject param = new JSONObject();
				try {
					param.put("qty", amount);
					param.put("base_price", cPMarketPrice.getBasePrice());
					// The sell order sends "sell_price" where the buy order sends "buy_price"; the
					// other body keys are the same.
					param.put("sell_price", cPMarketPrice.getSellPrice());
					NetworkHandler.postAuthRequest(CPConstants.POST_SELLMARKET, param, btcSellResponseHandler, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * <p>
	 * Buy btc with user defined price and limit amount.
	 * <p>
	 * 
	 * @param amount
	 *            - btc amount to buy.
	 * @param price
	 *            - price per btc.
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */
	@Override
	public void walletBuyLimit(final String amount, int price, final CPWAmountListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// Limit orders skip the price lookup and post directly with the caller's price, so this
		// handler is used right away.
		final JsonHttpResponseHandler btcBuyLimitResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					if (response.getBoolean("success") == true) {
						CPCurrencyAmount cPlugCurrencyAmount = new CPCurrencyAmount();
						cPlugCurrencyAmount.put(CPCurrencyAmount.BTC, new BigDecimal(
								amount));
						// Limit responses place the result under "order" rather than
						// "transaction", so the unit price is read from there.
						JSONObject orderObject = response.getJSONObject("order");
						JSONObject unitPriceObject = orderObject.getJSONObject("unit_price");
						cPlugCurrencyAmount.put(CPCurrencyAmount.KRW, new BigDecimal(
								unitPriceObject.getString("amount")));
						responseHandler.onSuccess(statusCode, headers, cPlugCurrencyAmount);
					} else {
						JSONArray errorList = response.getJSONArray("errors");
						responseHandler.onFailure(statusCode, headers, new Throwable(errorList.getString(0)), errorList.getString(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
				
				responseHandler.onFailure(statusCode, headers, throwable, "error");
			}
		};

		// The int price is sent as its decimal string. For example, 5000000 becomes "5000000",
		// placed beside the quantity string under "unit_price".
		JSONObject param = new JSONObject();
		try {
			param.put("qty", amount);
			param.put("unit_price", Integer.toString(price));
			NetworkHandler.postAuthRequest(CPConstants.POST_BUYLIMIT, param, btcBuyLimitResponseHandler, true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * <p>
	 * sell btc with user defined price and limit amount.
	 * <p>
	 * 
	 * @param amount
	 *            - btc amount to sell.
	 * @param price
	 *            - price per btc.
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletSellLimit(final String amount, int price, final CPWAmountListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// Mirrors walletBuyLimit's handler; only the endpoint used below differs.
		final JsonHttpResponseHandler btcSellLimitResponseHandler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					if (response.getBoolean("success") == true) {
						CPCurrencyAmount cPlugCurrencyAmount = new CPCurrencyAmount();
						cPlugCurrencyAmount.put(CPCurrencyAmount.BTC, new BigDecimal(
								amount));
						// Same "order" object layout as the buy limit response.
						JSONObject orderObject = response.getJSONObject("order");
						JSONObject unitPriceObject = orderObject.getJSONObject("unit_price");
						cPlugCurrencyAmount.put(CPCurrencyAmount.KRW, new BigDecimal(
								unitPriceObject.getString("amount")));
						responseHandler.onSuccess(statusCode, headers, cPlugCurrencyAmount);
					} else {
						JSONArray errorList = response.getJSONArray("errors");
						responseHandler.onFailure(statusCode, headers, new Throwable(errorList.getString(0)), errorList.getString(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());
					return;
				}
				
				responseHandler.onFailure(statusCode, headers, throwable, "error");
			}
		};

		JSONObject param = new JSONObject();
		try {
			param.put("qty", amount);
			param.put("unit_price", Integer.toString(price));
			// Posts to POST_SELLLIMIT with the same body shape as walletBuyLimit, including the
			// same last argument, true.
			NetworkHandler.postAuthRequest(CPConstants.POST_SELLLIMIT, param, btcSellLimitResponseHandler, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * My sell oder book.
	 * <p>
	 * 
	 * @param page
	 *            - page to get order book
	 * @param pageCount
	 *            - order book count per page.
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletGetSellOrderBook(int page, int pageCount, final CPWGetOrderBookListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		// Same handler pattern; the success path builds a list of order book entries.
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				// Each element wraps its entry in "order". Amount and price stay strings, and an
				// empty array yields an empty list.
				try {
					JSONArray orderArray = response
							.getJSONArray("orders");
					List<CPOrderBookInfo> orders = new ArrayList<CPOrderBookInfo>();
					for (int i = 0; i < orderArray.length(); i++) {
						JSONObject orderJson = (JSONObject) orderArray.get(i);
						orderJson = orderJson
								.getJSONObject("order");
						CPOrderBookInfo order = new CPOrderBookInfo();
						order.setAmount(orderJson.getString("amount"));
						order.setPrice(orderJson.getString("price"));
						orders.add(order);
					}
					responseHandler.onSuccess(statusCode, headers, orders);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Same paging query as walletGetTransactions, appended to GET_ORDERBOOK_SELL.
		String requestURL = "?limit=" + pageCount + "&page=" + page;

		NetworkHandler.getAuthRequest(CPConstants.GET_ORDERBOOK_SELL + requestURL, jsonHandler);
	}

	/**
	 * <p>
	 * My buy order book.
	 * <p>
	 * 
	 * @param page
	 *            - which page index to get order book.
	 * @param pageCount
	 *            - order book count per page.
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */
	@Override
	public void walletGetBuyOrderBook(int page, int pageCount, final CPWGetOrderBookListener responseHandler) throws Exception {
		if (responseHandler == null) {
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}

		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				// Parsed exactly like the sell book; the two methods differ only in the endpoint.
				try {
					JSONArray orderArray = response
							.getJSONArray("orders");
					List<CPOrderBookInfo> orders = new ArrayList<CPOrderBookInfo>();
					for (int i = 0; i < orderArray.length(); i++) {
						JSONObject orderJson = (JSONObject) orderArray.get(i);
						orderJson = orderJson
								.getJSONObject("order");
						CPOrderBookInfo order = new CPOrderBookInfo();
						order.setAmount(orderJson.getString("amount"));
						order.setPrice(orderJson.getString("price"));
						orders.add(order);
					}
					responseHandler.onSuccess(statusCode, headers, orders);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String requestURL = "?limit=" + pageCount + "&page=" + page;

		// The only difference from walletGetSellOrderBook is this GET_ORDERBOOK_BUY endpoint.
		NetworkHandler.getAuthRequest(CPConstants.GET_ORDERBOOK_BUY + requestURL, jsonHandler);
	}

	/**
	 * <p>
	 * My settlement lists.
	 * <p>
	 * 
	 * @param page
	 *            - which page index to get settlement.
	 * @param pageCount
	 *            - settlement count per page.
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */
	@Override
	public void walletGetSettlement(int page, int pageCount, final CPWGetSettlementListener responseHandler) throws Exception {
		if(responseHandler == null){
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}
		
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					// Each element wraps its entry in "settlement". The id key here is "txId", not
					// "id" as in the transaction lists.
					JSONArray orderArray = response
							.getJSONArray("settlements");
					List<CPSettlementInfo> settleMents = new ArrayList<CPSettlementInfo>();
					for (int i = 0; i < orderArray.length(); i++) {
						JSONObject orderJson = (JSONObject) orderArray.get(i);
						orderJson = orderJson
								.getJSONObject("settlement");
						CPSettlementInfo settleMent = new CPSettlementInfo();
						settleMent.setAmount(orderJson.getString("amount"));
						settleMent.setPrice(orderJson.getString("price"));
						settleMent.setTxId(orderJson.getString("txId"));
						settleMents.add(settleMent);
					}
					responseHandler.onSuccess(statusCode, headers, settleMents);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Paging query as in the other list calls, appended to GET_SETTLEMENT.
		String requestURL = "?limit=" + pageCount + "&page=" + page;

		NetworkHandler.getAuthRequest(CPConstants.GET_SETTLEMENT + requestURL, jsonHandler);
	}

	/**
	 * <p>
	 * Get My orders Pending.
	 * <p>
	 * 
	 * @param page
	 *            - which page index to get Pending.
	 * @param pageCount
	 *            - pending order count per page.
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */
	@Override
	public void walletGetPendingOrders(int page, int pageCount, final CPWGetPendingListener responseHandler) throws Exception {
		if(responseHandler == null){
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}
		
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray orderArray = response
							.getJSONArray("orders");
					List<CPPendingOrderInfo> orders = new ArrayList<CPPendingOrderInfo>();
					for (int i = 0; i < orderArray.length(); i++) {
						// Pending order elements are not wrapped in an inner object, unlike the
						// other lists, so fields are read straight from each element.
						JSONObject orderJson = (JSONObject) orderArray.get(i);
						CPPendingOrderInfo order = new CPPendingOrderInfo();

						order.setTxId(orderJson.getString("id"));
						order.setCreated(orderJson
								.getString("created_at"));
						order.setPendType(orderJson.getString("type"));

						// Each money field gets its own CPCurrencyAmount holding a single key.
						// "btc" and "btc_remain" go under BTC, and "subtotal", "total" and
						// "unit_price" go under KRW.
						CPCurrencyAmount cPlugOrderAmount = new CPCurrencyAmount();
						cPlugOrderAmount.put(
								CPCurrencyAmount.BTC,
								new BigDecimal(orderJson.getJSONObject(
										"btc")
										.getString("amount")));
						order.setOrderAmount(cPlugOrderAmount);

						CPCurrencyAmount cPlugSubTotalPrice = new CPCurrencyAmount();
						cPlugSubTotalPrice.put(
								CPCurrencyAmount.KRW,
								new BigDecimal(orderJson.getJSONObject(
										"subtotal")
										.getString("amount")));
						order.setSubTotalPrice(cPlugSubTotalPrice);

						CPCurrencyAmount cPlugTotalPrice = new CPCurrencyAmount();
						cPlugTotalPrice.put(
								CPCurrencyAmount.KRW,
								new BigDecimal(orderJson.getJSONObject(
										"total").getString(
										"amount")));
						order.setTotalPrice(cPlugTotalPrice);

						CPCurrencyAmount cPlugUnitPrice = new CPCurrencyAmount();
						cPlugUnitPrice.put(
								CPCurrencyAmount.KRW,
								new BigDecimal(orderJson.getJSONObject(
										"unit_price")
										.getString("amount")));
						order.setUnitPrice(cPlugUnitPrice);

						CPCurrencyAmount cPlugRemainAmount = new CPCurrencyAmount();
						cPlugRemainAmount.put(CPCurrencyAmount.BTC,
								new BigDecimal(orderJson.getJSONObject(
										"btc_remain")
										.getString("amount")));
						order.setRemainAmount(cPlugRemainAmount);

						CPFee cPFee = new CPFee();
						JSONArray feeArray = orderJson.getJSONArray("fees");
						// Index 0 must hold "prilavia" and index 1 must hold "bank". Pending
						// orders carry no network fee.
						JSONObject feeObject = (JSONObject) feeArray.get(0);
						JSONObject cPlugObject = feeObject.getJSONObject("prilavia");
						// Both fee amounts are parsed with BigDecimal. For example, "1500" and
						// "500" give fee entries of 1500 and 500.
						cPFee.put(CPFee.PRILAVIA, new BigDecimal(cPlugObject.getString("amount")));
						feeObject = (JSONObject) feeArray.get(1);
						JSONObject bankFeeObject = feeObject.getJSONObject("bank");
						cPFee.put(CPFee.BANK, new BigDecimal(bankFeeObject.getString("amount")));
						order.setFee(cPFee);

						orders.add(order);
					}
					// Delivered only after every element parses; a single bad element means the
					// listener is not called.
					responseHandler.onSuccess(statusCode, headers, orders);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String requestURL = "?limit=" + pageCount + "&page=" + page;

		NetworkHandler.getAuthRequest(CPConstants.GET_PENDING + requestURL, jsonHandler);
	}

	/**
	 * Cancel My pending order list.
	 * <p>
	 * 
	 * @param orderId
	 *            - The order id to delete(cancel).
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletCancelPendingOrder(String orderId, final CPWBasicListener responseHandler) throws Exception {
		// Unlike the other methods, the order id is required as well, because it is formatted into
		// the request path.
		if(responseHandler == null || orderId == null){
			throw new Exception(CPConstants.EXCEPTION_NULL);
		}
		
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					NetworkHandler.checkError(response);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				// Success carries no data. Once both checks pass, the listener's two-argument
				// onSuccess runs and the body is not parsed further.
				responseHandler.onSuccess(statusCode, headers);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				try {
					NetworkHandler.checkError(statusCode);
				} catch (Exception e) {
					responseHandler.onFailure(statusCode, headers, e, e.toString());

					return;
				}

				try {
					JSONArray errorList = jsonObject.getJSONArray("errors");
					responseHandler.onFailure(statusCode, headers, throwable, errorList.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// String.format fills the CPConstants.DELETE_PENDING template with orderId, and the result
		// goes to NetworkHandler.deleteAuthRequeset.
		NetworkHandler.deleteAuthRequeset(String.format(CPConstants.DELETE_PENDING, orderId), jsonHandler);
	}

	/**
	 * Currently does nothing.
	 * 
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletGetChargeBankAccount(CPWGetChargeBankAccountListener responseHandler) throws Exception {
		
	}

	/**
	 * Currently does nothing.
	 * 
	 * @param bankCode
	 *            - bank code
	 * @param account
	 *            - bank account
	 * @param accountHolder
	 *            - account name.
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletRegisterRefundBankAccount(String bankCode, String account, String accountHolder, final CPWAmountListener responseHandler) throws Exception {
		
	}

	/**
	 * Currently does nothing.
	 * 
	 * @param responseHandler
	 *            - the listener for the result of service invoking.
	 * @throws Exception
	 */

	@Override
	public void walletRequestRefund(CPWAmountListener responseHandler) throws Exception {
		
	}

	/**
	 * <p>
	 * Create bitcoin QR code.
	 * <p>
	 * 
	 * @param btcAddress
	 *            - bitcoin receive address.
	 * @param amount
	 *            - bitcoin amount.
	 * @param note
	 *            - message to remember.
	 * @return The bitcoin QR Code bitmap.
	 * @throws Exception
	 */
	@Override
	public Bitmap walletCreateQRCode(String btcAddress, BigDecimal amount, String note) throws Exception {
		QRCodeWriter writer = new QRCodeWriter();
		
		try {
			// The note is form-encoded as UTF-8 before it enters the URI, so "coffee & cake"
			// becomes "coffee+%26+cake" and cannot split the query. Every Java platform must
			// support UTF-8, so the catch does not fire in practice.
			note = URLEncoder.encode(note, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// For example, address "ADDR", amount 0.5 and note "hi" give
		// "bitcoin:ADDR?amount=0.5&label=hi". The amount comes from BigDecimal.toString, and the
		// address is inserted as is.
		String url = "bitcoin:" + btcAddress + "?amount=" + amount + "&label=" + note;
		
		// ZXing encodes the text into a matrix requested at 512 by 512, the size createBitmap
		// reads.
		BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, 512, 512);
		return createBitmap(bitMatrix);
	}

	/**
	 * <p>
	 * Create bitcoin QR code.
	 * <p>
	 * 
	 * @param btcAddress
	 *            - bitcoin receive address.
	 * @return The bitcoin QR Code bitmap.
	 * @throws Exception
	 */
	@Override
	public Bitmap walletCreateQRCode(String btcAddress) throws Exception {
		QRCodeWriter writer = new QRCodeWriter();
		// The address-only form has no query part at all, just "bitcoin:" followed by the address.
		BitMatrix bitMatrix = writer.encode("bitcoin:" + btcAddress, BarcodeFormat.QR_CODE, 512, 512);
		return createBitmap(bitMatrix);
	}

	/**
	 * <p>
	 * Create bitcoin QR code.
	 * <p>
	 * 
	 * @param btcAddress
	 *            - bitcoin receive address.
	 * @param amount
	 *            - bitcoin amount.
	 * @return The bitcoin QR Code bitmap.
	 * @throws Exception
	 */
	@Override
	public Bitmap walletCreateQRCode(String btcAddress, BigDecimal amount) throws Exception {
		QRCodeWriter writer = new QRCodeWriter();
		// Adds the amount but no label, so no encoding step is needed. For example, 1.5 gives
		// "bitcoin:ADDR?amount=1.5".
		BitMatrix bitMatrix = writer.encode("bitcoin:" + btcAddress + "?amount=" + amount, BarcodeFormat.QR_CODE, 512, 512);
		return createBitmap(bitMatrix);
	}

	private Bitmap createBitmap(BitMatrix bitMatrix) {
		// These sizes must match the 512 passed to writer.encode in all three callers, so change
		// them together.
		int width = 512;
		int height = 512;
		// RGB_565 uses two bytes per pixel and no alpha, which is enough for black and white. The
		// bitmap therefore takes 512 × 512 × 2 = 524,288 bytes.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	    for (int x = 0; x < width; x++) {
	        for (int y = 0; y < height; y++) {
	            // Set matrix bits become black pixels and clear bits white, which takes 262,144
	            // setPixel calls for the full image.
	            bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
	        }
	    }

		return bmp;
	}


}
