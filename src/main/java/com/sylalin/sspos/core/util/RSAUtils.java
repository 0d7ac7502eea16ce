/*
 * Public-key side of RSA. It encrypts data of any length by splitting it into PKCS#1-padded blocks
 * and Base64-encoding the joined result, and it verifies SHA1withRSA signatures. Keys arrive as
 * Base64 X.509 strings decoded with Base64Utils; signatures are decoded with Commons Codec.
 */
package com.sylalin.sspos.core.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

/**
 * RSA公钥加密与签名验证
 *         
 */
public class RSAUtils {

	public static final String KEY_ALGORITHM = "RSA";
	public static final String ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";
	public static final String _charset = "UTF-8";
	private static final int _rsa_keysize = 1024;

    // RSA最大加密明文大小
    private static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * <P>
     * 公钥加密
     * </p>
     * 
     * @param data
     *            源数据
     * @param publicKey
     *            公钥(BASE64编码)
     * @return
     * @throws Exception
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
         byte[] publicKeyBytes = Base64Utils.decode(publicKey);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory kf = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey pk = kf.generatePublic(spec);
        kf.getAlgorithm();  
        Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, pk);
         int inputLen = data.length;
        int offSet = 0;          
        byte[] cache;          
        int i = 0;          
        ByteArrayOutputStream out = new ByteArrayOutputStream();           
        // Each slice is encrypted separately and the outputs are joined. For example, 300 bytes
        // become slices of 117, 117 and 66, giving three 128-byte blocks, 384 bytes in all for a
        // 1024-bit key. Empty input skips the loop and yields an empty array.
        while (inputLen - offSet > 0) {          
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {          
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);          
            } else {          
                cache = cipher.doFinal(data, offSet, inputLen - offSet);          
            }          
            out.write(cache, 0, cache.length);          
            i++;          
            offSet = i * MAX_ENCRYPT_BLOCK;          
        }           
        byte[] encryptedData = out.toByteArray();          
        out.close();   
        return encryptedData; 
    }

    public static String encryptedDataOnJava(String data,
                                             String PUBLICKEY) {
        try {
            // Failures are rethrown unchecked as IllegalStateException, so callers need no throws
            // clause.
            data = Base64Utils.encode(encryptByPublicKey(data.getBytes(_charset), PUBLICKEY));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return data;
    }

      /**
       * 通过公钥检查签名是否合法
       *
       * @param content
       *            字符串
       * @param publicKeyStr
       * @param signStr
       *            签名后的结果
       * @return true正确，false错误
       * @throws Exception
       */
      public static boolean verify(String content, String publicKeyStr, String signStr) throws Exception {
          byte[] keyBytes = Base64Utils.decode(publicKeyStr);
          X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
          KeyFactory keyFactory = KeyFactory.getInstance("RSA");
          PublicKey publicKey = keyFactory.generatePublic(spec);
          java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
          signature.initVerify(publicKey);
          // Both strings are turned into bytes in the platform default charset; the signature must
          // be Base64 text.
          signature.update(content.getBytes());
          return signature.verify(Base64.decodeBase64(signStr.getBytes()));
      }
}
