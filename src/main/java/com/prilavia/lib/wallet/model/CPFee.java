/*
 * Fee amounts by source, held in a map of key to BigDecimal, with a creation time captured at
 * construction in the yyyy-MM-dd'T'HH:mm:ssZ form. The time is kept as text and parsed again on
 * each read, giving either a Date or epoch milliseconds.
 */
package com.prilavia.lib.wallet.model;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Fee amounts keyed by BANK, PRILAVIA or NETWORK; a getter returns null for a key never put.
 */
public class CPFee extends HashMap<String, BigDecimal>{
	private static final long serialVersionUID = 1L;

	public static String BANK  = "BANK";
	public static String PRILAVIA = "PRILAVIA";
	public static String NETWORK = "NETWORK";

	private String updateTime;
	
	public CPFee(){
	   	// Seconds precision only: milliseconds are lost, so two fees built within the same second
	   	// report the same time.
	   	SimpleDateFormat sdfCur = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    	Date date = new Date();
    	this.setUpdateTime(sdfCur.format(date)); 
	}
	
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public Date getDateLastUpdateTime() throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		Date d = sdf.parse(this.updateTime);
		return d;
	}
	
	public long getLastUpdateTime() throws ParseException {
		return getDateLastUpdateTime().getTime();
	}
	
	public BigDecimal getPrilavia() {
		return this.get(PRILAVIA);
	}
	
	public BigDecimal getBank() {
		return this.get(BANK);
	}
	
	public BigDecimal getNetwork() {
		return this.get(NETWORK);
	}
}
