/*
 * Callback delivering a balance as a CPCurrencyAmount, the same payload type CPWAmountListener
 * uses.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPCurrencyAmount;

import org.apache.http.Header;

public abstract class CPWGetBalanceListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, CPCurrencyAmount balance);
}
