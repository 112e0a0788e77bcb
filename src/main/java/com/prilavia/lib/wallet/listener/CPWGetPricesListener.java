/*
 * Callback delivering one CPMarketPrice, which carries base, buy and sell prices as strings.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPMarketPrice;

import org.apache.http.Header;

public abstract class CPWGetPricesListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, CPMarketPrice prices);
}
