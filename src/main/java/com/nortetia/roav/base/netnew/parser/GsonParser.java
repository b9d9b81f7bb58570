/*
 * Parses JSON into the given class with a new Gson per call; null data, a null class or malformed
 * JSON yields null.
 */
package com.nortetia.roav.base.netnew.parser;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonParser implements Parser {

    @Override
    public <T> T parse(String data, Class<T> tClass) {
        T result = null;

        if (data != null && tClass != null) {
            Gson gson = new Gson();
            try {
                result = gson.fromJson(data, tClass);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
