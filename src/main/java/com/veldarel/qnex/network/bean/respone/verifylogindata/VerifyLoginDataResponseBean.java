/*
 * Wraps the login-data check reply; callers reach rtnCode and rtnResult through getJsonBody, which
 * returns null until set.
 */
package com.veldarel.qnex.network.bean.respone.verifylogindata;

/**
 * Description : 校验用户数据返回消息Bean
 */
public class VerifyLoginDataResponseBean {

    private JsonBody jsonBody;

    public JsonBody getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(JsonBody jsonBody) {
        this.jsonBody = jsonBody;
    }

}
