/*
 * Callback delivering pending orders as a List of CPPendingOrderInfo, each with its own side,
 * amounts and fee.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPPendingOrderInfo;

import java.util.List;

import org.apache.http.Header;

public abstract class CPWGetPendingListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, List<CPPendingOrderInfo> pendingOrders);
}
