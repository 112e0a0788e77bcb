package com.prilavia.lib.wallet.model;

/**
 * Paging of a transaction list: the number of pages, the page returned and the number of entries.
 */
public class CPEtcInfomation {
	private int totalPage;
	private int currentPage;
	private int totalCount;

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
