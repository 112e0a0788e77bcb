/*
 * Holds the two exchange rates as strings, with BigDecimal views that parse the text on read and
 * setters that store toString() on write.
 */
package com.prilavia.lib.wallet.model;

import java.math.BigDecimal;

public class CPExchangeRate extends CPObject{
	private String btcToKrw;
	private String krwToBtc;
	
	public CPExchangeRate(){}
	
	public String getBtcToKrw() {
		return btcToKrw;
	}
	public void setBtcToKrw(String btcToKrw) {
		this.btcToKrw = btcToKrw;
	}
	public String getKrwToBtc() {
		return krwToBtc;
	}
	public void setKrwToBtc(String krwToBtc) {
		this.krwToBtc = krwToBtc;
	}
	
	/**
	 * Parses on every call: non-numeric text throws NumberFormatException, and a field never set
	 * throws NullPointerException; the KRW-to-BTC getter below behaves the same way.
	 */
	public BigDecimal getBigDecimalBtcToKrw() {
		try {
			return new BigDecimal(btcToKrw);
		} catch (NumberFormatException e){
			throw e;
		}
	}
	/**
	 * Example: new BigDecimal("1.50") is stored as "1.50", so the scale of 2 survives the round
	 * trip through the getter.
	 */
	public void setBigDecimalBtcToKrw(BigDecimal btcToKrw) {
		this.btcToKrw = btcToKrw.toString(); 
	}
	public BigDecimal getBigDecimalKrwToBtc() {
		try {
			return new BigDecimal(krwToBtc);
		} catch (NumberFormatException e){
			throw e;
		}
	}
	public void setBigDecimalKrwToBtc(BigDecimal krwToBtc) {
		this.krwToBtc = krwToBtc.toString();
	}
	
}
