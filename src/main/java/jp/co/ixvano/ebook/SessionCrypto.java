package jp.co.ixvano.ebook;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the session values: the user number and session id kept in preferences (a key
 * bound to this app on this device), the session pair carried in store links and store page
 * parameters (a key made from the link's type and seed), and values sent as push user properties
 * (a key given by the caller). All use AES/CBC in URL-safe Base64. A stored value always
 * encrypts to the same text, because the stored user number also names the user's book
 * directory (EbookUtil.getInternalUserDir); the others use a random IV stored in front of the
 * cipher text.
 */
public final class SessionCrypto {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int B64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SessionCrypto() {
    }

    /** Encrypts a value for the preferences. Null and "" stay as they are. */
    public static String encryptToken(Context context, String plain) {
        if (TextUtils.isEmpty(plain)) {
            return plain;
        }
        return encryptFixed(deviceKey(context), plain);
    }

    /**
     * Decrypts a value stored by encryptToken. Null and "" stay as they are; a value that is not
     * in encrypted form throws IllegalArgumentException.
     */
    public static String decryptTokenStrict(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return token;
        }
        return decryptFixed(deviceKey(context), token);
    }

    /** Like decryptTokenStrict, but a value that cannot be decrypted reads as "". */
    public static String decryptToken(Context context, String token) {
        try {
            return decryptTokenStrict(context, token);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Same as decryptToken. */
    public static String decrypt(Context context, String token) {
        return decryptToken(context, token);
    }

    /**
     * Encrypts text with a key made from the given key string; each call uses a new IV. Returns
     * null when key or text is missing.
     */
    public static String encryptAesCbcRandomIv(String key, String text) {
        if (key == null || text == null) {
            return null;
        }
        return encrypt(sha256(key), text);
    }

    /** Encrypts the session pair for a store page or link; type and seed travel beside it. */
    public static String encryptUserSession(UserSession session, int type, int seed) {
        String plain = new Uri.Builder()
                .appendQueryParameter("user_no", nonNull(session.getUserNo()))
                .appendQueryParameter("session_id", nonNull(session.getSessionId()))
                .build().getEncodedQuery();
        return encrypt(sessionKey(type, seed), plain);
    }

    /**
     * Decrypts a session pair from a store link. A missing part reads as null; data that does not
     * decrypt throws IllegalArgumentException.
     */
    public static UserSession decryptUserSession(String data, int type, int seed) {
        String plain = decrypt(sessionKey(type, seed), data);
        Uri uri = Uri.parse("s://s/?" + plain);
        UserSession session = new UserSession();
        session.setUserNo(emptyToNull(uri.getQueryParameter("user_no")));
        session.setSessionId(emptyToNull(uri.getQueryParameter("session_id")));
        return session;
    }

    private static byte[] deviceKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return sha256(context.getPackageName() + ":" + androidId);
    }

    private static byte[] sessionKey(int type, int seed) {
        return sha256("session:" + type + ":" + seed);
    }

    private static String encrypt(byte[] key, String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, B64);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encryptFixed(byte[] key, String plain) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), fixedIv(key));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), B64);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decryptFixed(byte[] key, String token) {
        try {
            byte[] in = Base64.decode(token, B64);
            if (in.length == 0 || in.length % 16 != 0) {
                throw new IllegalArgumentException("not an encrypted value");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), fixedIv(key));
            return new String(cipher.doFinal(in), UTF8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("not an encrypted value", e);
        }
    }

    private static IvParameterSpec fixedIv(byte[] key) {
        try {
            return new IvParameterSpec(MessageDigest.getInstance("SHA-256").digest(key), 0, IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(byte[] key, String token) {
        if (token == null) {
            throw new IllegalArgumentException("no data");
        }
        try {
            byte[] in = Base64.decode(token, B64);
            if (in.length <= IV_LENGTH || (in.length - IV_LENGTH) % 16 != 0) {
                throw new IllegalArgumentException("not an encrypted value");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("not an encrypted value", e);
        }
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }
}
