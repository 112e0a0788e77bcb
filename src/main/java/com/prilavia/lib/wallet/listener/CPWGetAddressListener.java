/*
 * Callback whose success hook passes the address as a plain String.
 */
package com.prilavia.lib.wallet.listener;

import org.apache.http.Header;

public abstract class CPWGetAddressListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, String address);
}
