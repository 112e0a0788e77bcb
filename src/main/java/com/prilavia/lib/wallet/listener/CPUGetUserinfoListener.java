/*
 * Callback whose success hook delivers one CPAccountInfo together with the status code and
 * response headers.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPAccountInfo;

import org.apache.http.Header;

public abstract class CPUGetUserinfoListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, CPAccountInfo info);
}
