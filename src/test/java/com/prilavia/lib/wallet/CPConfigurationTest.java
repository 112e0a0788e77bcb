/*
 * Tests CPConfiguration against local servers. The cases cover the client credentials sent on
 * login and the SDK version check against a separately started HTTPS version server. They also
 * cover the Accept-Language header and keeping, restoring and deleting the OAuth tokens. The
 * version check completes asynchronously, so tests that change the served version poll a private
 * field until the expected version appears before asserting on support.
 */
package com.prilavia.lib.wallet;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.prilavia.lib.wallet.model.CPCurrencyAmount;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

public class CPConfigurationTest extends LocalServerBase {

	@Test
	public void setPrilaviaKeySendsTheClientOnLoginAndChecksTheSdkVersion() throws Exception {
		// An AtomicReference lets the server's handler thread see whichever version the test last
		// set.
		AtomicReference<String> serverVersion = new AtomicReference<>("1.0.1");
		// The version server is started before login so that the check made after login finds a
		// server to ask.
		HttpsServer vendor = startVendorServer(serverVersion);
		try {
			login("access-1", "refresh-1");
			// The token request must carry HTTP Basic client authentication with this exact value.
			assertEquals("Basic Y2xpZW50OnNlY3JldA==", lastCall("/oauth/token_password/").headers.getFirst("Authorization"));
			awaitVersion("1.0.1");
			// A served version of 1.0.1 counts as supported, and getVersion reports what was read.
			assertTrue(CPConfiguration.mIsSupport);
			assertEquals("1.0.1", configuration.getVersion());

			// Raising the served version and setting the key again starts a new check, which must
			// now mark the SDK unsupported.
			serverVersion.set("1.1.0");
			configuration.setPrilaviaKey("client", "secret");
			awaitVersion("1.1.0");
			assertFalse(CPConfiguration.mIsSupport);
			// fail throws an AssertionError, which is an Error, so the catch below does not
			// swallow it; only an Exception whose message is EXCEPTION_NOT_SUPPORT_SDK passes.
			try {
				CPWalletService.getInstance(context).walletGetBalance(balance(new Outcome<CPCurrencyAmount>()));
				fail("an unsupported SDK made a call");
			} catch (Exception e) {
				assertEquals(CPConstants.EXCEPTION_NOT_SUPPORT_SDK, e.getMessage());
			}
		} finally {
			// Stopping the server in finally frees port 443 even when an assertion fails.
			vendor.stop(0);
		}
	}

	@Test
	public void setLanguageSetsAcceptLanguage() throws Exception {
		login("access-1", "refresh-1");
		// The language is set after login and before the call, so the very next request must carry
		// it.
		configuration.setLanguage(Locale.JAPANESE);
		answer("/api/v1/account/receive_address", 200, "{\"address\":\"addr\"}");
		Outcome<String> outcome = new Outcome<>();
		CPWalletService.getInstance(context).walletGetAddress(address(outcome));
		outcome.value();
		// Locale.JAPANESE gives the language code ja in the header.
		assertEquals("ja", lastCall("/api/v1/account/receive_address").headers.getFirst("Accept-Language"));
	}

	@Test
	public void oauthInformationFromLoginUntilLogout() throws Exception {
		// Before login no tokens are held.
		assertFalse(configuration.hasOAuthInformation());
		login("access-1", "refresh-1");
		assertTrue(configuration.hasOAuthInformation());
		assertEquals("access-1", CPConfiguration.accessToken);
		assertEquals("refresh-1", CPConfiguration.refreshToken);

		// The tokens are stored encrypted and read back after the app restarts.
		String stored = context.getSharedPreferences("prilavia_secure_preferences", Context.MODE_PRIVATE).getAll().toString();
		// The key name shows in the raw file but the token text does not, because only the values
		// are encrypted.
		assertTrue(stored.contains("PRILAVIA_ACCESS_TOKEN_KEY"));
		assertFalse(stored.contains("access-1"));
		// A new instance made after resetLibrary has to read the tokens back from the encrypted
		// file.
		resetLibrary();
		configuration = CPConfiguration.getInstance(context);
		assertEquals("access-1", CPConfiguration.accessToken);
		assertTrue(configuration.hasOAuthInformation());

		// Deleting must clear both the stored copy and the static token fields.
		configuration.deleteOAuthInformation();
		assertFalse(configuration.hasOAuthInformation());
		assertNull(CPConfiguration.accessToken);
		assertNull(CPConfiguration.refreshToken);
	}

	/** The version server, as www.vendor.example on 127.0.0.1:443 with the build's key pair. */
	private static HttpsServer startVendorServer(AtomicReference<String> version) throws Exception {
		// The build's trust store file is loaded as the server's key store, and one password
		// unlocks both the file and its keys.
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		// No trust managers are given, so the server presents its key pair and asks nothing of the
		// client.
		tls.init(keys.getKeyManagers(), null, null);
		// Binding port 443 on loopback needs permission for that port, and create throws at once
		// if the port is taken.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/api/v1/option/app_info", exchange -> {
			// The version is read from the reference on every request, so a later set takes effect
			// without restarting the server.
			byte[] out = ("{\"success\":true,\"apps\":[{\"name\":\"com.prilavia.lib.and.wallet\",\"version\":\""
					+ version.get() + "\"}]}").getBytes(UTF_8);
			// The length is the byte count of the UTF-8 body, so the response goes out with a
			// fixed Content-Length.
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Idles the main Looper until the version check has read this version. */
	private void awaitVersion(String version) throws Exception {
		// mVersion is private, so it is read by reflection.
		Field field = CPConfiguration.class.getDeclaredField("mVersion");
		field.setAccessible(true);
		// The loop gives up after 1000 idles; the assert that follows then reports the last
		// version seen instead of hanging.
		for (int i = 0; i < 1000 && !version.equals(field.get(configuration)); i++) {
			Outcome.idle();
		}
		assertEquals(version, field.get(configuration));
	}
}
