/*
 * Hashes text to hex MD5 and encrypts a token with an RSA public key, returning Base64 text.
 * genToken copies the token into a 128-byte block and hands it to encryptData, which rebuilds the
 * key from the embedded string through getPublicKey on every call and runs RSA with no padding.
 * loadPublicKey builds a key from a PEM asset instead; nothing in encryptData or genToken calls
 * it. Failures are caught and come back as null, or as the unhashed input for MD5String.
 */
package com.bravario.aircarowner.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtil {
    /**
     * Decoded by getPublicKey with Base64.DEFAULT into X.509 key bytes for an RSA KeyFactory.
     */
    private static final String publicKeyStr = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC3rNuj2/31BF2NGed020rxmZJA\rsKZgmuaAmDYD+SHdKCNWYmQag/eqlen4Xx+DhevZfN4cYrnUEk8/ANuriYkukuF9\rywOVcSJSr2QKovoNnK9X7Y9gZmaGAH3s+fLVp8xF5sHOsAfcTJcaoE94kW18ggUt\rlGUFLsxsY2LjGSSqdwIDAQAB";

    //MD5摘要
    public static String MD5String(String content) {
        // Starts as the input so that, if hashing fails, the caller gets the plain text back
        // unchanged.
        String encryptedData = content;
        byte[] digestOfPasswordData = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digestOfPasswordData = md.digest(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return encryptedData;
        }
        StringBuilder hexString = new StringBuilder(digestOfPasswordData.length * 2);
        for (byte aDigestOfPasswordData : digestOfPasswordData) {
            // A byte below 0x10 gets a leading "0" so every byte takes two hex digits, e.g. 0x0A
            // becomes "0a" and 0xFF "ff"; a 16-byte digest therefore always gives 32 lowercase hex
            // characters.
            if ((aDigestOfPasswordData & 0xFF) < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(aDigestOfPasswordData & 0xFF));
        }
        encryptedData = hexString.toString();
        return encryptedData;
    }

    //加密token
    public static String genToken(String token) {
        // A null token gives null without touching the key.
        String tokenEncrypted = null;
        if (token != null) {
            // The token's bytes, in the default charset, go at the start of a 128-byte block and
            // the rest stays zero; a token longer than 128 bytes makes arraycopy throw
            // IndexOutOfBoundsException out of this method.
            byte[] bytesToEncrypt = new byte[128];
            System.arraycopy(token.getBytes(), 0, bytesToEncrypt, 0, token.getBytes().length);
            byte[] bytesEncrypted = encryptData(bytesToEncrypt);
            if (bytesEncrypted != null) {
                // DEFAULT flags wrap the Base64 output into lines and end it with a newline.
                tokenEncrypted = Base64.encodeToString(bytesEncrypted, Base64.DEFAULT);
            }
        }
        return tokenEncrypted;
    }

    /**
     * 加载密钥
     */
    public static PublicKey loadPublicKey(Context context) {
        // Expects a PEM layout: one header line, Base64 body lines, then a line starting with '-'.
        // The body lines are rejoined with "\r" before decoding. Any error gives null, including a
        // file without a closing '-' line, where readLine returns null and the charAt call throws
        // inside the try.
        PublicKey publicKey = null;
        AssetManager assets = context.getAssets();
        // The reader, and the asset stream under it, are closed however the reading ends.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(assets.open("pubkey" + ".pem")))) {
            // 跳过首行
            br.readLine();
            String readLine = null;
            StringBuffer sb = new StringBuffer();
            while ((readLine = br.readLine()).charAt(0) != '-') {
                sb.append(readLine + "\r");
            }
            byte[] keyBytes = Base64.decode(sb.toString(), Base64.DEFAULT);
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(pubKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * 公钥加密
     */
    public static byte[] encryptData(byte[] bytes) {
        // 对数据加密
        PublicKey publicKey = getPublicKey();
        // A key that fails to build comes back as null from getPublicKey, and then this method
        // returns null without encrypting.
        if (publicKey != null) {
            Cipher cipher = null;
            try {
                // With no padding the block is encrypted exactly as given, so its length has to
                // fit the key's modulus; genToken supplies a fixed 128-byte block.
                cipher = Cipher.getInstance("RSA/NONE/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                return cipher.doFinal(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //公钥
    private static PublicKey getPublicKey() {
        // Any decode or key-spec error is caught and swallowed, and null is returned.
        PublicKey publicKey = null;
        byte[] keyBytes = null;
        try {
            keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(pubKeySpec);
        } catch (Exception e) {

        }
        return publicKey;
    }
}
