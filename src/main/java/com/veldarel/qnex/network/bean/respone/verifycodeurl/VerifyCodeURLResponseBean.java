/*
 * Wraps the reply to a verification-code request; JsonBody resolves to the type from this same
 * package.
 */
package com.veldarel.qnex.network.bean.respone.verifycodeurl;

/**
 * Description : 请求验证码返回消息数据
 */
public class VerifyCodeURLResponseBean {

    private JsonBody jsonBody;

    public JsonBody getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(JsonBody jsonBody) {
        this.jsonBody = jsonBody;
    }

}
