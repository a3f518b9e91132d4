/*
 * Verification code request envelope wrapping one JsonBody from its own package.
 */
package com.veldarel.qnex.network.bean.request.verifycode;

public class VerifyCodeRequestBean {

    private JsonBody jsonBody;

    public void setJsonBody(JsonBody jsonBody) {
        this.jsonBody = jsonBody;
    }

    public JsonBody getJsonBody() {
        return jsonBody;
    }
}
