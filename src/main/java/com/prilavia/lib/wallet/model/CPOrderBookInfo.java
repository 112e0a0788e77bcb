package com.prilavia.lib.wallet.model;

/**
 * One order-book row: the BTC amount and the unit price, as the server sent them.
 */
public class CPOrderBookInfo {
	private String amount;
	private String price;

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
}
