/*
 * Stores each cache entry as a file whose path is the cache key, while subclasses supply the
 * encoding through the stream and text helpers here. Removal works on a single file or a whole
 * directory tree, and a CacheFileFilter decides per entry what gets deleted. The path helpers
 * return null for an empty path instead of throwing.
 */
package com.nortetia.roav.cache.core.storage;

import android.text.TextUtils;
import android.util.Log;

import com.nortetia.roav.cache.core.CacheReader;
import com.nortetia.roav.cache.core.CacheRemover;
import com.nortetia.roav.cache.core.CacheWriter;
import com.nortetia.roav.cache.filter.CacheFileFilter;
import com.nortetia.roav.utils.file.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/***
 * 文件缓存
 */
public abstract class FileCache implements CacheRemover, CacheReader, CacheWriter {

  /**
   * Creates missing parent directories first; returns null for an empty path or when the file
   * cannot be opened, and the caller must close the stream.
   */
  public static OutputStream openOutputStream(String filePath, boolean append) {
    File file = ensureParentDirectory(filePath);

    OutputStream outputStream = null;
    if (file != null) {
      try {
        outputStream = new FileOutputStream(file, append);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }
    return outputStream;
  }


  /***
   * 删除单文件
   */
  private void deleteFile(File file, CacheFileFilter filter) {
    // A rejected file is left in place and no log line is written.
    if (filter.accept(file)) {
      Log.println(Log.ASSERT, "DEL", String.format("del FILE : %s", file.getAbsoluteFile()));
      file.delete();
    }
  }


  /*** 文件输入流 */
  public static InputStream openInputStream(String filePath) {
    File f = toFile(filePath);
    FileInputStream in = null;

    // Missing, directory or unreadable paths give null rather than an exception.
    if (f != null && f.exists() && !f.isDirectory() && f.canRead()) {
      try {
        in = new FileInputStream(f);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }
    return in;
  }


  /** 递归删除文件 */
  private void deleteRecursively(File parent, CacheFileFilter filter) {
    // Children are handled before the parent, since File.delete only removes empty directories; a
    // directory is descended into only if the filter accepts it.
    for (File file : parent.listFiles()) {
      if (filter.accept(file)) {
        if (file.isDirectory()) {
          deleteRecursively(file, filter);
        }

        if (file.isFile()) {
          // Each file is renamed with a timestamp suffix before deletion, e.g. /c/a.json becomes
          // /c/a.json followed by the current milliseconds.
          file = renameForDeletion(file.getAbsolutePath());
          file.delete();
        }
      }
    }
    if (filter.accept(parent)) {
      parent = renameForDeletion(parent.getAbsolutePath());
      parent.delete();
    }
  }


  /*** 文件地址 字符串转文件对象 */
  public static File toFile(String filePath) {
    return TextUtils.isEmpty(filePath) ? null : new File(filePath);
  }


  public static File ensureParentDirectory(String filePath) {
    File file = toFile(filePath);
    if (file == null) {
      return null;
    }
    File parentFile = file.getParentFile();
    if (!parentFile.exists()) {
      parentFile.mkdirs();
    }
    return file;
  }


  /*** 重命名文件或文件夹 */
  private File renameForDeletion(String path) {
    // A trailing separator is stripped so the suffix is appended to the name, not after the slash.
    if (path.endsWith(File.separator)) {
      path = path.substring(0, path.lastIndexOf(File.separator));
    }

    File to = new File(path + System.currentTimeMillis());
    new File(path).renameTo(to);

    return to;
  }


  /***
   * 读取文本内容
   * @param filePath 文本路径
   * @return 文本内容
   */
  public String readText(String filePath) {
    String text = null;
    if (toFile(filePath) != null) {
      try {
        text = FileUtils.readString(filePath);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return text;
  }


  @Override
  public boolean remove(String filePath, CacheFileFilter filter) {
    File file = toFile(filePath);
    boolean removeResult = false;
    // True means the path was an existing file or directory, even if the filter rejected
    // everything; empty or missing paths give false.
    if (file != null) {
      if (file.isFile()) {
        deleteFile(file, filter);
        removeResult = true;
      } else if (file.isDirectory()) {
        deleteRecursively(file, filter);
        removeResult = true;
      }
    }
    return removeResult;
  }


  /*** 写文本内容 */
  public boolean writeText(String filePath, String text) {
    if (ensureParentDirectory(filePath) == null) {
      return false;
    }

    return FileUtils.writeString(filePath, text);
  }
}
