/*
 * Callback delivering a CPTransactionLimitInfo, whose eight limit and accumulated-amount values
 * are held as strings.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPTransactionLimitInfo;

import org.apache.http.Header;

public abstract class CPWGetTransactionLimitListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, CPTransactionLimitInfo info);
}
