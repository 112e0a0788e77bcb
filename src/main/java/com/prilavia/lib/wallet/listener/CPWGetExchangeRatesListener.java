/*
 * Callback delivering one CPExchangeRate object, which holds both directions, BTC to KRW and KRW
 * to BTC, as strings.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPExchangeRate;

import org.apache.http.Header;

public abstract class CPWGetExchangeRatesListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, CPExchangeRate exchanges);
}
