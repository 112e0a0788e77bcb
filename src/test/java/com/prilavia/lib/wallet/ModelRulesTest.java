/*
 * These tests set server words and timestamp strings on model objects and check what the getters
 * return, in isolation from any network.
 */
package com.prilavia.lib.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.prilavia.lib.wallet.model.CPPendingOrderInfo;
import com.prilavia.lib.wallet.model.CPTransactionInfo;

import org.junit.Test;

public class ModelRulesTest {

	@Test
	public void serverWordsMapToTheTypeConstants() {
		CPTransactionInfo transaction = new CPTransactionInfo();
		String[] words = { "request", "send", "sell", "buy" };
		String[] constants = { CPTransactionInfo.REQUEST, CPTransactionInfo.SEND, CPTransactionInfo.SELL,
				CPTransactionInfo.BUY };
		for (int i = 0; i < words.length; i++) {
			// new String gives a separate instance, so assertSame shows that the setter stores the
			// shared constant and not the argument.
			transaction.setTrxType(new String(words[i]));
			assertSame(constants[i], transaction.getTrxType());
		}
		transaction.setTrxType("BUY");
		// An uppercase word is checked only for equal text, not for identity.
		assertEquals("BUY", transaction.getTrxType());

		CPPendingOrderInfo order = new CPPendingOrderInfo();
		// For pending orders, the uppercase word is mapped to the constant instance.
		order.setPendType(new String("SELL"));
		assertSame(CPPendingOrderInfo.SELL, order.getPendType());
		order.setPendType("sell");
		assertSame(CPPendingOrderInfo.BUY, order.getPendType());
	}

	@Test
	public void createdTimeParsesTheServerPattern() throws Exception {
		CPTransactionInfo transaction = new CPTransactionInfo();
		transaction.setCreated("2026-12-01T10:00:00+0900");
		// 10:00 at +0900 and 01:00 at +0000 are the same instant, so both setters must give the
		// same millisecond count.
		assertEquals(1796086800000L, transaction.getCreated());
		CPPendingOrderInfo order = new CPPendingOrderInfo();
		order.setCreated("2026-12-01T01:00:00+0000");
		assertEquals(1796086800000L, order.getCreated());
	}
}
