/*
 * Each test sets canned replies with answer(), calls a service through a listener that records
 * into an Outcome, and then checks the failure text, the status and the recorded requests in calls
 * or lastCall. The first test walks through several error statuses and a port where nothing
 * listens. The second test follows a 401 into a token request and the next call's header. The
 * third checks that refused arguments leave the request list empty.
 */
package com.prilavia.lib.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prilavia.lib.wallet.model.CPCurrencyAmount;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;

/**
 * The paths that every call rests on: status checks, the refresh after a 401, and the arguments
 * that the library refuses before it sends anything.
 */
public class ErrorPathsTest extends LocalServerBase {

	@Test
	public void failedStatusesReachTheListenerByName() throws Exception {
		// Logging in stores tokens, so the balance calls below go out as a logged-in app's would.
		login("access-1", "refresh-1");
		CPWalletService wallet = CPWalletService.getInstance(context);
		int[] statuses = { 404, 500, 521 };
		String[] names = { "EXCEPTION_4XXCLIENT", "EXCEPTION_5XXSERVER", "EXCEPTION_SERVERDOWN" };
		for (int i = 0; i < statuses.length; i++) {
			answer("/api/v1/account/balance", statuses[i], "{\"errors\":[\"refused\"]}");
			Outcome<CPCurrencyAmount> outcome = new Outcome<>();
			wallet.walletGetBalance(balance(outcome));
			// Only the end of the message is checked, so the library may put text before the name.
			// If the check fails, the assertion shows the whole message.
			assertTrue(outcome.failure(), outcome.failure().endsWith(names[i]));
		}

		int closedPort;
		// Binding to port 0 takes a free port from the system. Closing the socket straight away
		// leaves a port with no listener, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		configuration.setBaseURL("http://127.0.0.1:" + closedPort);
		Outcome<CPCurrencyAmount> unreachable = new Outcome<>();
		wallet.walletGetBalance(balance(unreachable));
		assertTrue(unreachable.failure().endsWith("EXCEPTION_NETWORKUNKNOWN"));
		// No HTTP reply arrives here, so the listener is given status 0.
		assertEquals(0, unreachable.status);
	}

	@Test
	public void unauthorizedLogsInAgainWithTheStoredRefreshToken() throws Exception {
		login("access-1", "refresh-1");
		CPWalletService wallet = CPWalletService.getInstance(context);
		answer("/api/v1/account/balance", 401, "{\"errors\":[\"expired\"]}");
		// Both replies are set before the call, so the background token request already finds its
		// answer.
		answer("/oauth/token_password/", 200, "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\"}");
		Outcome<CPCurrencyAmount> expired = new Outcome<>();
		wallet.walletGetBalance(balance(expired));
		// The failing call still reports the 401 to its listener; the new login happens
		// afterwards.
		assertTrue(expired.failure().endsWith("EXCEPTION_401UNAUTHORIZED"));
		// The loop polls at most 500 rounds of idling and a 10 ms sleep, about 5 seconds, for the
		// static token to change.
		for (int i = 0; i < 500 && !"access-2".equals(CPConfiguration.accessToken); i++) {
			Outcome.idle();
		}
		// The token request must carry exactly these two fields, with the stored refresh-1 and no
		// password.
		assertEquals(Map.of("grant_type", "refresh_token", "refresh_token", "refresh-1"),
				lastCall("/oauth/token_password/").form());

		answer("/api/v1/account/balance", 200, "{\"balances\":[]}");
		Outcome<CPCurrencyAmount> renewed = new Outcome<>();
		wallet.walletGetBalance(balance(renewed));
		// value() waits for the listener and fails the test if it got a failure.
		renewed.value();
		// The header is compared whole, so the new token must be sent as it is, with nothing in
		// front of it.
		assertEquals("access-2", lastCall("/api/v1/account/balance").headers.getFirst("Authorization"));
	}

	@Test
	public void refusedArgumentsSendNothing() throws Exception {
		configuration.setPrilaviaKey("client", "secret");
		CPUserService users = CPUserService.getInstance(context);
		assertThrowsNull(() -> CPWalletService.getInstance(context).walletGetBalance(null));
		assertThrowsNull(() -> users.userLogin("user@example.com", null, basic(new Outcome<Object>())));
		assertThrowsNull(() -> users.userRequestAuthnumber("", basic(new Outcome<Object>())));

		String[][] signups = { { "not-an-email", "password1", "유효한 이메일이 아닙니다." },
				{ "new@example.com", "short", "패스워드는 8자 이상 입력해주세요." },
				{ "new@example.com", "pass word1", "패스워드에 빈 문자가 포함되어 있습니다." } };
		for (String[] signup : signups) {
			Outcome<Object> outcome = new Outcome<>();
			users.userSignup(signup[0], signup[1], basic(outcome));
			assertEquals(signup[2], outcome.failure());
			// These refusals report status 500 even though nothing was sent.
			assertEquals(500, outcome.status);
		}
		// An empty list shows that none of the refused calls reached the server.
		assertEquals(0, calls.size());
	}

	/**
	 * A Runnable cannot throw checked exceptions, so this interface lets the lambdas call methods
	 * that declare them.
	 */
	private interface Attempt {
		void run() throws Exception;
	}

	/**
	 * fail() throws an AssertionError, which is not an Exception, so a call that returns normally
	 * is not swallowed by the catch below.
	 */
	private static void assertThrowsNull(Attempt call) {
		try {
			call.run();
			fail("no exception");
		} catch (Exception e) {
			assertEquals(CPConstants.EXCEPTION_NULL, e.getMessage());
		}
	}
}
