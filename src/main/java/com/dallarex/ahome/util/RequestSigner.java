/*
 * Request crypto helpers: AES/CBC/PKCS5 encryption and decryption with Base64 text, a key-sorted
 * query string builder, and a lowercase MD5 hex digest. buildSignedParams combines the last two to
 * add rtime, platform and sign to a parameter map. Encryption and decryption share one fixed IV,
 * so text encrypted by one decrypts with the other under the same key.
 */
package com.dallarex.ahome.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述: 网络请求签名
 */
public class RequestSigner {

    private static byte[] IV = new byte[]{0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0};


    /**
     * 加密
     *
     * @param content 原始信息
     * @param key     加密秘钥
     * @return 加密信息（Base64）
     * @throws UnsupportedEncodingException       不支持的编码
     * @throws InvalidAlgorithmParameterException 不合法的加密方式
     * @throws InvalidKeyException                不合法的秘钥
     * @throws NoSuchAlgorithmException           无此加密方式
     * @throws IllegalBlockSizeException          加密块长度
     * @throws BadPaddingException                加密内容补位规则
     * @throws NoSuchPaddingException             无此拼装加密内容
     */
    public static String encryptAes(String content, String key)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] clear = content.getBytes("UTF-8");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);
        // The key's UTF-8 bytes must be 16, 24 or 32 long for AES, otherwise init throws
        // InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        byte[] encrypted = cipher.doFinal(clear);
        // Base64 编码
        return Base64.encodeToString(encrypted, Base64.DEFAULT).trim();

    }

    /**
     * 解密
     *
     * @param cipherText 加密信息
     * @param key        秘钥
     * @return 解密信息
     * @throws UnsupportedEncodingException       不支持的编码
     * @throws InvalidAlgorithmParameterException 不合法的加密方式
     * @throws InvalidKeyException                不合法的秘钥
     * @throws NoSuchAlgorithmException           无此加密方式
     * @throws IllegalBlockSizeException          加密块长度
     * @throws BadPaddingException                加密内容补位规则
     * @throws NoSuchPaddingException             无此拼装加密内容
     */
    public static String decryptAes(String cipherText, String key)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] cipher = Base64.decode(cipherText, Base64.DEFAULT);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipherDe = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipherDe.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
        byte[] decrypted = cipherDe.doFinal(cipher);
        // trim also strips leading and trailing whitespace of the plaintext itself, so such text
        // does not round-trip exactly.
        return new String(decrypted, "UTF-8").trim();
    }


    /**
     * 数据排序编码
     */
    public static String buildQuery(Map<String, String> params, boolean needUrlEncode, boolean needLowCase) {
        try {
            List<Map.Entry<String, String>> mapList = new ArrayList<Map.Entry<String, String>>(params.entrySet());
            // Keys sort by String.compareTo, which is case-sensitive, so uppercase keys come
            // before lowercase ones; {b=2, a=1} gives a=1&b=2.
            Collections.sort(mapList, new Comparator<Object>() {
                @SuppressWarnings("unchecked")
                public int compare(Object firstEntry, Object secondEntry) {
                    return compareEntries((Map.Entry<String, String>) firstEntry, (Map.Entry<String, String>) secondEntry);
                }

                public int compareEntries(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
                    return entry1.getKey().compareTo(entry2.getKey());
                }
            });
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : mapList) {
                // Empty keys are skipped. A null key would already fail in the sort, and the
                // method would return null.
                if (TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                String key = entry.getKey();
                String value = entry.getValue();
                if (needUrlEncode) {
                    // URLEncoder uses form encoding, so a space becomes +. A null value throws
                    // here and the method returns null; without encoding, a null value is written
                    // as the text null.
                    value = URLEncoder.encode(value, "utf-8");
                }
                if (needLowCase) {
                    // Lowercasing happens after sorting, so the order still follows the original
                    // keys.
                    builder.append(key.toLowerCase()).append("=").append(value);
                } else {
                    builder.append(key).append("=").append(value);
                }
                builder.append("&");
            }
            String buildQuery = builder.toString();
            if (!buildQuery.isEmpty()) {
                // Drops the trailing &; an empty map yields no pairs.
                buildQuery = buildQuery.substring(0, buildQuery.length() - 1);
            }
            return buildQuery;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5 摘要
     */
    public static String md5(String str) {
        String reStr = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md.update(str.getBytes());
            byte[] b = md.digest();
            StringBuilder buf = new StringBuilder("");
            int i;
            for (int offset : b) {
                i = offset;
                // Adding 256 maps a negative byte to 0..255, and values below 16 get a leading 0,
                // which gives 32 lowercase hex digits.
                if (offset < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            reStr = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // Do nothing
        }
        return reStr;

    }

    /**
     * 请求数据签名：请求参数 + 公共参数 rtime、platform，再附加 sign
     */
    public static HashMap<String, String> buildSignedParams(String... content) {
        // Seconds since the epoch, cast to int.
        String mTime = String.valueOf((int) (System.currentTimeMillis() / 1000));
        HashMap<String, String> params = new HashMap<>();
        // Arguments are read as key, value pairs. An odd trailing argument is ignored, a repeated
        // key keeps its last value, and caller entries named rtime or platform are overwritten
        // next.
        for (int i = 0; i < content.length / 2; i++) {
            params.put(content[i * 2], content[i * 2 + 1]);
        }
        params.put("rtime", mTime);
        params.put("platform", "1");
        // The query is built without URL encoding and with original-case keys. sign is added only
        // after hashing, so it is not part of its own input. For uid=7 and token=t, the hashed
        // text is platform=1&rtime=…&token=t&uid=7 followed by the key suffix.
        String paramUrl = buildQuery(params, false, false);
        String sign = paramUrl + "&key=YOUR_SIGN_KEY";
        String md5Sign = md5(sign);
        params.put("sign", md5Sign);
        return params;
    }
}
