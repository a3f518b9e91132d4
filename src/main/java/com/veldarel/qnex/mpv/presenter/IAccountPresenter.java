/*
 * Declares the seven account requests that AccountPresenter implements, each taking the access
 * token as its first argument.
 */
package com.veldarel.qnex.mpv.presenter;

import com.veldarel.qnex.mpv.dto.InsertFeedback;

import java.io.File;

public interface IAccountPresenter {

    void updateUserPassword(String accessToken, String oldPassword, String newPassword, String surePassword);

    void selectUserDetail(String accessToken);

    void updateUserDetailInfo(String accessToken, String userHead, String userName, String idCard, String email, String mobile);

    /**
     * Takes the image as a File to be uploaded, whereas updateUserHead takes a String.
     */
    void uploadUserHeadImage(String accessToken, File file);

    void updateUserHead(String accessToken, String userHead);

    void insertFeedback(String accessToken, InsertFeedback insertFeedback);

    void updateAccessTokenLifeCycle(String accessToken);

}
