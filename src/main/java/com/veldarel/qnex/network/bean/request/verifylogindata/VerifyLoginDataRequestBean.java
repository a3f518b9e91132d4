/*
 * Login data verification request envelope wrapping one JsonBody from its own package.
 */
package com.veldarel.qnex.network.bean.request.verifylogindata;

public class VerifyLoginDataRequestBean {
    private JsonBody jsonBody;

    public JsonBody getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(JsonBody jsonBody) {
        this.jsonBody = jsonBody;
    }
}
