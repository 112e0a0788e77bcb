/*
 * Describes one pending order: an id, a side limited to SELL or BUY, a creation time kept as text,
 * five CPCurrencyAmount values and a CPFee. The amounts and fee are stored by reference as given,
 * so later changes to a passed map show through the getter. The creation time is parsed on each
 * read into a Date or epoch milliseconds.
 */
package com.prilavia.lib.wallet.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CPPendingOrderInfo extends CPObject{
	public static final String SELL = "SELL";
	public static final String BUY = "BUY";
	private String txId;
	private String pendType;
	private String createdTime;
	private CPCurrencyAmount unitPrice;
	private CPCurrencyAmount orderAmount;
	private CPCurrencyAmount remainAmount;
	private CPCurrencyAmount subTotalPrice;
	private CPCurrencyAmount totalPrice;
	private CPFee fee;
	
	public CPPendingOrderInfo() {}

	public String getTxId() {
		return txId;
	}

	public void setTxId(String txId) {
		this.txId = txId;
	}

	public String getPendType() {
		return pendType;
	}

	public void setPendType(String pendType) {
		// Any value other than exactly "SELL" becomes BUY, including lowercase "sell" or an
		// unknown string; a null argument throws NullPointerException.
		if(pendType.equals(SELL)){
			this.pendType = SELL;
		} else {
			this.pendType = BUY;
		}
	}
	
	public void setCreated(String createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * Throws ParseException when the text given to setCreated does not fit yyyy-MM-dd'T'HH:mm:ssZ,
	 * where Z needs a numeric offset such as +0900.
	 */
	public Date getDateCreated() throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		Date d = sdf.parse(this.createdTime);
		return d;
	}
	
	/**
	 * Milliseconds since the epoch, always a multiple of 1000 because the pattern has no fraction
	 * of a second.
	 */
	public long getCreated() throws ParseException {
		return getDateCreated().getTime();
	}

	public CPCurrencyAmount getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(CPCurrencyAmount unitPrice) {
		this.unitPrice = unitPrice;
	}

	public CPCurrencyAmount getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(CPCurrencyAmount orderAmount) {
		this.orderAmount = orderAmount;
	}

	public CPCurrencyAmount getRemainAmount() {
		return remainAmount;
	}

	public void setRemainAmount(CPCurrencyAmount remainAmount) {
		this.remainAmount = remainAmount;
	}

	public CPCurrencyAmount getSubTotalPrice() {
		return subTotalPrice;
	}

	public void setSubTotalPrice(CPCurrencyAmount subTotalPrice) {
		this.subTotalPrice = subTotalPrice;
	}

	public CPCurrencyAmount getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(CPCurrencyAmount totalPrice) {
		this.totalPrice = totalPrice;
	}

	public CPFee getFee() {
		return fee;
	}

	public void setFee(CPFee fee) {
		this.fee = fee;
	}
}
