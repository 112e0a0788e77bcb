package com.prilavia.lib.wallet.model;

/**
 * The token endpoint's answer, filled by Gson: the field names are the response's keys.
 */
public class CPOAuthCredential {
	private String access_token;
	private String refresh_token;

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}
}
