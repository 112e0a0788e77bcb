/*
 * Each test gets a fresh library state from resetLibrary() and a new HttpServer on a free local
 * port, and the library's base URL points at that server. A test sets replies per path with
 * answer(); handle() records every request in calls and replies from that map, or with 404.
 * Listener factories turn each library callback into an Outcome, whose await idles Robolectric's
 * main Looper until the callback has run. login() chains these pieces so that a test starts with
 * stored tokens.
 */
package com.prilavia.lib.wallet;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prilavia.lib.wallet.listener.CPUGetUserinfoListener;
import com.prilavia.lib.wallet.listener.CPWAmountListener;
import com.prilavia.lib.wallet.listener.CPWBasicListener;
import com.prilavia.lib.wallet.listener.CPWGetAddressListener;
import com.prilavia.lib.wallet.listener.CPWGetBalanceListener;
import com.prilavia.lib.wallet.listener.CPWGetOrderBookListener;
import com.prilavia.lib.wallet.listener.CPWGetPricesListener;
import com.prilavia.lib.wallet.listener.CPWGetTransactionListener;
import com.prilavia.lib.wallet.listener.CPWGetTransactionsListener;
import com.prilavia.lib.wallet.model.CPAccountInfo;
import com.prilavia.lib.wallet.model.CPCurrencyAmount;
import com.prilavia.lib.wallet.model.CPEtcInfomation;
import com.prilavia.lib.wallet.model.CPMarketPrice;
import com.prilavia.lib.wallet.model.CPOrderBookInfo;
import com.prilavia.lib.wallet.model.CPTransactionInfo;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the library as an app joins it, against an HTTP server on 127.0.0.1 that answers each path
 * as a test sets it and records every request the library sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LocalServerBase {

	/** One request as the server received it. */
	static final class Call {
		final String method;
		/**
		 * This holds the whole request URI, including any query string, which is why lastCall
		 * matches by prefix.
		 */
		final String uri;
		final Headers headers;
		final String body;

		Call(String method, String uri, Headers headers, String body) {
			this.method = method;
			this.uri = uri;
			this.headers = headers;
			this.body = body;
		}

		/** The form-encoded body as a map. */
		Map<String, String> form() {
			// Every pair must contain '='. An empty body or a bare name throws
			// ArrayIndexOutOfBoundsException. If a name repeats, the later value wins. For
			// example, grant_type=refresh_token&refresh_token=refresh-1 gives two entries.
			Map<String, String> form = new HashMap<>();
			for (String pair : body.split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue[1], UTF_8));
			}
			return form;
		}
	}

	/** What a listener received: its success value, or its failure message. */
	static final class Outcome<T> {
		/**
		 * The listener may write from another thread. ok and fail set done last, so a reader that
		 * sees done also sees the value, failure and status written before it.
		 */
		private volatile boolean done;
		volatile T value;
		volatile String failure;
		volatile int status;

		@SuppressWarnings("unchecked")
		void ok(int statusCode, Object result) {
			status = statusCode;
			// The cast is unchecked, so a mismatched type shows up only where the value is read.
			value = (T) result;
			done = true;
		}

		void fail(int statusCode, String message) {
			status = statusCode;
			failure = message;
			done = true;
		}

		/** Runs what the main Looper holds (loopj delivers there), then waits a little. */
		static void idle() throws InterruptedException {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		Outcome<T> await() throws InterruptedException {
			// The wait is at most 3000 rounds with at least 10 ms each, so a little over 30
			// seconds.
			for (int i = 0; i < 3000 && !done; i++) {
				idle();
			}
			assertTrue("the listener was not called", done);
			return this;
		}

		T value() throws InterruptedException {
			await();
			// A call that ended in failure fails the test here. failure() is the mirror case,
			// failing on success.
			assertTrue("failed: " + failure, failure == null);
			return value;
		}

		String failure() throws InterruptedException {
			await();
			assertNotNull("succeeded: " + value, failure);
			return failure;
		}
	}

	/**
	 * The server's handler threads add entries while the test thread reads them, so the list must
	 * allow concurrent access.
	 */
	final List<Call> calls = new CopyOnWriteArrayList<>();
	/**
	 * Each value is {Integer status, String body}, keyed by path without a query, and read by the
	 * handler threads.
	 */
	private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
	HttpServer server;
	Context context;
	CPConfiguration configuration;

	@Before
	public void startServer() throws Exception {
		// The reset must come before CPConfiguration.getInstance, so the configuration below is
		// built anew.
		resetLibrary();
		// Port 0 takes a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		context = RuntimeEnvironment.getApplication();
		configuration = CPConfiguration.getInstance(context);
		// The URL uses the port that was actually bound, read back from the server.
		configuration.setBaseURL("http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Answers requests to the path (without query) with this status and body. */
	void answer(String path, int status, String body) {
		// A later reply for the same path replaces the earlier one; tests rely on this to switch
		// replies partway through.
		answers.put(path, new Object[] { status, body });
	}

	Call lastCall(String path) {
		// The scan runs from the newest request back, so a path hit several times yields its
		// latest request.
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).uri.startsWith(path)) {
				return calls.get(i);
			}
		}
		throw new AssertionError("no request to " + path);
	}

	/** Sets the client key and logs in as an app does; the server hands out the given tokens. */
	void login(String accessToken, String refreshToken) throws Exception {
		configuration.setPrilaviaKey("client", "secret");
		// The token reply is set before the login call so that the login receives these tokens.
		answer("/oauth/token_password/", 200,
				"{\"access_token\":\"" + accessToken + "\",\"refresh_token\":\"" + refreshToken + "\"}");
		Outcome<Object> login = new Outcome<>();
		CPUserService.getInstance(context).userLogin("user@example.com", "password1", basic(login));
		login.value();
	}

	static CPWBasicListener basic(final Outcome<Object> outcome) {
		return new CPWBasicListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers) {
				// The basic listener gets no payload, so the text "ok" stands as the value and
				// value() has something to return.
				outcome.ok(statusCode, "ok");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		};
	}

	static CPWGetBalanceListener balance(final Outcome<CPCurrencyAmount> outcome) {
		return new CPWGetBalanceListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPCurrencyAmount balance) {
				outcome.ok(statusCode, balance);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		};
	}

	static CPWAmountListener amount(final Outcome<CPCurrencyAmount> outcome) {
		return new CPWAmountListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPCurrencyAmount amount) {
				outcome.ok(statusCode, amount);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		};
	}

	static CPWGetPricesListener prices(final Outcome<CPMarketPrice> outcome) {
		return new CPWGetPricesListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPMarketPrice prices) {
				outcome.ok(statusCode, prices);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		};
	}

	static CPWGetAddressListener address(final Outcome<String> outcome) {
		return new CPWGetAddressListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String address) {
				outcome.ok(statusCode, address);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		};
	}

	static CPWGetTransactionsListener transactions(final Outcome<Object[]> outcome) {
		return new CPWGetTransactionsListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<CPTransactionInfo> transactions,
					CPEtcInfomation etcInfomation) {
				// The two callback values are packed into a two-element array: the list first,
				// then the extra info.
				outcome.ok(statusCode, new Object[] { transactions, etcInfomation });
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		};
	}

	static CPWGetTransactionListener transaction(final Outcome<CPTransactionInfo> outcome) {
		return new CPWGetTransactionListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPTransactionInfo transaction) {
				outcome.ok(statusCode, transaction);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		};
	}

	static CPWGetOrderBookListener orderBook(final Outcome<List<CPOrderBookInfo>> outcome) {
		return new CPWGetOrderBookListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<CPOrderBookInfo> books) {
				outcome.ok(statusCode, books);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		};
	}

	static CPUGetUserinfoListener userinfo(final Outcome<CPAccountInfo> outcome) {
		return new CPUGetUserinfoListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPAccountInfo info) {
				outcome.ok(statusCode, info);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		};
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		// The request body is read in full before replying, so the recorded call carries it.
		String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
		calls.add(new Call(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
				exchange.getRequestHeaders(), body));
		// Matching uses the path alone, without the query. A path with no reply set gets 404 with
		// a JSON errors body.
		Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(),
				new Object[] { 404, "{\"errors\":[\"not found\"]}" });
		byte[] out = ((String) answer[1]).getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// The length sent is the byte count, not the character count, which differs for multi-byte
		// UTF-8 text.
		exchange.sendResponseHeaders((Integer) answer[0], out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	/** The singletons and static fields outlive a test: each test starts from a new app. */
	static void resetLibrary() throws Exception {
		clear(CPConfiguration.class, "mConfig");
		clear(CPConfiguration.class, "mSecurePrefs");
		clear(CPUserService.class, "mAuth");
		clear(CPWalletService.class, "ecoService");
		CPConfiguration.mIsSupport = true;
		CPConfiguration.authorization = null;
		CPConfiguration.accessToken = null;
		CPConfiguration.refreshToken = null;
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// With a null target, Field.set works only on static fields; an instance field here would
		// throw NullPointerException.
		field.set(null, null);
	}
}
