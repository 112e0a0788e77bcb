/*
 * Keeps one private SharedPreferences file in which every value is stored encrypted. Writes go
 * through the inner Editor, which turns each value into its string form and encrypts it. Reads
 * decrypt that string and parse it back to the requested type. The constructor fixes the key once,
 * and encrypt and decrypt share it along with one stored layout: the IV bytes followed by the GCM
 * output, as Base64 with no line breaks. Since every typed put is stored as text, a value must be
 * read back with the getter of the same type it was saved with.
 */
package com.prilavia.lib.wallet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's own SharedPreferences with every value kept encrypted (AES-GCM, a key derived from the
 * app's package name, a fresh IV per value). The getters hand back the plain values, or the given
 * default for a key never saved.
 */
public class SecurePreferences {
	private static final String PREFERENCES_NAME = "prilavia_secure_preferences";
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	/**
	 * encrypt and decrypt both build their GCMParameterSpec with this IV size, and decrypt also
	 * uses it as the offset where the ciphertext starts.
	 */
	private static final int IV_LENGTH = 12;

	private final SharedPreferences mPreferences;
	private final SecretKeySpec mKey;

	public SecurePreferences(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
			// SHA-256 gives 32 bytes and only the first 16 are kept, so the key is AES-128; the
			// same package name always gives the same key, which lets values written in one run
			// decrypt in the next.
			mKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (GeneralSecurityException e) {
			// A missing algorithm is rethrown unchecked, so the constructor never returns without
			// a key.
			throw new IllegalStateException(e);
		}
	}

	public SharedPreferences.Editor edit() {
		// Writes must go through this wrapper: a value put through the raw preferences is stored
		// as plain text, which decrypt then reads as never saved.
		return new Editor(mPreferences.edit());
	}

	public String getString(String key, String defValue) {
		// The raw store gives null for a missing key and decrypt passes null through, so a
		// never-saved key and a value that fails to decrypt both end as defValue.
		String value = decrypt(mPreferences.getString(key, null));
		return value == null ? defValue : value;
	}

	public int getInt(String key, int defValue) {
		String value = getString(key, null);
		// putInt("k", 42) stores the encrypted text "42", which parses back to 42; a stored value
		// that is not a decimal int makes parseInt throw NumberFormatException.
		return value == null ? defValue : Integer.parseInt(value);
	}

	public boolean getBoolean(String key, boolean defValue) {
		String value = getString(key, null);
		// parseBoolean never throws: any text other than "true", in any letter case, reads as
		// false.
		return value == null ? defValue : Boolean.parseBoolean(value);
	}

	public long getLong(String key, long defValue) {
		String value = getString(key, null);
		// Same path as getInt; a value outside the long range or not numeric throws
		// NumberFormatException.
		return value == null ? defValue : Long.parseLong(value);
	}

	private String encrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV for each value means the same text saved twice gives different
			// stored strings, and GCM needs the IV never to repeat under one key.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// A 128-bit tag is used, which doFinal appends after the ciphertext, so sealed is the
			// plain length plus 16 bytes.
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			// copyOf pads the IV out to the full length with zeros, and the sealed bytes then fill
			// the part after the IV; for "42" that is 12 + 2 + 16 = 30 bytes.
			byte[] stored = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, stored, IV_LENGTH, sealed.length);
			return Base64.encodeToString(stored, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A value that does not decrypt with this app's key reads as never saved.
	 */
	private String decrypt(String stored) {
		if (stored == null) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, mKey, new GCMParameterSpec(128, bytes, 0, IV_LENGTH));
			// Only the bytes after the IV are decrypted; doFinal checks the tag, so a changed byte
			// or a different key throws AEADBadTagException, which is a GeneralSecurityException.
			return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// IllegalArgumentException covers text that is not valid Base64 and a decoded array
			// shorter than the IV; like a bad tag, both read as a missing value rather than
			// reaching the caller.
			return null;
		}
	}

	/**
	 * Encrypts each value on its way into the underlying editor.
	 */
	private class Editor implements SharedPreferences.Editor {
		private final SharedPreferences.Editor mEditor;

		Editor(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		@Override
		public SharedPreferences.Editor putString(String key, String value) {
			// A null value stays null after encrypt, and SharedPreferences treats putString with
			// null as removing the key.
			mEditor.putString(key, encrypt(value));
			return this;
		}

		@Override
		public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public SharedPreferences.Editor putInt(String key, int value) {
			// Numbers and booleans are stored as their String.valueOf text, which the typed
			// getters parse back.
			return putString(key, String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor putLong(String key, long value) {
			return putString(key, String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor putFloat(String key, float value) {
			return putString(key, String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor putBoolean(String key, boolean value) {
			return putString(key, String.valueOf(value));
		}

		@Override
		public SharedPreferences.Editor remove(String key) {
			// Removing needs no encryption and goes straight to the wrapped editor; like the puts,
			// it takes effect only on commit or apply.
			mEditor.remove(key);
			return this;
		}

		@Override
		public SharedPreferences.Editor clear() {
			mEditor.clear();
			return this;
		}

		@Override
		public boolean commit() {
			// commit writes synchronously and returns whether it succeeded, while apply returns at
			// once and writes in the background.
			return mEditor.commit();
		}

		@Override
		public void apply() {
			mEditor.apply();
		}
	}
}
