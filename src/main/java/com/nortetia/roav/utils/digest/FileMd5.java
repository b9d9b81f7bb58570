/*
 * Hashes a file with MD5 by streaming it through a MessageDigest in 8 KiB chunks, then writes the
 * 16-byte digest out as hex text, two digits per byte.
 */
package com.nortetia.roav.utils.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileMd5 {

    /**
     * MD5 of the file's bytes as 32 lowercase hex digits.
     */
    public static String md5Hex(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapping the lookup failure means IOException is the only checked exception callers
            // have to handle.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Only the len bytes actually read are fed in, so a short final read never hashes
            // leftover buffer bytes.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with 0xff stops negative bytes from sign-extending, so 0xAB prints as "ab"
            // and not "ffffffab"; %02x pads 0x05 to "05".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
