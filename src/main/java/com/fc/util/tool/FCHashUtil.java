/*
 * Computes a hex digest of a file's contents with one of five MessageDigest algorithms, and
 * Base64-encodes strings. Each public getter passes an index into ALGORITHMS to getEncryptStr,
 * which catches every failure and returns an empty string. encryptStrFromFile streams the file in
 * 1024-byte chunks into the digest, and bytesToHexStr renders the result as lowercase hex.
 */
package com.fc.util.tool;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * MD5:128位长度
 * SHA-1:固定长度160位
 * SHA-256:256/8=32
 * SHA-512:512/8=64
 * SHA-384:384/8=48
 */
public final class FCHashUtil {

    private static final char[] HEXCHAR = new char[] { '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * The public getters depend on this order, passing indexes 0 to 4.
     */
    private static final String[] ALGORITHMS = new String[]{"MD5","SHA1","SHA-256","SHA-384","SHA-512"};

    private FCHashUtil(){}

    public static String getMD5StrFromFile(String path) {
        return getEncryptStr(path, 0);
    }

    public static String getSHA1StrFromFile(String path) {
        return getEncryptStr(path, 1);
    }

    public static String getSHA256StrFromFile(String path) {
        return getEncryptStr(path, 2);
    }

    public static String getSHA384StrFromFile(String path) {
        return getEncryptStr(path, 3);
    }

    public static String getSHA512StrFromFile(String path) {
        return getEncryptStr(path, 4);
    }

    private static String getEncryptStr(String path, int flag){
        String result = "";
        // An out-of-range index returns the empty string.
        if(flag < 0 || flag >= ALGORITHMS.length){
            return result;
        }
        final String algorithm = ALGORITHMS[flag];
        try {
            result = encryptStrFromFile(path,algorithm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String encryptStrFromFile(String path, String algorithm)throws Exception{
        InputStream fis = new FileInputStream(path);
        try {
            byte[] buffer = new byte[1024];
            int numRead = 0;
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // read returns -1 at end of stream, which ends the loop.
            while((numRead=fis.read(buffer))>0){
                md.update(buffer,0,numRead);
            }
            // Two hex characters per byte, e.g. the 16-byte MD5 digest becomes 32 characters.
            return bytesToHexStr(md.digest());
        } finally {
            fis.close();
        }
    }

    private static String bytesToHexStr(byte[] bytes){
        StringBuilder sBuilder = new StringBuilder(bytes.length * 2);
        for (int i =0;i<bytes.length;i++){
            // High nibble first, then low: byte 0xA5 gives 'a' then '5'; the masks keep negative
            // bytes from sign-extending into a bad index.
            sBuilder.append(HEXCHAR[(bytes[i] & 0xf0)>>>4]);
            sBuilder.append(HEXCHAR[bytes[i] & 0xf]);
        }
        return sBuilder.toString();
    }

    /*
     * 此处使用BASE64做转码,可以自定义
     */
    public static String parseStr2Base64(String str){
        // Null input, or any exception during encoding, returns null.
        String encode = null;
        try {
            if (str!= null) {
                byte[] binaryData = null;
                try {
                    binaryData = str.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the platform default charset.
                    binaryData = str.getBytes();
                }
                // Base64.DEFAULT inserts line breaks, so the result ends with a newline.
                encode = Base64.encodeToString(binaryData,
                        Base64.DEFAULT);

            }
        } catch (Exception e) {
            FCLog.e("parseStr2Base64", e);
        }
        return encode ;
    }

}
