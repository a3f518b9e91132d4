/*
 * Declares four equipment queries, each taking an access token plus an id, ident string or integer
 * flag.
 */
package com.veldarel.qnex.mpv.presenter;

public interface IRepairsPresenter {

    void selectEquipmentInfo(String accessToken,String equipmentId,Integer isDisplay);
    void selectEquipmentInfoNum(String accessToken,Integer userStyle);
    void selectEquipmentMsgByQR(String accessToken,String ident);
    void selectEquipmentMsgByUpdate(String accessToken,String ident);


}
