/*
 * Checks the CPWalletService calls against canned answers from the local server. Each test checks
 * the request's method, path, query, headers and body. It also checks how the JSON answer is
 * mapped into the models handed to the listener. Two shared fixtures hold one transaction and one
 * set of prices, and logIn runs before each test, so every call starts with tokens access-1 and
 * refresh-1. Market orders first read the prices and then post the order with them, and the last
 * test checks that a 200 answer with success false becomes a failure.
 */
package com.prilavia.lib.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prilavia.lib.wallet.listener.CPWGetExchangeRatesListener;
import com.prilavia.lib.wallet.listener.CPWGetPendingListener;
import com.prilavia.lib.wallet.listener.CPWGetSettlementListener;
import com.prilavia.lib.wallet.listener.CPWGetSpotRateListener;
import com.prilavia.lib.wallet.listener.CPWGetTransactionLimitListener;
import com.prilavia.lib.wallet.model.CPCurrencyAmount;
import com.prilavia.lib.wallet.model.CPEtcInfomation;
import com.prilavia.lib.wallet.model.CPExchangeRate;
import com.prilavia.lib.wallet.model.CPMarketPrice;
import com.prilavia.lib.wallet.model.CPOrderBookInfo;
import com.prilavia.lib.wallet.model.CPPendingOrderInfo;
import com.prilavia.lib.wallet.model.CPSettlementInfo;
import com.prilavia.lib.wallet.model.CPTransactionInfo;
import com.prilavia.lib.wallet.model.CPTransactionLimitInfo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class CPWalletServiceTest extends LocalServerBase {

	/**
	 * One full transaction in the server's format, with null notes and hash and a fee list of
	 * single-key objects, shared by both transaction tests.
	 */
	static final String TRANSACTION = """
			{"id":"tx-7","created_at":"2026-12-01T10:00:00+0900","type":"send","status":"complete",
			 "unit_price":{"amount":"50000000"},"amount":{"amount":"0.1"},"notes":null,"hsh":null,
			 "sender":{"email":"a@example.com","name":"A"},"recipient":{"email":"b@example.com","name":"B"},
			 "sender_address":"addr-a","recipient_address":"addr-b",
			 "fees":[{"prilavia":{"amount":"0"}},{"network":{"amount":"0.0002"}}]}""";
	/**
	 * Base, buy and sell prices in KRW; the market-order test expects the base price and the price
	 * for the order's side copied into the order body.
	 */
	static final String PRICES = """
			{"market":{"base_price":{"amount":"50000000"},"buy_price":{"amount":"50500000"},
			 "sell_price":{"amount":"49500000"}}}""";

	CPWalletService wallet;

	@Before
	public void logIn() throws Exception {
		// Logging in before each test means walletGetBalance can inspect the token request that
		// login made.
		login("access-1", "refresh-1");
		wallet = CPWalletService.getInstance(context);
	}

	@Test
	public void walletGetBalance() throws Exception {
		// The token call was made by logIn, not by this test.
		Call token = lastCall("/oauth/token_password/");
		assertEquals("POST", token.method);
		assertEquals("Basic Y2xpZW50OnNlY3JldA==", token.headers.getFirst("Authorization"));
		assertEquals(Map.of("grant_type", "password", "username", "user@example.com", "password", "password1"),
				token.form());

		// Each balance entry names its currency, and the model keeps the BTC and KRW amounts by
		// that field.
		answer("/api/v1/account/balance", 200, """
				{"balances":[{"balance":{"amount":"0.12345678","currency":"BTC"}},
				 {"balance":{"amount":"150000","currency":"KRW"}}]}""");
		Outcome<CPCurrencyAmount> outcome = new Outcome<>();
		wallet.walletGetBalance(balance(outcome));
		CPCurrencyAmount balance = outcome.value();
		// Amounts become BigDecimal from the text, and BigDecimal equality also compares scale, so
		// 0.12345678 must keep all eight decimals.
		assertEquals(new BigDecimal("0.12345678"), balance.getBtc());
		assertEquals(new BigDecimal("150000"), balance.getKrw());
		Call call = lastCall("/api/v1/account/balance");
		assertEquals("GET", call.method);
		// Read calls send the bare access token.
		assertEquals("access-1", call.headers.getFirst("Authorization"));
	}

	@Test
	public void walletGetPrices() throws Exception {
		answer("/api/v1/prices", 200, PRICES);
		Outcome<CPMarketPrice> outcome = new Outcome<>();
		wallet.walletGetPrices(prices(outcome));
		CPMarketPrice prices = outcome.value();
		assertEquals("50000000", prices.getBasePrice());
		assertEquals("50500000", prices.getBuyPrice());
		assertEquals("49500000", prices.getSellPrice());
	}

	@Test
	public void walletGetExchangeRates() throws Exception {
		// Both rates stay strings exactly as sent, including the leading zeros of 0.00000002.
		answer("/api/v1/currencies/exchange_rates", 200, "{\"btc_to_krw\":\"50000000\",\"krw_to_btc\":\"0.00000002\"}");
		final Outcome<CPExchangeRate> outcome = new Outcome<>();
		wallet.walletGetExchangeRates(new CPWGetExchangeRatesListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPExchangeRate exchanges) {
				outcome.ok(statusCode, exchanges);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		});
		CPExchangeRate rate = outcome.value();
		assertEquals("50000000", rate.getBtcToKrw());
		assertEquals("0.00000002", rate.getKrwToBtc());
	}

	@Test
	public void walletGetAddress() throws Exception {
		answer("/api/v1/account/receive_address", 200, "{\"address\":\"1BoatSLRHtKNngkdXEeobR76b53LETtpyT\"}");
		Outcome<String> outcome = new Outcome<>();
		wallet.walletGetAddress(address(outcome));
		assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", outcome.value());
	}

	@Test
	public void walletGetTransactionLimit() throws Exception {
		// Limits come from transaction_limit and the running totals from transaction_amount; the
		// values 1 to 8 are all different, so the joined string proves each getter reads its own
		// key.
		answer("/api/v1/account/transaction_limit", 200, """
				{"transaction_limit":{"exch_buy_limit":{"amount":"1"},"exch_sell_limit":{"amount":"2"},
				  "buy_limit":{"amount":"3"},"sell_limit":{"amount":"4"}},
				 "transaction_amount":{"exch_buy_amount":{"amount":"5"},"exch_sell_amount":{"amount":"6"},
				  "buy_amount":{"amount":"7"},"sell_amount":{"amount":"8"}}}""");
		final Outcome<CPTransactionLimitInfo> outcome = new Outcome<>();
		wallet.walletGetTransactionLimit(new CPWGetTransactionLimitListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPTransactionLimitInfo info) {
				outcome.ok(statusCode, info);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		});
		CPTransactionLimitInfo limit = outcome.value();
		assertEquals("1 2 3 4 5 6 7 8", String.join(" ", limit.getDailyBuyLimitMarket(), limit.getDailySellLimitMarket(),
				limit.getDailyBuyLimitUOrder(), limit.getDailySellLimitUOrder(), limit.getAccumBuyAmountMarket(),
				limit.getAccumSellAmountMarket(), limit.getAccumBuyAmountUOrder(), limit.getAccumSellAmountUOrder()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void walletGetTransactions() throws Exception {
		// The list sits under transactions with each item wrapped in a transaction key, and the
		// paging fields mix a JSON number with strings.
		answer("/api/v1/transactions", 200, "{\"transactions\":[{\"transaction\":" + TRANSACTION
				+ "}],\"num_page\":3,\"current_page\":\"2\",\"total_count\":\"41\"}");
		Outcome<Object[]> outcome = new Outcome<>();
		// Page 2 with 20 rows; the asserted URI puts limit before page.
		wallet.walletGetTransactions(2, 20, transactions(outcome));
		// The listener gets a two-element array, the transaction list first and the paging second,
		// so both are cast.
		Object[] result = outcome.value();
		assertEquals("/api/v1/transactions?limit=20&page=2", lastCall("/api/v1/transactions").uri);
		CPTransactionInfo transaction = ((List<CPTransactionInfo>) result[0]).get(0);
		assertEquals("tx-7", transaction.getTxId());
		// assertSame requires the type text send to map to the shared SEND constant itself.
		assertSame(CPTransactionInfo.SEND, transaction.getTrxType());
		// The status complete maps to isCompleted being true.
		assertTrue(transaction.isCompleted());
		// JSON null for notes and hash comes back as empty strings, not null.
		assertEquals("", transaction.getNotes());
		assertEquals("", transaction.getTrxHash());
		assertEquals(new BigDecimal("0.1"), transaction.getBtc());
		assertEquals("b@example.com", transaction.getRecipient().getEmail());
		assertEquals("A", transaction.getSender().getName());
		assertEquals("addr-b", transaction.getRecipientAddress());
		// The fee model picks the network entry out of the list of single-key fee objects: 0.0002
		// here.
		assertEquals(new BigDecimal("0.0002"), transaction.getFee().getNetwork());
		CPEtcInfomation paging = (CPEtcInfomation) result[1];
		assertEquals(3, paging.getTotalPage());
		// current_page and total_count arrive as the strings "2" and "41" and still read back as
		// the ints 2 and 41.
		assertEquals(2, paging.getCurrentPage());
		assertEquals(41, paging.getTotalCount());
	}

	@Test
	public void walletGetTransaction() throws Exception {
		// A single transaction is answered with the same fixture wrapped in a transaction key.
		answer("/api/v1/transactions/tx-7", 200, "{\"transaction\":" + TRANSACTION + "}");
		Outcome<CPTransactionInfo> outcome = new Outcome<>();
		wallet.walletGetTransaction("tx-7", transaction(outcome));
		CPTransactionInfo transaction = outcome.value();
		assertEquals("tx-7", transaction.getTxId());
		// unit_price, an object with an amount key, is read as the BigDecimal 50000000.
		assertEquals(new BigDecimal("50000000"), transaction.getUnitPrice());
		assertEquals("", transaction.getNotes());
		// sender_address is read back through getSendAddress.
		assertEquals("addr-a", transaction.getSendAddress());
	}

	@Test
	public void walletGetSpotRate() throws Exception {
		// The spot rate is handed to the listener as the amount string, unparsed.
		answer("/api/v1/prices/spot_rate", 200, "{\"amount\":\"50100000\"}");
		final Outcome<String> outcome = new Outcome<>();
		wallet.walletGetSpotRate(new CPWGetSpotRateListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String spotrate) {
				outcome.ok(statusCode, spotrate);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		});
		assertEquals("50100000", outcome.value());
	}

	@Test
	public void walletSendMoneyToAnAddress() throws Exception {
		answer("/api/v1/transactions/send_money", 200, """
				{"success":true,"transaction":{"fees":[{"prilavia":{"amount":"0.0001"}},{"network":{"amount":"0.0002"}}]}}""");
		Outcome<CPCurrencyAmount> outcome = new Outcome<>();
		// Calling through ICPWallet checks that this four-argument walletSendMoney is declared on
		// the interface.
		ICPWallet asDeclared = wallet;
		// null notes must still send a notes field, as an empty string.
		asDeclared.walletSendMoney("addr-b", "0.25", null, amount(outcome));
		CPCurrencyAmount sent = outcome.value();
		assertEquals(new BigDecimal("0.25"), sent.getBtc());
		// The reported fee is the sum of the two fee entries, 0.0001 + 0.0002 = 0.0003, while BTC
		// is the requested 0.25 rather than any field of the answer.
		assertEquals(new BigDecimal("0.0003"), sent.getFee());
		Call call = lastCall("/api/v1/transactions/send_money");
		// Sending uses a Bearer header, unlike the read calls above.
		assertEquals("Bearer access-1", call.headers.getFirst("Authorization"));
		JSONObject body = new JSONObject(call.body).getJSONObject("transaction");
		// The body nests to, amount and notes under a transaction key.
		assertEquals("addr-b", body.getString("to"));
		assertEquals("0.25", body.getString("amount"));
		assertEquals("", body.getString("notes"));
	}

	@Test
	public void walletRedeemBitcard() throws Exception {
		// The PIN goes in the JSON body, and the redeemed BTC comes from btc_amount.
		answer("/api/v1/bitcard/redeem", 200, "{\"success\":true,\"btc_amount\":\"0.05\"}");
		Outcome<CPCurrencyAmount> outcome = new Outcome<>();
		wallet.walletRedeemBitcard("PIN-1", amount(outcome));
		CPCurrencyAmount redeemed = outcome.value();
		assertEquals(new BigDecimal("0.05"), redeemed.getBtc());
		// KRW is not in the answer and equals BigDecimal.ZERO, so it must have scale 0.
		assertEquals(BigDecimal.ZERO, redeemed.getKrw());
		Call call = lastCall("/api/v1/bitcard/redeem");
		assertEquals("access-1", call.headers.getFirst("Authorization"));
		assertEquals("PIN-1", new JSONObject(call.body).getString("pin"));
	}

	@Test
	public void walletBuyAndSellMarketOrderWithTheCurrentPrices() throws Exception {
		// Both market orders fetch /api/v1/prices before posting, so the prices answer must be set
		// along with the order answers.
		answer("/api/v1/prices", 200, PRICES);
		String trade = "{\"success\":true,\"transaction\":{\"unit_price\":{\"amount\":\"50500000\"}}}";
		answer("/api/v1/orders/buys_market", 200, trade);
		answer("/api/v1/orders/sells_market", 200, trade);
		Outcome<CPCurrencyAmount> bought = new Outcome<>();
		// The buy answer gives the executed unit_price, 50500000, which becomes the KRW of the
		// result, while BTC is the requested 0.01.
		wallet.walletBuyMarket("0.01", amount(bought));
		assertEquals(new BigDecimal("0.01"), bought.value().getBtc());
		assertEquals(new BigDecimal("50500000"), bought.value().getKrw());
		// The buy body carries the quantity, the base price and the buy price: 0.01, 50000000 and
		// 50500000.
		JSONObject buy = new JSONObject(lastCall("/api/v1/orders/buys_market").body);
		assertEquals("0.01 50000000 50500000", buy.getString("qty") + " " + buy.getString("base_price") + " "
				+ buy.getString("buy_price"));

		Outcome<CPCurrencyAmount> sold = new Outcome<>();
		wallet.walletSellMarket("0.02", amount(sold));
		assertEquals(new BigDecimal("0.02"), sold.value().getBtc());
		// A sell carries sell_price instead, 49500000 from the same prices answer.
		JSONObject sell = new JSONObject(lastCall("/api/v1/orders/sells_market").body);
		assertEquals("0.02 50000000 49500000", sell.getString("qty") + " " + sell.getString("base_price") + " "
				+ sell.getString("sell_price"));

		// An empty market object leaves no prices to read, so the sell fails with the message
		// error.
		answer("/api/v1/prices", 200, "{\"market\":{}}");
		Outcome<CPCurrencyAmount> unpriced = new Outcome<>();
		wallet.walletSellMarket("0.02", amount(unpriced));
		assertEquals("error", unpriced.failure());
	}

	@Test
	public void walletBuyAndSellLimitOrder() throws Exception {
		String order = "{\"success\":true,\"order\":{\"unit_price\":{\"amount\":\"48000000\"}}}";
		answer("/api/v1/orders/buys_limit", 200, order);
		answer("/api/v1/orders/sells_limit", 200, order);
		Outcome<CPCurrencyAmount> buy = new Outcome<>();
		// The limit price goes into the body's unit_price, and the KRW of the result comes from
		// the order's unit_price in the answer.
		wallet.walletBuyLimit("0.5", 48000000, amount(buy));
		assertEquals(new BigDecimal("48000000"), buy.value().getKrw());
		JSONObject body = new JSONObject(lastCall("/api/v1/orders/buys_limit").body);
		assertEquals("0.5 48000000", body.getString("qty") + " " + body.getString("unit_price"));

		Outcome<CPCurrencyAmount> sell = new Outcome<>();
		wallet.walletSellLimit("0.3", 52000000, amount(sell));
		// The sell result reports the requested quantity as BTC.
		assertEquals(new BigDecimal("0.3"), sell.value().getBtc());
		body = new JSONObject(lastCall("/api/v1/orders/sells_limit").body);
		assertEquals("0.3 52000000", body.getString("qty") + " " + body.getString("unit_price"));
	}

	@Test
	public void walletGetBuyAndSellOrderBook() throws Exception {
		// Each book row is read from orders[].order as amount and price strings.
		answer("/api/v1/orderbook/buy", 200, "{\"orders\":[{\"order\":{\"amount\":\"0.5\",\"price\":\"48000000\"}}]}");
		answer("/api/v1/orderbook/sell", 200, "{\"orders\":[{\"order\":{\"amount\":\"0.3\",\"price\":\"52000000\"}}]}");
		Outcome<List<CPOrderBookInfo>> buys = new Outcome<>();
		wallet.walletGetBuyOrderBook(1, 10, orderBook(buys));
		assertEquals("0.5", buys.value().get(0).getAmount());
		assertEquals("48000000", buys.value().get(0).getPrice());
		// Page and row count go into the query as limit and page, in that order.
		assertEquals("/api/v1/orderbook/buy?limit=10&page=1", lastCall("/api/v1/orderbook/buy").uri);

		Outcome<List<CPOrderBookInfo>> sells = new Outcome<>();
		wallet.walletGetSellOrderBook(2, 5, orderBook(sells));
		assertEquals("52000000", sells.value().get(0).getPrice());
		assertEquals("/api/v1/orderbook/sell?limit=5&page=2", lastCall("/api/v1/orderbook/sell").uri);
	}

	@Test
	public void walletGetSettlement() throws Exception {
		// Each settlement is read from settlements[].settlement, including its txId.
		answer("/api/v1/orderbook/settlement", 200,
				"{\"settlements\":[{\"settlement\":{\"amount\":\"0.01\",\"price\":\"50500000\",\"txId\":\"tx-9\"}}]}");
		final Outcome<List<CPSettlementInfo>> outcome = new Outcome<>();
		wallet.walletGetSettlement(1, 10, new CPWGetSettlementListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<CPSettlementInfo> infoList) {
				outcome.ok(statusCode, infoList);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		});
		CPSettlementInfo settlement = outcome.value().get(0);
		assertEquals("0.01 50500000 tx-9", settlement.getAmount() + " " + settlement.getPrice() + " " + settlement.getTxId());
		assertEquals("/api/v1/orderbook/settlement?limit=10&page=1", lastCall("/api/v1/orderbook/settlement").uri);
	}

	@Test
	public void walletGetPendingOrders() throws Exception {
		// A pending order's btc, btc_remain, subtotal, total and unit_price are each objects with
		// an amount key, mapped to the BTC or KRW side as the asserts show.
		answer("/api/v1/orders/pending_list", 200, """
				{"orders":[{"id":"o-1","created_at":"2026-12-01T10:00:00+0900","type":"SELL","btc":{"amount":"0.5"},
				 "subtotal":{"amount":"25000000"},"total":{"amount":"25010000"},"unit_price":{"amount":"50000000"},
				 "btc_remain":{"amount":"0.2"},"fees":[{"prilavia":{"amount":"10000"}},{"bank":{"amount":"500"}}]}]}""");
		final Outcome<List<CPPendingOrderInfo>> outcome = new Outcome<>();
		wallet.walletGetPendingOrders(1, 10, new CPWGetPendingListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<CPPendingOrderInfo> pendingOrders) {
				outcome.ok(statusCode, pendingOrders);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		});
		CPPendingOrderInfo order = outcome.value().get(0);
		assertEquals("o-1", order.getTxId());
		// The type text SELL must map to the shared SELL constant.
		assertSame(CPPendingOrderInfo.SELL, order.getPendType());
		assertEquals(new BigDecimal("0.5"), order.getOrderAmount().getBtc());
		assertEquals(new BigDecimal("0.2"), order.getRemainAmount().getBtc());
		assertEquals(new BigDecimal("25000000"), order.getSubTotalPrice().getKrw());
		assertEquals(new BigDecimal("25010000"), order.getTotalPrice().getKrw());
		assertEquals(new BigDecimal("50000000"), order.getUnitPrice().getKrw());
		// This fee list has prilavia and bank entries, unlike the network fee of a transaction,
		// and each is picked by its key.
		assertEquals(new BigDecimal("10000"), order.getFee().getPrilavia());
		assertEquals(new BigDecimal("500"), order.getFee().getBank());
		assertEquals("/api/v1/orders/pending_list?limit=10&page=1", lastCall("/api/v1/orders/pending_list").uri);
	}

	@Test
	public void walletCancelPendingOrder() throws Exception {
		answer("/api/v1/orders/o-1/cancel_order", 200, "{}");
		Outcome<Object> outcome = new Outcome<>();
		// An empty JSON object is enough of an answer for the cancel to succeed.
		wallet.walletCancelPendingOrder("o-1", basic(outcome));
		outcome.value();
		Call call = lastCall("/api/v1/orders/o-1/cancel_order");
		// Cancelling is a DELETE with the order id in the path and a Bearer token.
		assertEquals("DELETE", call.method);
		assertEquals("Bearer access-1", call.headers.getFirst("Authorization"));
	}

	@Test
	public void walletCreateQRCode() throws Exception {
		// The QR text is a bitcoin URI holding the address, then amount, then label.
		assertEquals("bitcoin:addr-b", decode(wallet.walletCreateQRCode("addr-b")));
		assertEquals("bitcoin:addr-b?amount=0.5", decode(wallet.walletCreateQRCode("addr-b", new BigDecimal("0.5"))));
		// The label is form-encoded, so a space becomes + and & becomes %26.
		assertEquals("bitcoin:addr-b?amount=0.5&label=rent+%26+fees",
				decode(wallet.walletCreateQRCode("addr-b", new BigDecimal("0.5"), "rent & fees")));
	}

	/**
	 * Reads the bitmap back with ZXing to recover the encoded text.
	 */
	private static String decode(Bitmap bitmap) throws Exception {
		// Every QR bitmap must be 512 by 512 pixels.
		assertEquals(512, bitmap.getWidth());
		assertEquals(512, bitmap.getHeight());
		int[] pixels = new int[512 * 512];
		// The ARGB pixels are copied out row by row with a stride of 512 and fed to the reader as
		// a luminance source.
		bitmap.getPixels(pixels, 0, 512, 0, 0, 512, 512);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(512, 512, pixels))))
				.getText();
	}

	@Test
	public void aTwoHundredWithSuccessFalseReportsTheFirstError() throws Exception {
		// HTTP 200 with success false is still a failure, and the message is the first entry of
		// errors.
		answer("/api/v1/bitcard/redeem", 200, "{\"success\":false,\"errors\":[\"spent pin\",\"other\"]}");
		Outcome<CPCurrencyAmount> outcome = new Outcome<>();
		wallet.walletRedeemBitcard("PIN-1", amount(outcome));
		// The second error, other, is dropped.
		assertEquals("spent pin", outcome.failure());
	}
}
