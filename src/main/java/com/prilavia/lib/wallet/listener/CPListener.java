/*
 * Base callback type: each listener class here extends it, so each pairs its own onSuccess with
 * this single onFailure carrying status, headers, error and message.
 */
package com.prilavia.lib.wallet.listener;

import org.apache.http.Header;

public abstract class CPListener {
	public abstract void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage);
}
