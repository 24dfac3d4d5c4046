/*
 * Decrypts Base64 ciphertext with an RSA private key read from the standard configuration. It
 * splits the decoded bytes into fixed-size blocks, decrypts each block and joins the plaintext as
 * UTF-8. A missing key, or any key, Base64 or cipher failure, is raised as a business exception
 * carrying the underlying message.
 */
package kd.fi.er.business.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

import org.apache.commons.lang3.StringUtils;

/**
 * RSA 解密：商旅服务商用我方公钥加密传来的数据，用标准配置 travelnoone.rsa.privatekey 中的私钥
 * （Base64 编码的 PKCS#8）解密
 */
public class RSAUtils {

    private static final String PRIVATE_KEY_CONFIG = "travelnoone.rsa.privatekey";

    /**
     * RSA 2048 位密钥每段密文的长度
     */
    private static final int MAX_DECRYPT_BLOCK = 256;

    private RSAUtils() {
    }

    /**
     * 解密 Base64 编码的密文，密文为空时返回原值
     */
    public static String decrypt(String encrypted) {
        // Null, empty and whitespace-only input is returned unchanged, before the key is read, so
        // blank data never needs a configured key.
        if (StringUtils.isBlank(encrypted)) {
            return encrypted;
        }
        String privateKey = ErStdConfig.get(PRIVATE_KEY_CONFIG);
        if (StringUtils.isBlank(privateKey)) {
            throw new KDBizException(ResManager.loadKDString("没有设置解密商旅数据的私钥（标准配置 travelnoone.rsa.privatekey）。",
                    "RSAUtils_0", "fi-er-business"));
        }
        try {
            // The configured key text is trimmed before Base64 decoding, so surrounding whitespace
            // or a trailing newline in the configuration does not break key parsing.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey.trim())));
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = Base64.getDecoder().decode(encrypted.trim());
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // Each block is decrypted on its own. For example, 600 bytes of ciphertext give calls
            // with 256, 256 and 88 bytes, and Math.min shortens the last block.
            for (int offset = 0; offset < data.length; offset += MAX_DECRYPT_BLOCK) {
                out.write(cipher.doFinal(data, offset, Math.min(MAX_DECRYPT_BLOCK, data.length - offset)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | java.io.IOException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("商旅数据解密失败：%s", "RSAUtils_1",
                    "fi-er-business"), e.getMessage()));
        }
    }
}
