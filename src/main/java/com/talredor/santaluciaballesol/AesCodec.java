/*
 * Encrypts and decrypts text with AES, carrying ciphertext as Base64 text. getEncodedKey builds
 * the key by joining fixed text with the fragments from getPartB and getPartD; both one-argument
 * overloads decode that text into the key. One static Cipher, made with the provider's default
 * "AES" mode and padding, is shared by both directions and set up again before each use. Any
 * failure returns an empty string rather than throwing.
 */
package com.talredor.santaluciaballesol;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helper methods. The key is assembled at runtime from the fragments
 * below.
 */
public class AesCodec {

    /**
     * Created by whichever of encrypt or decrypt runs first and reused afterwards; each call calls
     * init with its own mode and key, so one call's setup never carries over to the next.
     */
    private static Cipher cipher;

    private static final String PREFIX = "PP";

    private static String item1 = "G";
    private static String item2 = "g";
    private static String item3 = "Y";
    private static String item4 = "SqUt";
    private static String item5 = "QK";

    /**
     * Counts how many multiples of three exist between 1 and {@code base * 4}
     * and adds two. The value is used to derive portions of the key.
     */
    public static int getCounterThirds(int base) {
        // When base is zero or negative, times is at most 0 and the loop never runs, so the result
        // is 2; the result is never below 2.
        int times = base * 4;
        int count = 0;
        for (int i = 1; i <= times; i++) {
            if (i % 3 == 0) {
                count++;
            }
        }
        count += 2;

        return count;
    }

    /**
     * Builds a key fragment starting with {@code UD} followed by a counter
     * and a static fragment.
     */
    public static String getPartB() {
        int counter = getCounterThirds(3);
        String tail = item4;

        // The counter is inserted as decimal text between the two fixed pieces.
        return "UD" + counter + tail;
    }

    public static String decrypt(String encrypted) {
        // The decoded bytes become the AES key directly, so they must have a valid AES key length;
        // otherwise init throws and the overload returns "".
        byte[] decoded = Base64.decode(getEncodedKey(), Base64.DEFAULT);
        SecretKeySpec key = new SecretKeySpec(decoded, "AES");

        return decrypt(encrypted, key);
    }

    public static String decrypt(String encrypted, SecretKey key) {
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES");
            }

            byte[] encryptedData = Base64.decode(encrypted, Base64.DEFAULT);

            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(encryptedData);

            // Uses the platform default charset, the same one encrypt uses through getBytes().
            return new String(decrypted);
        } catch (Exception e) {
            // Bad Base64, a wrong key or bad padding all end here, so an empty result can mean
            // either failure or an empty plaintext.
            return "";
        }
    }

    public static String getPartD(boolean advance) {
        int counter;
        String suffix;
        // getEncodedKey always passes true, so only this branch feeds the key.
        if (advance) {
            counter = getCounterThirds(1);
            counter = counter / 3;
            suffix = "SCSS";
        } else {
            counter = getCounterThirds(4);
            suffix = "CSCC";
        }

        String r = counter + suffix;
        // getCounterThirds never returns less than 2, so this test always holds and item5 and "du"
        // are always included.
        r = "fVIj" + (getCounterThirds(5) > 0 ? r + item5 + "du" : r)
                + getCounterThirds(2) + "uPOtxQ";

        return r;
    }

    /**
     * Base64 form of the AES key.
     */
    public static String getEncodedKey() {
        // The joined text must be valid Base64, because both one-argument overloads decode it as
        // the key.
        return PREFIX + "U" + getPartB() + "/" + getPartD(true) + "G";
    }

    public static String encrypt(String rawPayload) {
        return encrypt(rawPayload, new SecretKeySpec(Base64.decode(getEncodedKey(), Base64.DEFAULT), "AES"));
    }

    public static String getPartC() {
        String partR = getPartR();
        String partDN = getPartDn();

        String r = "R";
        // Takes one character from each part in turn; only partR's length bounds the loop, so
        // partDN must be at least as long or charAt throws.
        for (int i = 0; i < partR.length(); i++) {
            r += partR.charAt(i);
            r += partDN.charAt(i);
        }

        return r + "@";
    }

    public static String encrypt(String rawPayload, SecretKey key) {
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES");
            }

            byte[] payload = rawPayload.getBytes();

            cipher.init(Cipher.ENCRYPT_MODE, key);

            // With Base64.DEFAULT the output is broken into lines, which decode with DEFAULT
            // accepts.
            return Base64.encodeToString(cipher.doFinal(payload), Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPartA() {
        String partC = getPartC();
        String partA = getPartB2();

        String r = "H";
        // Only partA's length bounds the loop, so partC must be at least as long.
        for (int i = 0; i < partA.length(); i++) {
            r += partC.charAt(i);
            r += partA.charAt(i);
        }

        return r + "3";
    }

    public static String getPartB2() {
        String partN = getPartN();
        String partX = getPartX();

        String r = "y";
        // Takes characters from partN and partX in turn; partX must be at least as long as partN.
        for (int i = 0; i < partN.length(); i++) {
            r += partN.charAt(i);
            r += partX.charAt(i);
        }

        return r + "2";
    }

    public static String getPartN() {
        return item2 + "t" + item2;
    }

    public static String getPartX() {
        return item3 + "fv";
    }

    public static String getPartR() {
        return "r" + item1 + "j";
    }

    public static String getPartDn() {
        return item1 + "dn";
    }
}
