package com.prilavia.lib.wallet;

import static org.junit.Assert.assertEquals;

import com.prilavia.lib.wallet.listener.CPWGetBalanceListener;
import com.prilavia.lib.wallet.model.CPCurrencyAmount;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.http.Header;
import org.junit.Test;

public class CPWalletServiceTest extends LocalServerBase {

	@Test
	public void walletGetBalanceAfterLogin() throws Exception {
		login("access-1", "refresh-1");
		Call token = lastCall("/oauth/token_password/");
		assertEquals("POST", token.method);
		assertEquals("Basic Y2xpZW50OnNlY3JldA==", token.headers.getFirst("Authorization"));
		assertEquals(Map.of("grant_type", "password", "username", "user@example.com", "password", "password1"), token.form());

		answer("/api/v1/account/balance", 200, "{\"balances\":[{\"balance\":{\"amount\":\"0.12345678\",\"currency\":\"BTC\"}},"
				+ "{\"balance\":{\"amount\":\"150000\",\"currency\":\"KRW\"}}]}");
		final Outcome<CPCurrencyAmount> outcome = new Outcome<>();
		CPWalletService.getInstance(context).walletGetBalance(new CPWGetBalanceListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, CPCurrencyAmount balance) {
				outcome.ok(statusCode, balance);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		});
		CPCurrencyAmount balance = outcome.value();
		assertEquals(new BigDecimal("0.12345678"), balance.getBtc());
		assertEquals(new BigDecimal("150000"), balance.getKrw());
		assertEquals("access-1", lastCall("/api/v1/account/balance").headers.getFirst("Authorization"));
	}
}
