/*
 * AES-CBC helpers that turn a UTF-8 string into Base64 ciphertext and back, using the UTF-8 bytes
 * of the key and IV strings directly. decrypt only recovers text produced with the same key and
 * IV, and any failure in either method is printed and reported as null.
 */
package com.sylalin.sspos.core.service.https;

import com.sylalin.sspos.core.util.Base64Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private static final String charset = "UTF-8";// 字符集

    /*** AES加密, 结果为Base64字符串, 出错返回null */
    public static String encrypt(String sSrc, String sKey, String iv) {
        try {
            byte[] raw = sSrc.getBytes(charset);
            // The key's UTF-8 byte length must be 16, 24 or 32 and the IV's must be 16; otherwise
            // init throws and the method returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(charset), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(charset));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");//"算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            // Padding rounds up to the next 16-byte block: 5 input bytes give 16 bytes of
            // ciphertext, and 16 input bytes give 32.
            byte[] encrypted = cipher.doFinal(raw);
            return Base64Utils.encode(encrypted);//此处使用BASE64做转码
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /***** AES解密Base64字符串, 出错返回null */
    public static String decrypt(String sSrc, String sKey, String iv) {
        try {
            byte[] encrypted1 = Base64Utils.decode(sSrc);//先做base64解码
            byte[] raw = sKey.getBytes(charset);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(charset));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] original = cipher.doFinal(encrypted1);
            return new String(original, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
