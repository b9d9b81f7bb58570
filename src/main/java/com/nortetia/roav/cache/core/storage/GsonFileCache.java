/*
 * Stores entries as JSON text via Gson, using the given Type so generic collections round-trip;
 * HTML escaping is off so characters like < and = stay literal.
 */
package com.nortetia.roav.cache.core.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonFileCache extends FileCache {

  private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();


  @Override
  public boolean write(String key, Object data, Type type) {
    try {
      String text = gson.toJson(data, type);
      return writeText(key, text);
    } catch (JsonSyntaxException e) {
    }
    return false;
  }


  @SuppressWarnings("unchecked")
  @Override
  public <T> T read(String key, Type type) {
    T data = null;
    String text = readText(key);
    if (text != null) {
      try {
        // Malformed JSON and missing files both yield null.
        data = gson.fromJson(text, type);
      } catch (JsonSyntaxException e) {
      }
    }
    return data;
  }
}
