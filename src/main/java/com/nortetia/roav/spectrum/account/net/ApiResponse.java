/*
 * Holds a raw response body and its status code, so callers can decode either the whole JSON body
 * or only its "data" member into a type they choose.
 */
package com.nortetia.roav.spectrum.account.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ApiResponse {
    private Gson gson;
    private int code;
    private String body;

    public ApiResponse(Gson gson, int code, String body) {
        this.gson = gson;
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    @SuppressWarnings("ConstantConditions")
    public <T> T parseData(Class<T> type) {
        T data = null;
        JsonParser jsonParser = new JsonParser();
        try {
            JsonElement root = jsonParser.parse(body);
            if (root != null && root.getAsJsonObject() != null) {
                JsonElement dataEle = root.getAsJsonObject().get("data");
                if (dataEle != null) {
                    data = gson.fromJson(dataEle.toString(), type);
                }
            }
        } catch (Exception ignored) {
        }
        return data;
    }

    // Unlike parseData, a malformed body makes Gson throw to the caller here.
    public <T> T parseBody(Class<T> type) {
        return gson.fromJson(body, type);
    }

    @Override
    public String toString() {
        return "body: " + body;
    }
}
