/*
 * Describes one wallet transaction: its type, ids, completion flag, creation time as text, notes,
 * BTC amount and unit price as BigDecimal, addresses and CPAccountInfo for both parties, and a
 * CPFee. Setters assign values as given with no checks, except setTrxType, which maps known type
 * names onto the class constants. The creation time is parsed on each read.
 */
package com.prilavia.lib.wallet.model;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CPTransactionInfo extends CPObject {

	public static final String REQUEST = "request";
	public static final String SEND = "send";
	public static final String SELL = "sell";
	public static final String BUY = "buy";

	private String trxType;
	private String txId;
	private String trxHash;
	/**
	 * Defaults to false until setCompleted is called.
	 */
	private boolean completed;
	private String createdTime;
	private String notes;
	/**
	 * Unlike CPPendingOrderInfo, the amount and price here are single BigDecimal values rather
	 * than per-currency maps.
	 */
	private BigDecimal btc;
	private BigDecimal unitPrice;
	private String sendAddress;
	private String recipientAddress;
	private CPAccountInfo sender;
	private CPAccountInfo recipient;
	private CPFee fee;
	
	public CPTransactionInfo() {
	}

	public String getTrxType() {
		return trxType;
	}

	public void setTrxType(String trxType) {
		// Case-sensitive: "send" maps to the SEND constant, so getTrxType() == SEND holds, while
		// "SEND" falls through and is stored unchanged; a null argument throws
		// NullPointerException.
		if(trxType.equals(REQUEST)){
			this.trxType = REQUEST;
		} else if (trxType.equals(SEND)){
			this.trxType = SEND;
		} else if (trxType.equals(SELL)){
			this.trxType = SELL;
		} else if (trxType.equals(BUY)){
			this.trxType = BUY;
		} else {
			this.trxType = trxType;
		}
	}

	public String getTxId() {
		return txId;
	}

	public void setTxId(String txId) {
		this.txId = txId;
	}

	public String getTrxHash() {
		return trxHash;
	}

	public void setTrxHash(String trxHash) {
		this.trxHash = trxHash;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setCreated(String createdTime) {
		this.createdTime = createdTime;
	}

	public Date getDateCreated() throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		Date d = sdf.parse(this.createdTime);
		return d;
	}
	
	/**
	 * Epoch milliseconds of the parsed creation time; throws ParseException for text outside the
	 * yyyy-MM-dd'T'HH:mm:ssZ form.
	 */
	public long getCreated() throws ParseException {
		return getDateCreated().getTime();
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public String getSendAddress() {
		return sendAddress;
	}

	public BigDecimal getBtc() {
		return btc;
	}

	public void setBtc(BigDecimal btc) {
		this.btc = btc;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public String getRecipientAddress() {
		return recipientAddress;
	}

	public void setRecipientAddress(String recipientAddress) {
		this.recipientAddress = recipientAddress;
	}

	public CPAccountInfo getSender() {
		return sender;
	}

	public void setSender(CPAccountInfo sender) {
		this.sender = sender;
	}

	public CPAccountInfo getRecipient() {
		return recipient;
	}

	public void setRecipient(CPAccountInfo recipient) {
		this.recipient = recipient;
	}

	public CPFee getFee() {
		return fee;
	}

	public void setFee(CPFee fee) {
		this.fee = fee;
	}

}
