/*
 * Wraps the verification-code reply around the JsonBody of this package, which carries message,
 * MsgBody and return code.
 */
package com.veldarel.qnex.network.bean.respone.verifycode;

public class VerifyCodeResponeBean {

    private JsonBody jsonBody;

    public void setJsonBody(JsonBody jsonBody) {
        this.jsonBody = jsonBody;
    }

    public JsonBody getJsonBody() {
        return jsonBody;
    }
}
