/*
 * Callback whose success hook delivers a CPCurrencyAmount; failures arrive through the inherited
 * onFailure instead.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPCurrencyAmount;

import org.apache.http.Header;

public abstract class CPWAmountListener extends CPListener {
	public abstract void onSuccess(int statusCode, Header[] headers,	CPCurrencyAmount amount);
}
