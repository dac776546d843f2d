/*
 * Static helpers shared across MRGS: a seconds clock, AES encryption of byte arrays with a hashed
 * key, an MD5 hex digest, random ids, an API-level check, query strings built from nested maps,
 * and typed access to one SharedPreferences file. encode and decode share one byte layout: a
 * 16-byte IV followed by the ciphertext. The preference helpers reach storage through
 * MRGService.getAppContext(). Without a context, setters do nothing and getters return the given
 * default.
 */
package games.my.mrgs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Common helpers of MRGS: time, hashes, the encoding of stored files and user defaults.
 */
public final class MRGS {

    private static final String USER_DEFAULTS = "MRGSUserDefaults";
    private static final int IV_SIZE = 16;

    private MRGS() {
    }

    /**
     * Current time in whole seconds since the epoch.
     */
    public static int timeUnix() {
        // Integer division drops the milliseconds: 1,700,000,000,999 ms gives 1,700,000,000 s.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Encrypts data with a key derived from the given key bytes (AES, random IV put in front).
     */
    @NonNull
    public static byte[] encode(@NonNull byte[] data, @NonNull byte[] key) {
        try {
            byte[] iv = new byte[IV_SIZE];
            // A fresh random IV on each call makes two encodings of the same data differ.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // The IV fills bytes 0–15 and the ciphertext follows. For example, 20 bytes of data
            // pad to 32, giving 48 bytes in all.
            byte[] result = Arrays.copyOf(iv, IV_SIZE + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            // Cipher errors are rethrown unchecked, so callers handle no checked exception.
            throw new IllegalStateException("MRGS.encode failed", e);
        }
    }

    /**
     * Reverses {@link #encode}; null when the data is not encoded with this key.
     */
    @Nullable
    public static byte[] decode(@NonNull byte[] data, @NonNull byte[] key) {
        // Input no longer than the IV holds no ciphertext, so it is rejected before any cipher
        // work.
        if (data.length <= IV_SIZE) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_SIZE));
            // A wrong key typically surfaces here as a padding error, which is caught below and
            // turned into null.
            return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
        } catch (GeneralSecurityException e) {
            MRGSLog.d("MRGS.decode failed: " + e);
            return null;
        }
    }

    private static SecretKeySpec secretKey(byte[] key) throws NoSuchAlgorithmException {
        // Key bytes of any length are hashed, and the first 16 bytes of the 32-byte SHA-256 digest
        // become an AES-128 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
        return new SecretKeySpec(hash, 0, 16, "AES");
    }

    @NonNull
    public static String md5(@NonNull String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff stops bytes above 127 from formatting as negative numbers.
                // Each byte becomes two lowercase hex digits, 32 digits in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * ISRG Root X1 (Let's Encrypt) is trusted from Android 7.1.1 (API 25) on.
     */
    public static boolean isISRGSupported() {
        return Build.VERSION.SDK_INT >= 25;
    }

    /**
     * Query-string form of the params, e.g. {a:1, b:{c:2}} gives "a=1&b[c]=2"; prefix names the
     * enclosing key (null at the top level).
     */
    @NonNull
    public static String formatForHTTP(@NonNull Map<?, ?> params, @Nullable String prefix) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            // Nested keys are bracketed onto the prefix. The brackets are URL-encoded with the
            // rest of the key, so b[c] is sent as b%5Bc%5D.
            String key = prefix == null ? String.valueOf(entry.getKey()) : prefix + "[" + entry.getKey() + "]";
            String part;
            if (entry.getValue() instanceof Map) {
                part = formatForHTTP((Map<?, ?>) entry.getValue(), key);
            } else {
                // Non-map values, including null, are turned into text with String.valueOf, so
                // null is sent as "null".
                part = urlEncode(key) + "=" + urlEncode(String.valueOf(entry.getValue()));
            }
            // An empty nested map yields an empty part, which is skipped so no stray & appears.
            if (part.isEmpty()) continue;
            if (result.length() > 0) result.append('&');
            result.append(part);
        }
        return result.toString();
    }

    private static String urlEncode(String value) {
        try {
            // URLEncoder writes a space as + rather than %20.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setUserDefaults(@NonNull String key, boolean value) {
        SharedPreferences prefs = userDefaults();
        // apply() writes to disk asynchronously, but the in-memory value is visible to getters at
        // once.
        if (prefs != null) prefs.edit().putBoolean(key, value).apply();
    }

    public static void setUserDefaults(@NonNull String key, @Nullable String value) {
        SharedPreferences prefs = userDefaults();
        if (prefs != null) prefs.edit().putString(key, value).apply();
    }

    public static boolean getUserDefaults(@NonNull String key, boolean defaultValue) {
        SharedPreferences prefs = userDefaults();
        return prefs != null ? prefs.getBoolean(key, defaultValue) : defaultValue;
    }

    @Nullable
    public static String getUserDefaults(@NonNull String key, @Nullable String defaultValue) {
        SharedPreferences prefs = userDefaults();
        return prefs != null ? prefs.getString(key, defaultValue) : defaultValue;
    }

    @Nullable
    private static SharedPreferences userDefaults() {
        Context context = MRGService.getAppContext();
        return context != null ? context.getSharedPreferences(USER_DEFAULTS, Context.MODE_PRIVATE) : null;
    }
}
