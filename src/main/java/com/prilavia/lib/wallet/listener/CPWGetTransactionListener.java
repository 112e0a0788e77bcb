/*
 * Callback for fetching one transaction: the result comes with the status code and response
 * headers, and failures use the inherited onFailure.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPTransactionInfo;

import org.apache.http.Header;

/**
 * Success delivers a single CPTransactionInfo.
 */
public abstract class CPWGetTransactionListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, CPTransactionInfo transaction);
}
