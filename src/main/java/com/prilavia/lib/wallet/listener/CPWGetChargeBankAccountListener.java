/*
 * Callback whose success hook delivers a single CPBankAccountInfo; errors go to the inherited
 * onFailure.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPBankAccountInfo;

import org.apache.http.Header;

public abstract class CPWGetChargeBankAccountListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, CPBankAccountInfo account);
}
