/*
 * Keeps base, buy and sell prices as strings, each with a BigDecimal setter that writes toString()
 * and a getter that parses the text on every call. No field is checked when set, so a malformed
 * price only surfaces when its BigDecimal getter is read.
 */
package com.prilavia.lib.wallet.model;

import java.math.BigDecimal;

public class CPMarketPrice extends CPObject{
	private String basePrice;
	private String buyPrice;
	private String sellPrice;
	
	public CPMarketPrice() {}
	
	public void setBasePrice(String base_price) {
		this.basePrice = base_price;
	}

	public String getBasePrice() {
		return this.basePrice;
	}

	public void setBuyPrice(String buy_price) {
		this.buyPrice = buy_price;
	}

	public String getBuyPrice() {
		return this.buyPrice;
	}

	public void setSellPrice(String sell_price) {
		this.sellPrice = sell_price;
	}
	
	public String getSellPrice() {
		return this.sellPrice;
	}
	
	/**
	 * A null argument throws NullPointerException here and leaves the previous value in place; the
	 * buy and sell setters below do the same.
	 */
	public void setBigDecimalBasePrice(BigDecimal base_price) {
		this.basePrice = base_price.toString();
	}
	
	/**
	 * Declared to throw Exception, so callers must catch or declare it; what actually escapes is
	 * NumberFormatException for non-numeric text, or NullPointerException if basePrice was never
	 * set.
	 */
	public BigDecimal getBigDecimalBasePrice() throws Exception {
		try {
			return (new BigDecimal(this.basePrice));
		} catch (NumberFormatException e){
			throw e;
		}
	}
	
	public void setBigDecimalBuyPrice(BigDecimal buy_price) {
		this.buyPrice = buy_price.toString();
	}
	
	public BigDecimal getBigDecimalBuyPrice() throws Exception {
		try {
			return (new BigDecimal(this.buyPrice));
		} catch (NumberFormatException e){
			throw e;
		}
	}
	
	public void setBigDecimalSellPrice(BigDecimal sell_price) {
		this.sellPrice = sell_price.toString();
	}
	
	public BigDecimal getBigDecimalSellPrice() throws Exception {
		try {
			return (new BigDecimal(this.sellPrice));
		} catch (NumberFormatException e){
			throw e;
		}
	}
}
