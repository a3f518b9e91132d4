/*
 * Server time update request envelope carrying only a JsonHead, with a plain getter and setter.
 */
package com.veldarel.qnex.network.bean.request.updateservertime;

public class UpdateSeverTimeRequestBean {
    private JsonHead jsonHead;

    public JsonHead getJsonHead() {
        return jsonHead;
    }

    public void setJsonHead(JsonHead jsonHead) {
        this.jsonHead = jsonHead;
    }
}
