/*
 * Callback for calls whose success carries only the status code and headers, no payload.
 */
package com.prilavia.lib.wallet.listener;

import org.apache.http.Header;

public abstract class CPWBasicListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers);
}
