/*
 * Callback passing the spot rate as a raw String, left to the caller to parse.
 */
package com.prilavia.lib.wallet.listener;

import org.apache.http.Header;

public abstract class CPWGetSpotRateListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, String spotrate);
}
