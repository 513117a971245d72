package com.greedygame.android.utilities;

import com.greedygame.android.logger.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static string helpers.
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Upper-cases the first character, e.g. "samsung" gives "Samsung".
     */
    public static String capitalize(String value) {
        // Null and an empty value are returned as they are.
        if (isNullOrEmpty(value)) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * @return the MD5 hash of the value as lowercase hex, or null when MD5 is not available
     */
    public static String getMd5Hash(String value) {
        try {
            // Hashes the UTF-8 bytes, so the result does not depend on the device's default
            // charset. A null value throws and is not caught.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives 0 to 255, so each byte makes exactly two digits; the 16 bytes
                // give 32.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            Logger.getLogger().e("[12.1.0] MD5 hash failed", e);
            return null;
        }
    }

    /**
     * @return today's date as yyyyMMdd
     */
    public static String getSimpleDate() {
        // Locale.US keeps the digits ASCII whatever the device's locale; the device's time zone
        // decides the day.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * @return the current time in milliseconds since the epoch
     */
    public static long getEpoch() {
        return System.currentTimeMillis();
    }
}
