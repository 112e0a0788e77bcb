/*
 * Callback whose success hook delivers a List of CPSettlementInfo; failure still flows through the
 * onFailure inherited from CPListener.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPSettlementInfo;

import java.util.List;

import org.apache.http.Header;

public abstract class CPWGetSettlementListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, List<CPSettlementInfo> infoList);
}
