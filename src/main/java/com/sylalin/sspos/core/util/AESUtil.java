/*
 * Wraps AES in CBC mode with PKCS5 padding. encrypt turns UTF-8 text into Base64 ciphertext, and
 * decrypt reverses it, taking the Base64 text as UTF-8 bytes. Both build the key and IV directly
 * from the UTF-8 bytes of the given strings, so both sides must pass the same password and iv.
 */
package com.sylalin.sspos.core.util;

import com.sylalin.sspos.core.database.DbLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";// 默认的加密算法
    private static final String KEY_ALGORITHM = "AES";

    /**
     * 加密
     *
     * @param content  需要加密的内容
     * @param password 加密密码
     * @param iv       偏移量
     * @return Base64 编码的密文，失败时返回空串
     */
    public static String encrypt(String content, String password, String iv) {
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);// 创建密码器
            // AES accepts only 16, 24 or 32 key bytes, and CBC needs a 16-byte IV. Other lengths
            // make init throw, which ends in the empty-string return.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes("utf-8"), KEY_ALGORITHM), new IvParameterSpec(iv.getBytes("utf-8")));
            byte[] result = cipher.doFinal(content.getBytes("utf-8"));
            return Base64Utils.encode(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 解密
     *
     * @param content  待解密内容
     * @param password 解密密钥
     * @param iv       偏移量
     * @return 明文，失败时返回 null
     */
    public static String decrypt(byte[] content, String password, String iv) {
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes("utf-8"), KEY_ALGORITHM), new IvParameterSpec(iv.getBytes("utf-8")));
            // The input holds Base64 text, so it is read as UTF-8 and Base64-decoded before
            // deciphering.
            byte[] result = cipher.doFinal(Base64Utils.decode(new String(content, "utf-8")));
            return new String(result, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("在线验证", "", "解密失败: " + e.getMessage());
        }
        return null;
    }

}
