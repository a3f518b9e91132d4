/*
 * Login response envelope wrapping the response JsonBody from this package.
 */
package com.veldarel.qnex.network.bean.respone.login;

public class LoginResponeBean {
    private JsonBody jsonBody;

    public JsonBody getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(JsonBody jsonBody) {
        this.jsonBody = jsonBody;
    }
}
