/*
 * Provides static DES and RSA helpers. DES calls build a key from a string and run one cipher
 * pass, optionally wrapped in Base64. RSA calls load a public key from an X.509 certificate in the
 * app assets on every call, process the input in fixed-size chunks and concatenate the per-chunk
 * results. Apart from the constant algorithm names and chunk sizes, calls share no state.
 */
package com.garbenia.booking.utils;

import com.garbenia.booking.global.GarbeniaApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * <p>DES、RSA 加密工具类</p>
 */


public class Crypt {

    static String DES = "DES";
    /**
     * PKCS#1 v1.5 padding adds 11 bytes to every RSA block, and the chunk sizes below are sized
     * around that overhead.
     */
    static String RSA = "RSA/None/PKCS1Padding";
    /**
     * Largest plaintext chunk per RSA block: 128 minus the 11 padding bytes, which matches a
     * 1024-bit (128-byte) key.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    /**
     * One full ciphertext block for a 128-byte key; the encrypt methods emit their output as a run
     * of such blocks.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    /**
     * The private constructor keeps the class a holder of static methods only.
     */
    private Crypt() {
    }

    /**
     * Returns raw DES ciphertext under the key that getKey builds from key; decryptByteDES(byte[],
     * String) with the same key string reverses it.
     */
    public static byte[] encryptByteDES(byte[] data, String key) throws Exception {
        SecretKey secretKey = getKey(key);
        return doEncrypt(data, secretKey, DES);
    }

    /**
     * Same as encryptByteDES, but the ciphertext goes through the package's Base64.encode, pairing
     * with decryptByteDES(String, String).
     */
    public static String encryptByteDES2Base64(byte[] data, String key) throws Exception {
        SecretKey secretKey = getKey(key);
        return Base64.encode(doEncrypt(data, secretKey, DES));
    }

    /**
     * Base64-decodes data first, so it accepts the output of encryptByteDES2Base64.
     */
    public static byte[] decryptByteDES(String data, String key) throws Exception {
        SecretKey secretKey = getKey(key);
        return doDecrypt(Base64.decode(data), secretKey, DES);
    }


    public static byte[] decryptByteDES(byte[] data, String key) throws Exception {
        SecretKey secretKey = getKey(key);
        return doDecrypt(data, secretKey, DES);
    }

    /**
     * Encrypts with the certificate's public key so that each doFinal gets at most 117 bytes. For
     * example, 300 bytes go in as 117, 117 and 66, giving three 128-byte blocks (384 bytes) with a
     * 1024-bit key. Empty input skips the loop and returns an empty array.
     */
    public static byte[] RSAEncryptByPublicKey(byte[] data) throws Exception {
        PublicKey publicKeyFromFile = getPublicKeyFromFile();
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, publicKeyFromFile);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] returnData;
        int offSet = 0;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            // doFinal resets the cipher after each call, so each chunk becomes its own padded RSA
            // block.
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                returnData = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                returnData = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(returnData, 0, returnData.length);
            i++;
            // The offset is recomputed from the chunk count; only the last chunk can be short, so
            // this equals adding each chunk's length.
            offSet = i * MAX_ENCRYPT_BLOCK;
        }

        byte[] returnToInt = out.toByteArray();

        out.close();
        return returnToInt;
    }

    /**
     * Same chunked encryption as RSAEncryptByPublicKey, with the concatenated blocks
     * Base64-encoded at the end.
     */
    public static String RSAEncryptByPublicKey2base64(byte[] data) throws Exception {
        PublicKey publicKeyFromFile = getPublicKeyFromFile();
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, publicKeyFromFile);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] returnData;
        int offSet = 0;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                returnData = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                returnData = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(returnData, 0, returnData.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }

        byte[] returnToInt = out.toByteArray();

        out.close();
        return Base64.encode(returnToInt);
    }


    /**
     * Decrypts in 128-byte blocks with the certificate's public key. For example, 384 input bytes
     * take three doFinal calls, and their unpadded outputs are concatenated. Empty input returns
     * an empty array.
     */
    public static byte[] RSADecryptByPublicKey(byte[] data) throws Exception {
        PublicKey publicKeyFromFile = getPublicKeyFromFile();
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, publicKeyFromFile);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] returnData;
        int offSet = 0;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                returnData = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
            } else {
                returnData = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(returnData, 0, returnData.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }

        byte[] returnToInt = out.toByteArray();

        out.close();
        return returnToInt;
    }

    /**
     * Base64-decodes data, then runs the same 128-byte block loop as the byte[] overload.
     */
    public static byte[] RSADecryptByPublicKey(String data) throws Exception {
        PublicKey publicKeyFromFile = getPublicKeyFromFile();
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, publicKeyFromFile);
        byte[] dataToByte = Base64.decode(data);
        int inputLen = dataToByte.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] returnData;
        int offSet = 0;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                returnData = cipher.doFinal(dataToByte, offSet, MAX_DECRYPT_BLOCK);
            } else {
                returnData = cipher.doFinal(dataToByte, offSet, inputLen - offSet);
            }
            out.write(returnData, 0, returnData.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }

        byte[] returnToInt = out.toByteArray();

        out.close();
        return returnToInt;
    }

    /**
     * Reads the DER certificate public_key.der from the application's assets on every call and
     * returns its public key. If opening or parsing throws, the stack trace is printed and null is
     * returned, and that null is what the RSA methods then pass to Cipher.init.
     */
    private static PublicKey getPublicKeyFromFile() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream cert = GarbeniaApplication.application.getAssets().open("public_key.der");
            Certificate c = cf.generateCertificate(cert);
            cert.close();
            PublicKey publicKey = c.getPublicKey();
            return publicKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the string's bytes in the platform default charset. DESKeySpec takes only the first 8
     * bytes and throws InvalidKeyException when fewer than 8 are given.
     */
    private static SecretKey getKey(String strKey) throws Exception {
        DESKeySpec ks = new DESKeySpec(strKey.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey key = keyFactory.generateSecret(ks);
        return key;
    }

    /**
     * Single-shot cipher pass with a new Cipher per call, so calls share no cipher state; label
     * names the transformation.
     */
    private static byte[] doEncrypt(final byte[] data, Key key, final String label)
            throws Exception {
        Cipher cipher = Cipher.getInstance(label);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * Counterpart of doEncrypt, running the same single pass in decrypt mode.
     */
    private static byte[] doDecrypt(final byte[] data, Key key, final String label)
            throws Exception {
        Cipher cipher = Cipher.getInstance(label);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
