package com.prilavia.lib.wallet;

import com.prilavia.lib.wallet.listener.CPUGetUserinfoListener;
import com.prilavia.lib.wallet.listener.CPWBasicListener;

import org.json.JSONException;

/**
 * Account operations: password or refresh-token login, signup, profile fetch and SMS verification.
 * userRequestAuthnumber must succeed before userVerifyAuthnumber. Invalid arguments may throw,
 * while server results arrive through the listener.
 */
public interface ICPUser {

	/**
	 * ewallet api 사용하기 위한 로그인
	 *
	 * @param userID
	 *            사용자 ID
	 * @param userPW
	 *            사용자 PW
	 * @param responseHandler
	 *            CPWBasicListener
	 */
	void userLogin(String userID, String userPW, CPWBasicListener responseHandler) throws JSONException, Exception;

	/**
	 * ewallet api 사용하기 위한 Refresh Token을 사용하여 로그인
	 *
	 * @param refreshToken
	 *            Refresh Token
	 * @param responseHandler
	 *            CPWBasicListener
	 */
	void userLoginWithRefreshToken(String refreshToken, CPWBasicListener responseHandler) throws Exception;

	/**
	 * 회원 정보 받아오는 함수
	 *
	 */
	void userGetUserinfo(CPUGetUserinfoListener responseHandler) throws Exception;

	/**
	 * 회원으로 가입하는 함수
	 *
	 * @param userID
	 *            사용자 ID
	 *
	 * @param userPW
	 *            사용자 PW
	 *
	 * @param responseHandler
	 *            CPWBasicListener when success, it doesn't have any information
	 *
	 */
	void userSignup(String userID, String userPW, CPWBasicListener responseHandler) throws Exception;

	/**
	 * 인증번호 요청 함수
	 *
	 * @param cellNum
	 *            사용자 Cell number
	 *
	 * @param responseHandler
	 *            CPWBasicListener when success, it doesn't have any information
	 *
	 */
	void userRequestAuthnumber(String cellNum, CPWBasicListener responseHandler) throws Exception;

	/**
	 * 인증번호 확인 함수
	 *
	 * @param authnum
	 *            사용자 위에서 전달받은 인증 번호 확인
	 *
	 * @param responseHandler
	 *            CPWBasicListener when success, it doesn't have any information
	 *
	 */
	void userVerifyAuthnumber(String authnum, CPWBasicListener responseHandler) throws Exception;

		/**
		 * This returns the id recorded by the last successful login or signup, and is empty before
		 * either.
		 */
		String getUserId();

}
