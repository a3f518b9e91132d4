/*
 * Logout request envelope carrying only a JsonHead, with no body field.
 */
package com.veldarel.qnex.network.bean.request.logout;

public class LogoutRequestBean {
    private JsonHead jsonHead;

    public JsonHead getJsonHead() {
        return jsonHead;
    }

    public void setJsonHead(JsonHead jsonHead) {
        this.jsonHead = jsonHead;
    }
}
