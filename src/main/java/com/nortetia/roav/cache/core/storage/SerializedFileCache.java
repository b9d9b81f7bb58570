/*
 * Stores entries with Java object serialization; the Type argument is ignored, so values must be
 * Serializable and the cast on read is unchecked.
 */
package com.nortetia.roav.cache.core.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

public class SerializedFileCache extends FileCache {

  @SuppressWarnings("unchecked")
  @Override
  public <T> T read(String key, Type type) {
    T data = null;
    ObjectInputStream in = null;
    InputStream input = null;
    try {
      input = openInputStream(key);
      // Missing, directory or unreadable files give null without attempting to deserialize.
      if (input == null) {
        return null;
      }
      in = new ObjectInputStream(input);
      // Corrupt data or a class that no longer resolves is swallowed, leaving null.
      data = (T) in.readObject();
    } catch (final ClassNotFoundException e) {
    } catch (final IOException e) {
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
    }
    return data;
  }


  @Override
  public boolean write(String key, Object data, Type type) {
    boolean result = false;
    ObjectOutputStream out = null;
    try {
      // Append is false, so each write replaces the previous file contents.
      OutputStream output = openOutputStream(key, false);
      if (output == null) {
        return false;
      }
      out = new ObjectOutputStream(output);
      // A non-serializable value throws NotSerializableException, an IOException, so the write
      // reports false.
      out.writeObject(data);
      out.flush();
      result = true;
    } catch (final IOException e) {
      e.printStackTrace();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }
}
