/*
 * Holds eight transaction-limit values as strings: for each of the UOrder and Market groups, a
 * daily buy limit, a daily sell limit, and accumulated buy and sell amounts. Each field has a
 * plain String getter and setter plus a BigDecimal pair; the BigDecimal getter parses the text on
 * every call and the setter stores toString(). Nothing is checked on set, so bad text is only
 * reported when it is read as BigDecimal.
 */
package com.prilavia.lib.wallet.model;

import java.math.BigDecimal;

public class CPTransactionLimitInfo extends CPObject  {
	
	/**
	 * UOrder fields come first, two daily limits then two accumulated amounts; the Market fields
	 * below follow the same order.
	 */
	private String dailyBuyLimitUOrder;
	private String dailySellLimitUOrder;
	private String accumBuyAmountUOrder;
	private String accumSellAmountUOrder;
	private String dailyBuyLimitMarket;
	private String dailySellLimitMarket;
	private String accumBuyAmountMarket;
	private String accumSellAmountMarket;
	
	public CPTransactionLimitInfo() {}
	
	public String getDailyBuyLimitUOrder() {
		return dailyBuyLimitUOrder;
	}

	public void setDailyBuyLimitUOrder(String dailyBuyLimitUOrder) {
		this.dailyBuyLimitUOrder = dailyBuyLimitUOrder;
	}

	public String getDailySellLimitUOrder() {
		return dailySellLimitUOrder;
	}

	public void setDailySellLimitUOrder(String dailySellLimitUOrder) {
		this.dailySellLimitUOrder = dailySellLimitUOrder;
	}

	public String getAccumBuyAmountUOrder() {
		return accumBuyAmountUOrder;
	}

	public void setAccumBuyAmountUOrder(String accumBuyAmountUOrder) {
		this.accumBuyAmountUOrder = accumBuyAmountUOrder;
	}

	public String getAccumSellAmountUOrder() {
		return accumSellAmountUOrder;
	}

	public void setAccumSellAmountUOrder(String accumSellAmountUOrder) {
		this.accumSellAmountUOrder = accumSellAmountUOrder;
	}

	public String getDailyBuyLimitMarket() {
		return dailyBuyLimitMarket;
	}

	public void setDailyBuyLimitMarket(String dailyBuyLimitMarket) {
		this.dailyBuyLimitMarket = dailyBuyLimitMarket;
	}

	public String getDailySellLimitMarket() {
		return dailySellLimitMarket;
	}

	public void setDailySellLimitMarket(String dailySellLimitMarket) {
		this.dailySellLimitMarket = dailySellLimitMarket;
	}

	public String getAccumBuyAmountMarket() {
		return accumBuyAmountMarket;
	}

	public void setAccumBuyAmountMarket(String accumBuyAmountMarket) {
		this.accumBuyAmountMarket = accumBuyAmountMarket;
	}

	public String getAccumSellAmountMarket() {
		return accumSellAmountMarket;
	}

	public void setAccumSellAmountMarket(String accumSellAmountMarket) {
		this.accumSellAmountMarket = accumSellAmountMarket;
	}

	/**
	 * Throws NumberFormatException for non-numeric text and NullPointerException if the field was
	 * never set; every BigDecimal getter below behaves the same way.
	 */
	public BigDecimal getBigDecimalDailyBuyLimitUOrder() {
		try {
			return new BigDecimal(dailyBuyLimitUOrder);
		} catch (NumberFormatException e){
			throw e;
		}
	}
	/**
	 * Stores toString(), which can use exponent form: new BigDecimal("1E+3") is stored as "1E+3",
	 * and the String getter returns that text rather than "1000".
	 */
	public void setBigDecimalDailyBuyLimitUOrder(BigDecimal dailyBuyLimitUOrder) {
		this.dailyBuyLimitUOrder = dailyBuyLimitUOrder.toString(); 
	}
	public BigDecimal getBigDecimalDailySellLimitUOrder() {
		try {
			return new BigDecimal(dailySellLimitUOrder);
		} catch (NumberFormatException e){
			throw e;
		}
	}
	public void setBigDecimalDailySellLimitUOrder(BigDecimal dailySellLimitUOrder) {
		this.dailySellLimitUOrder = dailySellLimitUOrder.toString();
	}
	
	/**
	 * Pairs with getBigDecimalDailyBuyLimitUOrder: for "500000" and "120000", subtracting this
	 * value from that one gives 380000, exactly, since BigDecimal does no rounding here.
	 */
	public BigDecimal getBigDecimalAccumBuyAmountUOrder() {
		try {
			return new BigDecimal(accumBuyAmountUOrder);
		} catch (NumberFormatException e){
			throw e;
		}
	}
	public void setBigDecimalAccumBuyAmountUOrder(BigDecimal accumBuyAmountUOrder) {
		this.accumBuyAmountUOrder = accumBuyAmountUOrder.toString();
	}
	public BigDecimal getBigDecimalAccumSellAmountUOrder() {
		try {
			return new BigDecimal(accumSellAmountUOrder);
		} catch (NumberFormatException e){
			throw e;
		}
	}
	public void setBigDecimalAccumSellAmountUOrder(BigDecimal accumSellAmountUOrder) {
		this.accumSellAmountUOrder = accumSellAmountUOrder.toString();
	}
	
	/**
	 * The Market getters mirror the UOrder ones field for field, so a change to parsing should be
	 * made in all eight.
	 */
	public BigDecimal getBigDecimalDailyBuyLimitMarket() {
		try {
			return new BigDecimal(dailyBuyLimitMarket);
		} catch (NumberFormatException e){
			throw e;
		}
	}
	public void setBigDecimalDailyBuyLimitMarket(BigDecimal dailyBuyLimitMarket) {
		this.dailyBuyLimitMarket = dailyBuyLimitMarket.toString(); 
	}
	public BigDecimal getBigDecimalDailySellLimitMarket() {
		try {
			return new BigDecimal(dailySellLimitMarket);
		} catch (NumberFormatException e){
			throw e;
		}
	}
	public void setBigDecimalDailySellLimitMarket(BigDecimal dailySellLimitMarket) {
		this.dailySellLimitMarket = dailySellLimitMarket.toString();
	}
	
	public BigDecimal getBigDecimalAccumBuyAmountMarket() {
		try {
			return new BigDecimal(accumBuyAmountMarket);
		} catch (NumberFormatException e){
			throw e;
		}
	}
	/**
	 * A null argument throws NullPointerException before the field is touched, so the previous
	 * value stays.
	 */
	public void setBigDecimalAccumBuyAmountMarket(BigDecimal accumBuyAmountMarket) {
		this.accumBuyAmountMarket = accumBuyAmountMarket.toString();
	}
	public BigDecimal getBigDecimalAccumSellAmountMarket() {
		try {
			return new BigDecimal(accumSellAmountMarket);
		} catch (NumberFormatException e){
			throw e;
		}
	}
	public void setBigDecimalAccumSellAmountMarket(BigDecimal accumSellAmountMarket) {
		this.accumSellAmountMarket = accumSellAmountMarket.toString();
	}

}
