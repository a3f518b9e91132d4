/*
 * Wraps the logout reply around a single body object, which stays null until setJsonBody is
 * called.
 */
package com.veldarel.qnex.network.bean.respone.logout;

/**
 * Description : 退出登录返回消息数据
 */
public class LogoutResponeBean {

    private JsonBody jsonBody;

    public JsonBody getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(JsonBody jsonBody) {
        this.jsonBody = jsonBody;
    }
}
