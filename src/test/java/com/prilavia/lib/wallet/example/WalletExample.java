/*
 * This walks through one app session against a wallet server at the wallet.url property, or port
 * 8080 on the local host. It signs up a new email, logs in, and reads the user info, balance and
 * prices. It then buys at market, reads the balance again and lists transactions. Every call is
 * followed by waitForListener, which idles the main Looper until some callback has called print.
 * This keeps the steps in order, so later calls run after the login has finished.
 */
package com.prilavia.lib.wallet.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prilavia.lib.wallet.CPConfiguration;
import com.prilavia.lib.wallet.CPUserService;
import com.prilavia.lib.wallet.CPWalletService;
import com.prilavia.lib.wallet.listener.CPUGetUserinfoListener;
import com.prilavia.lib.wallet.listener.CPWAmountListener;
import com.prilavia.lib.wallet.listener.CPWBasicListener;
import com.prilavia.lib.wallet.listener.CPWGetBalanceListener;
import com.prilavia.lib.wallet.listener.CPWGetPricesListener;
import com.prilavia.lib.wallet.listener.CPWGetTransactionsListener;
import com.prilavia.lib.wallet.model.CPAccountInfo;
import com.prilavia.lib.wallet.model.CPCurrencyAmount;
import com.prilavia.lib.wallet.model.CPEtcInfomation;
import com.prilavia.lib.wallet.model.CPMarketPrice;
import com.prilavia.lib.wallet.model.CPTransactionInfo;

import java.util.List;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library used as an app uses it, against the stand-in from stubs/ (start it first; see the
 * README). Robolectric is the Android host here, so this runs from JUnit:
 * mvn -B test -Dtest=WalletExample [-Dwallet.url=http://127.0.0.1:8080]
 */
@RunWith(RobolectricTestRunner.class)
public class WalletExample {
	/**
	 * print sets this flag and waitForListener clears it; it marks that the current step's
	 * callback has run.
	 */
	private boolean arrived;

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CPConfiguration configuration = CPConfiguration.getInstance(context);
		configuration.setBaseURL(System.getProperty("wallet.url", "http://127.0.0.1:8080"));
		configuration.setPrilaviaKey("sandbox", "sandbox-secret");
		CPUserService users = CPUserService.getInstance(context);
		CPWalletService wallet = CPWalletService.getInstance(context);
		// The time in the address gives each run a new email, so a repeated run does not sign up
		// an address that already exists.
		String email = "example" + System.currentTimeMillis() + "@example.com";

		users.userSignup(email, "password1", basic("signup " + email));
		// Failure callbacks also print, so the wait ends on either result and the next step runs
		// anyway.
		waitForListener();
		users.userLogin(email, "password1", basic("login"));
		waitForListener();
		users.userGetUserinfo(new CPUGetUserinfoListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPAccountInfo info) {
				print("user info: " + info.getEmail() + ", name " + info.getName() + ", verified " + info.isVerified());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				print("user info failed: " + failMessage);
			}
		});
		waitForListener();
		wallet.walletGetBalance(balance("balance"));
		waitForListener();
		wallet.walletGetPrices(new CPWGetPricesListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPMarketPrice prices) {
				print("prices: base " + prices.getBasePrice() + ", buy " + prices.getBuyPrice() + ", sell " + prices.getSellPrice());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				print("prices failed: " + failMessage);
			}
		});
		waitForListener();
		// The quantity is passed as text.
		wallet.walletBuyMarket("0.01", new CPWAmountListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPCurrencyAmount amount) {
				print("market buy: " + amount.getBtc() + " BTC at " + amount.getKrw() + " KRW");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				print("market buy failed: " + failMessage);
			}
		});
		waitForListener();
		wallet.walletGetBalance(balance("balance after the buy"));
		waitForListener();
		wallet.walletGetTransactions(1, 10, new CPWGetTransactionsListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<CPTransactionInfo> transactions,
					CPEtcInfomation etcInfomation) {
				print("transactions: " + etcInfomation.getTotalCount());
				for (CPTransactionInfo transaction : transactions) {
					print("  " + transaction.getTxId() + " " + transaction.getTrxType() + " " + transaction.getBtc()
							+ " BTC at " + transaction.getUnitPrice() + " KRW");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				print("transactions failed: " + failMessage);
			}
		});
		waitForListener();
	}

	private CPWBasicListener basic(final String step) {
		return new CPWBasicListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers) {
				print(step + ": done");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				print(step + " failed: " + failMessage);
			}
		};
	}

	private CPWGetBalanceListener balance(final String step) {
		return new CPWGetBalanceListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPCurrencyAmount balance) {
				print(step + ": " + balance.getBtc() + " BTC, " + balance.getKrw() + " KRW");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				print(step + " failed: " + failMessage);
			}
		};
	}

	private void print(String line) {
		System.out.println(line);
		// Setting the flag here, in the one method every callback uses, is what ends the current
		// wait.
		arrived = true;
	}

	/** An app's main thread runs the listeners; here the main Looper is idled until one has. */
	private void waitForListener() throws InterruptedException {
		// The wait is at most 1500 rounds with a 10 ms sleep each, about the 15 seconds named
		// below.
		for (int i = 0; i < 1500 && !arrived; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A timeout only prints a line; the run goes on to the next step without failing.
		if (!arrived) {
			System.out.println("no answer within 15 seconds");
		}
		// Clearing the flag means the next wait needs a new callback. A late callback from a step
		// that timed out can still end the next wait early.
		arrived = false;
	}
}
