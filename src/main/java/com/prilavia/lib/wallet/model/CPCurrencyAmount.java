/*
 * A map from currency code to BigDecimal amount, stamped with a creation time kept as text.
 * Amounts are put and read under the KRW, BTC and FEE keys, and the getters return null for a key
 * never put. The stamp is parsed back into a Date or epoch milliseconds each time it is read.
 */
package com.prilavia.lib.wallet.model;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CPCurrencyAmount extends HashMap<String, BigDecimal>{
	private static final long serialVersionUID = 1L;
	public static String KRW = "KRW";
	public static String BTC = "BTC";
	public static String FEE = "FEE";
	
	private String updateTime;
	
	public CPCurrencyAmount(){
    	// The pattern drops milliseconds, so getLastUpdateTime returns the creation instant
    	// truncated to whole seconds; the Z offset keeps the round trip correct whatever the
    	// default time zone.
    	SimpleDateFormat sdfCur = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    	Date date = new Date();
    	this.setUpdateTime(sdfCur.format(date));    	
    }

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Throws ParseException if setUpdateTime stored text that does not fit the pattern.
	 */
	public Date getDateLastUpdateTime() throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		Date d = sdf.parse(this.updateTime);
		return d;
	}
	
	public long getLastUpdateTime() throws ParseException {
		return getDateLastUpdateTime().getTime();
	}
	
	public BigDecimal getBtc() {
		return this.get(BTC);
	}
	
	public BigDecimal getKrw() {
		return this.get(KRW);
	}
	
	public BigDecimal getFee() {
		return this.get(FEE);
	}
}
