/*
 * Small file helpers: one reads a whole file into a UTF-8 string, one replaces a file's content
 * with a string's UTF-8 bytes, and one passes a delete straight through. Reading throws
 * IOException to the caller, while writing reports failure as false.
 */
package com.nortetia.roav.utils.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    public static boolean deleteFile(File file) {
        // Returns false rather than throwing when the file is absent or cannot be deleted.
        return file.delete();
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String readString(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding waits until every byte is collected, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the file's content with the text as UTF-8. Returns false when writing fails.
     */
    public static boolean writeString(String path, String text) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced and not
            // appended to; a missing parent directory makes it throw, and the method then returns
            // false.
            out = new FileOutputStream(path);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    // A failure while closing is only logged and does not change the result
                    // already decided above.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
