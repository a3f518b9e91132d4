/*
 * Declares a single query taking an access token and an integer type.
 */
package com.veldarel.qnex.mpv.presenter;

public interface IUpdatePresenter {

    void selectSoftAppInfo(String accessToken,Integer type);

}
