/*
 * Callback for transaction lists: success pairs a List of CPTransactionInfo with a CPEtcInfomation
 * object, so the caller receives both in one invocation.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPEtcInfomation;
import com.prilavia.lib.wallet.model.CPTransactionInfo;

import java.util.List;

import org.apache.http.Header;

public abstract class CPWGetTransactionsListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, List<CPTransactionInfo> transactions, CPEtcInfomation etcInfomation);
}
