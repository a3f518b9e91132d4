/*
 * Wraps the reply to a time-update request; JsonBody here is the type from this same package, null
 * until set.
 */
package com.veldarel.qnex.network.bean.respone.updateservertime;

/**
 * Description : 更新时延数据返回
 */
public class UpdateSeverTimeResponeBean {

    private JsonBody jsonBody;

    public void setJsonBody(JsonBody jsonBody) {
        this.jsonBody = jsonBody;
    }

    public JsonBody getJsonBody() {
        return jsonBody;
    }
}
