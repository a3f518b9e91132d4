/*
 * Declares one request for a live-streaming list, keyed by an access token.
 */
package com.veldarel.qnex.mpv.presenter;

public interface ILiveStreamingPresenter {

    void selectLiveStreamingList(String accessToken);

}
