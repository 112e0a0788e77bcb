/*
 * Callback type whose success hook hands over a List of CPDirectoryInfo, with failures arriving
 * through the inherited onFailure.
 */
package com.prilavia.lib.wallet.listener;

import com.prilavia.lib.wallet.model.CPDirectoryInfo;

import java.util.List;

import org.apache.http.Header;

public abstract class CPDGetStoreListener extends CPListener{
	public abstract void onSuccess(int statusCode, Header[] headers, List<CPDirectoryInfo> infoList);
}
