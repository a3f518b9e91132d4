package com.veldarel.qnex.mpv.dto;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * The cloud service's envelope, both ways: jsonHead (the access token) and jsonBody. Both are
 * kept as JSON, so getJsonBody().toString() is the body's JSON text.
 */
public class IQCloudInfoDto implements Serializable {

    private JsonElement jsonHead;
    private JsonElement jsonBody;

    public JsonElement getJsonHead() {
        return jsonHead;
    }

    public void setJsonHead(Object jsonHead) {
        this.jsonHead = new Gson().toJsonTree(jsonHead);
    }

    public JsonElement getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(Object jsonBody) {
        this.jsonBody = new Gson().toJsonTree(jsonBody);
    }
}
