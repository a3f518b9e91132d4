/*
 * Email request envelope holding one Jsonbody payload through a plain getter and setter.
 */
package com.veldarel.qnex.network.bean.request.identyemail;

public class IdentyEmailRequestBean {
    private Jsonbody jsonBody;

    public Jsonbody getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(Jsonbody jsonBody) {
        this.jsonBody = jsonBody;
    }
}
