/*
 * Callback whose success hook delivers a List of CPOrderBookInfo entries along with the status
 * code and headers.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPOrderBookInfo;

import java.util.List;

import org.apache.http.Header;

public abstract class CPWGetOrderBookListener extends CPListener {
	public abstract void onSuccess(int statusCode, Header[] headers,List<CPOrderBookInfo> books);
}
