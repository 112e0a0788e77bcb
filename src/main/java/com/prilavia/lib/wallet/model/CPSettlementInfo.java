package com.prilavia.lib.wallet.model;

/**
 * One settled trade: the BTC amount, the unit price and the transaction id, as the server sent them.
 */
public class CPSettlementInfo {
	private String amount;
	private String price;
	private String txId;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTxId() {
		return txId;
	}

	public void setTxId(String txId) {
		this.txId = txId;
	}
}
