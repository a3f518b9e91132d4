/*
 * Verify code request envelope holding one JsonBody from its own package, with plain accessors.
 */
package com.veldarel.qnex.network.bean.request.identyverifycode;

public class IdentyVerifyCodeRequestBean {
    private JsonBody jsonBody;

    public void setJsonBody(JsonBody jsonBody) {
        this.jsonBody = jsonBody;
    }

    public JsonBody getJsonBody() {
        return jsonBody;
    }
}
