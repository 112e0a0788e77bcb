package com.prilavia.lib.wallet;

import android.graphics.Bitmap;

import com.prilavia.lib.wallet.listener.CPWAmountListener;
import com.prilavia.lib.wallet.listener.CPWBasicListener;
import com.prilavia.lib.wallet.listener.CPWGetAddressListener;
import com.prilavia.lib.wallet.listener.CPWGetBalanceListener;
import com.prilavia.lib.wallet.listener.CPWGetChargeBankAccountListener;
import com.prilavia.lib.wallet.listener.CPWGetExchangeRatesListener;
import com.prilavia.lib.wallet.listener.CPWGetOrderBookListener;
import com.prilavia.lib.wallet.listener.CPWGetPendingListener;
import com.prilavia.lib.wallet.listener.CPWGetPricesListener;
import com.prilavia.lib.wallet.listener.CPWGetSettlementListener;
import com.prilavia.lib.wallet.listener.CPWGetSpotRateListener;
import com.prilavia.lib.wallet.listener.CPWGetTransactionLimitListener;
import com.prilavia.lib.wallet.listener.CPWGetTransactionListener;
import com.prilavia.lib.wallet.listener.CPWGetTransactionsListener;

import java.math.BigDecimal;

/**
 * <p>
 * ICPWallet는 월렛에서 사용 될 수 있는 모든 동작들을 수행 하는 인터페이스.
 * </p>
 */
public interface ICPWallet {
	/*****
	 * get the prices of Cryptocurrency<br/>
	 * 주의 사항 : 월렛 서버에서 최신의 가격들을 가져온다.<br/>
	 *
	 * @param responseHandler
	 *            CPWGetPricesListener 를 확인하면 된다.
	 */
	void walletGetPrices(CPWGetPricesListener responseHandler) throws Exception;

	/*****
	 * get the exchange rates
	 *
	 * @param responseHandler
	 *            CPWGetExchangeRatesListener
	 */
	void walletGetExchangeRates(CPWGetExchangeRatesListener responseHandler) throws Exception;

	/**
	 * Wallet Balance를 받아오는 메소드
	 *
	 * @param responseHandler
	 *            CPWGetBalanceListener 응답을 넘겨줌, 응답 후 listener 내부에서
	 *            CPWWallet의 인스턴스를 생성 후 onSuccess의 인자로 넘겨 줌.
	 */
	void walletGetBalance(CPWGetBalanceListener responseHandler) throws Exception;

	/**
	 * Wallet Address를 받아오는 메소드
	 *
	 * @param responseHandler
	 *            CPWGetAddressListener 응답에 넣어서 전달, 추후 callback의 onSuccess에서
	 *            CPCoinType과 String type bitcoin혹은 Bank Account 형태로
	 *            AddressInformation에서 전달 됨.
	 */
	void walletGetAddress(CPWGetAddressListener responseHandler) throws Exception;

	/**
	 * Wallet Transaction limit를 받아오는 메소드
	 *
	 * @param responseHandler
	 *            CPWGetTransactionLimitListener listener 내부에서 CPTransactionLimit의
	 *            instance tx limit을 setter를 통해 전달.
	 */
	void walletGetTransactionLimit(CPWGetTransactionLimitListener responseHandler) throws Exception;

	/**
	 * <p>비트카드 네트워크에서 거래한 내역을 가져오는 메소드이다.</p>
	 *
	 * @param page
	 * @param size
	 * @param responseHandler
	 * 비트카드 네트워크 거래 내역을 CPWGetTransactionsListener로 가져온다.<br/>
	 */
	void walletGetTransactions(int page, int size, CPWGetTransactionsListener responseHandler) throws Exception;

	/**
	 * <p>비트카드 네트워크에서 거래한 내역을 가져오는 메소드이다.</p>
	 *
	 * @param txId
	 *	거래 아이디<br/>
	 * @param responseHandler
	 * 비트카드 네트워크 거래 내역을 CPWGetTransactionListener로 가져온다.<br/>
	 */
	void walletGetTransaction(String txId, CPWGetTransactionListener responseHandler) throws Exception;

	/**
	 * Wallet Spot rate를 받아오는 메소드.
	 *
	 * @param responseHandler
	 *            CPWGetSpotRateListener 응답을 callback으로 넘겨줌.
	 */
	void walletGetSpotRate(CPWGetSpotRateListener responseHandler) throws Exception;

	/**
	 * <p>Wallet에서 Bitcoin 송금 기능</p>
	 *
	 * @param address
	 *			destination address 받는이 주소<br/>
	 * @param amount
	 *          송금 금액 BTC단위<br/>
	 *
	 * @param memo
	 *          보내는 이가 기입한 메모. 필요 없을 시 null 이나 ""<br/>
	 *
	 * @param responseHandler
	 *	onSuccess시 CPWAmount 객체를 주거나, 받는 이의 주소 등을 돌려 줄수 있다.<br/>
	 */
	void walletSendMoney(String address, String amount, String memo,
						 CPWAmountListener responseHandler) throws Exception;


	/**
	 * <p></p>
	 *
	 * @param code
	 *            비트 카드 코드를 넣음<br/>
	 * @param responseHandler
	 *            CPWAmountListener<br/>
	 *            success후 onSuccess에서 CPWAmount반환<br/>
	 */
	void walletRedeemBitcard(String code,
							 CPWAmountListener responseHandler) throws Exception;

	/**
	 * <p></p>
	 *
	 * @param amount
	 *            지불할 fiat 양<br/>
	 * @param responseHandler
	 *            CPWAmountListener<br/>
	 *            success후 onSuccess에서 CPWAmount반환<br/>
	 */
	void walletBuyMarket(String amount,
						 CPWAmountListener responseHandler) throws Exception;


	/**
	 * <p></p>
	 *
	 * @param amount
	 *            fiat 거래가를 넣음<br/>
	 * @param responseHandler
	 *            CPWAmountListener<br/>
	 *            success후 onSuccess에서 CPWAmount반환<br/>
	 */
	void walletSellMarket(String amount,
						  CPWAmountListener responseHandler) throws Exception;

	/**
	 * <p></p>
	 *
	 * @param amount
	 *            BTC의 양<br/>
	 * @param price
	 *            BTC의 한 단위 매수/매도 purchase/selling 가격(KRW단위)<br/>
	 * @param responseHandler
	 *            CPWAmountListener<br/>
	 *            success후 onSuccess에서 CPWAmount반환<br/>
	 */
	void walletBuyLimit(String amount,
						int price,
						CPWAmountListener responseHandler) throws Exception;


	/**
	 * <p></p>
	 *
	 * @param amount
	 *            BTC의 양<br/>
	 * @param price
	 *            BTC의 한 단위 매수/매도 purchase/selling 가격(KRW단위)<br/>
	 * @param responseHandler
	 *            CPWAmountListener<br/>
	 *            success후 onSuccess에서 CPWAmount반환<br/>
	 */
	void walletSellLimit(String amount,
						 int price,
						 CPWAmountListener responseHandler) throws Exception;

	/**
	 * <p>매도 주문장을 가져오는 메소드이다.</p>
	 *
	 * @param page
	 * @param size
	 * @param responseHandler
	 *            CPWGetOrderBookListener
	 */
	void walletGetSellOrderBook(int page, int size,
								CPWGetOrderBookListener responseHandler) throws Exception;

	/**
	 * <p>매수 주문장을 가져오는 메소드이다.</p>
	 *
	 * @param page
	 * @param size
	 * @param responseHandler
	 *            CPWGetOrderBookListener
	 */
	void walletGetBuyOrderBook(int page, int size,
							   CPWGetOrderBookListener responseHandler) throws Exception;

	/**
	 * <p>체결 내역을 가져오는 메소드이다.</p>
	 *
	 * @param page
	 * @param size
	 * @param responseHandler
	 *            CPWGetSettlementListener
	 */
	void walletGetSettlement(int page, int size,
							 CPWGetSettlementListener responseHandler) throws Exception;


	/**
	 * <p>미체결 주문 목록을 가져오는 메소드이다.</p>
	 *
	 * @param page
	 * @param size
	 * @param responseHandler
	 *            CPWGetPendingListener
	 */
	void walletGetPendingOrders(int page, int size,
								CPWGetPendingListener responseHandler) throws Exception;


	/**
	 * 미체결 주문을 취소하는 메소드이다.
	 *
	 * @param orderId
	 *          오더 아이디.<br/>
	 * @param responseHandler
	 *            CPWBasicListener
	 */
	void walletCancelPendingOrder(String orderId,
								  CPWBasicListener responseHandler) throws Exception;

	/**
	 * 충전용 은행계좌를 가져오는 메소드이다.
	 *
	 * @param responseHandler
	 *            CPWGetChargeBankAccountListener
	 */
	void walletGetChargeBankAccount(CPWGetChargeBankAccountListener responseHandler) throws Exception;


	/**
	 * 환불 받을 자신의 은행계좌를 등록하는 메소드이다.
	 *
	 * @param bankCode
	 *          은행의 코드<br/>
	 * @param accountNumber
	 *          계좌 번호. <br/>
	 * @param accountHolder
	 *          예금주 이름<br/>
	 * @param responseHandler
	 *            CPWAmountListener
	 */
	void walletRegisterRefundBankAccount(String bankCode, String accountNumber,
										 String accountHolder,
										 CPWAmountListener responseHandler) throws Exception;


	/**
	 * 월렛의 잔고에 대해 KRW 자신의 은행계좌로 전환
	 *
	 * @param responseHandler
	 *            CPWAmountListener 환전된 KRW 전달
	 */
	void walletRequestRefund(CPWAmountListener responseHandler) throws Exception;

	/****
	 * QRCode 만들기
	 *
	 * @param bitcoinAddress
	 *            qrcode를 만들 비트코인 주소
	 *
	 * @return 생성된 비트코인 qr code
	 */
	Bitmap walletCreateQRCode(String bitcoinAddress) throws Exception;

	/****
	 * QRCode 만들기
	 *
	 * @param bitcoinAddress
	 *            qrcode를 만들 비트코인 주소
	 *
	 * @param bitcoinAmount
	 *            qrcode를 통해 받을 비트코인 양
	 *
	 * @return 생성된 비트코인 qr code
	 */
	Bitmap walletCreateQRCode(String bitcoinAddress, BigDecimal bitcoinAmount) throws Exception;

	/****
	 * QRCode 만들기
	 *
	 * @param bitcoinAddress
	 *            qrcode를 만들 비트코인 주소
	 *
	 * @param bitcoinAmount
	 *            qrcode를 통해 받을 비트코인 양
	 *
	 * @param msg
	 *            보내는 이가 함께 보내는 메시지
	 *
	 * @return 생성된 비트코인 qr code
	 */
	Bitmap walletCreateQRCode(String bitcoinAddress, BigDecimal bitcoinAmount, String msg) throws Exception;

}
