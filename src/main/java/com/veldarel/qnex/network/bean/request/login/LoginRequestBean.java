/*
 * Login request envelope wrapping the request JsonBody from this package.
 */
package com.veldarel.qnex.network.bean.request.login;

public class LoginRequestBean {
    private JsonBody jsonBody;

    public JsonBody getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(JsonBody jsonBody) {
        this.jsonBody = jsonBody;
    }
}
