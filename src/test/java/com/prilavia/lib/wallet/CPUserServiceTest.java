/*
 * Drives CPUserService against the local server. The cases cover password and refresh-token login,
 * the user profile, signup through an HTML page, and the SMS code request and check. Each test
 * sets the answer for a path, makes one call, and waits on an Outcome for the listener. It then
 * checks both the delivered value or failure message and the request the server recorded. setKey
 * runs before every test, so each request is made with the client id and secret set.
 */
package com.prilavia.lib.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilavia.lib.wallet.listener.CPWBasicListener;
import com.prilavia.lib.wallet.model.CPAccountInfo;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class CPUserServiceTest extends LocalServerBase {

	CPUserService users;

	@Before
	public void setKey() throws Exception {
		// The key is set before each test because every call here needs it, and the SMS requests
		// also send the client id.
		configuration.setPrilaviaKey("client", "secret");
		users = CPUserService.getInstance(context);
	}

	@Test
	public void userLoginStoresTheTokensAndTheIdBeforeItsCallback() throws Exception {
		// The answer is set before the call so the login request finds it.
		answer("/oauth/token_password/", 200, "{\"access_token\":\"access-1\",\"refresh_token\":\"refresh-1\"}");
		final Outcome<String> outcome = new Outcome<>();
		users.userLogin("user@example.com", "password1", new CPWBasicListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers) {
				// Reading getUserId inside onSuccess shows the id is already stored by the time
				// the callback runs.
				outcome.ok(statusCode, users.getUserId());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String failMessage) {
				outcome.fail(statusCode, failMessage);
			}
		});
		assertEquals("user@example.com", outcome.value());
		assertEquals("user@example.com", users.getUserId());
		Call call = lastCall("/oauth/token_password/");
		// The token request is a form post with the password grant and the raw credentials.
		assertEquals(Map.of("grant_type", "password", "username", "user@example.com", "password", "password1"), call.form());
		assertEquals("access-1", CPConfiguration.accessToken);
		assertEquals("refresh-1", CPConfiguration.refreshToken);
		assertTrue(configuration.hasOAuthInformation());
	}

	@Test
	public void userLoginWithRefreshToken() throws Exception {
		answer("/oauth/token_password/", 200, "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\"}");
		Outcome<Object> outcome = new Outcome<>();
		// The refresh token given as the argument is the one sent, and the new pair from the
		// answer replaces the tokens the configuration holds.
		users.userLoginWithRefreshToken("refresh-1", basic(outcome));
		outcome.value();
		assertEquals(Map.of("grant_type", "refresh_token", "refresh_token", "refresh-1"),
				lastCall("/oauth/token_password/").form());
		assertEquals("access-2", CPConfiguration.accessToken);
		assertEquals("refresh-2", CPConfiguration.refreshToken);
	}

	@Test
	public void userGetUserinfo() throws Exception {
		login("access-1", "refresh-1");
		// verified and enabled arrive as the texts Y and N and must come out as true and false.
		answer("/api/v1/users", 200, """
				{"user":{"email":"user@example.com","name":"Kim","cell_no":"01012345678","verified":"Y","enabled":"N"}}""");
		Outcome<CPAccountInfo> outcome = new Outcome<>();
		users.userGetUserinfo(userinfo(outcome));
		CPAccountInfo user = outcome.value();
		assertEquals("user@example.com Kim 01012345678", user.getEmail() + " " + user.getName() + " " + user.getCellNo());
		assertTrue(user.isVerified());
		assertFalse(user.isEnabled());
		// The profile request sends the bare access token with no Bearer prefix.
		assertEquals("access-1", lastCall("/api/v1/users").headers.getFirst("Authorization"));

		// A user object with missing fields fails with the message error instead of delivering a
		// partial profile.
		answer("/api/v1/users", 200, "{\"user\":{\"email\":\"user@example.com\"}}");
		Outcome<CPAccountInfo> partial = new Outcome<>();
		users.userGetUserinfo(userinfo(partial));
		assertEquals("error", partial.failure());
	}

	@Test
	public void userSignupSucceedsOnTheWelcomePageOnly() throws Exception {
		// A 200 status alone is not success; the page must be the welcome page that contains the
		// email.
		answer("/m/joinus.do", 200, "<html><body>new@example.com 님 환영합니다.</body></html>");
		Outcome<Object> welcomed = new Outcome<>();
		users.userSignup("new@example.com", "password1", basic(welcomed));
		welcomed.value();
		// A successful signup also stores the email as the user id.
		assertEquals("new@example.com", users.getUserId());
		// The form repeats the password as passwordConfirm and sends agreed as true.
		assertEquals(Map.of("email", "new@example.com", "password", "password1", "passwordConfirm", "password1",
				"agreed", "true"), lastCall("/m/joinus.do").form());

		// A 200 page without the welcome text is reported as a failure carrying the fixed message
		// asserted below.
		answer("/m/joinus.do", 200, "<html><body>login</body></html>");
		Outcome<Object> refused = new Outcome<>();
		users.userSignup("new@example.com", "password1", basic(refused));
		assertEquals("이미 가입이 되어있습니다.", refused.failure());
	}

	@Test
	public void userRequestAndVerifyAuthnumber() throws Exception {
		login("access-1", "refresh-1");
		answer("/api/v1/util/send_sms_otp", 200, "{\"success\":true,\"secret\":\"secret-9\"}");
		Outcome<Object> requested = new Outcome<>();
		users.userRequestAuthnumber("01012345678", basic(requested));
		requested.value();
		// The SMS request is a JSON body with the logged-in user's email, the phone number and the
		// client id set in setKey.
		JSONObject request = new JSONObject(lastCall("/api/v1/util/send_sms_otp").body);
		assertEquals("user@example.com 01012345678 client", request.getString("email") + " "
				+ request.getString("cell_no") + " " + request.getString("client_id"));

		answer("/api/v1/util/verify_sms_otp", 200, "{\"success\":true}");
		Outcome<Object> verified = new Outcome<>();
		// The verify call sends the secret from the previous answer, so the request must run first
		// and its secret must be kept between the two calls.
		users.userVerifyAuthnumber("123456", basic(verified));
		verified.value();
		JSONObject verify = new JSONObject(lastCall("/api/v1/util/verify_sms_otp").body);
		assertEquals("secret-9 123456 client", verify.getString("secret") + " " + verify.getString("sms_otp") + " "
				+ verify.getString("client_id"));

		// With success false, error_msg becomes the failure message.
		answer("/api/v1/util/verify_sms_otp", 200, "{\"success\":false,\"error_msg\":\"wrong code\"}");
		Outcome<Object> wrong = new Outcome<>();
		users.userVerifyAuthnumber("000000", basic(wrong));
		assertEquals("wrong code", wrong.failure());
	}
}
