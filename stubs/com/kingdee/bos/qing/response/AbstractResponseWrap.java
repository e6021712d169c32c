/*
 * Stand-in for Qing's response wraps: the JSON answer of a call, either a ResponseSuccessWrap with its data or a
 * ResponseErrorWrap with an error code and message. Their JSON says which by its field success.
 */
package com.kingdee.bos.qing.response;

import com.google.gson.JsonObject;
import com.kingdee.bos.qing.util.JsonUtil;

import java.nio.charset.StandardCharsets;

public abstract class AbstractResponseWrap
{
    private boolean success;

    protected AbstractResponseWrap(boolean success) {
        this.success = success;
    }

    /** Reads the JSON of either wrap back into its class. */
    public static AbstractResponseWrap decodeFromString(String json) {
        boolean success = JsonUtil.decodeFromString(json, JsonObject.class).get("success").getAsBoolean();
        Class<? extends AbstractResponseWrap> type = success ? ResponseSuccessWrap.class : ResponseErrorWrap.class;
        return JsonUtil.decodeFromString(json, type);
    }

    /** Reads the UTF-8 JSON of either wrap back into its class. */
    public static AbstractResponseWrap decodeFromBytes(byte[] bytes) {
        return decodeFromString(new String(bytes, StandardCharsets.UTF_8));
    }
}
