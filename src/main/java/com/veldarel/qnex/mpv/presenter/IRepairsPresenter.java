package com.veldarel.qnex.mpv.presenter;

/**
 * Equipment lookups by QR info, by equipment id, or as a count.
 */
public interface IRepairsPresenter {

    void selectEquipmentInfo(String accessToken,String qrInfo,Integer cType);
    void selectEquipmentInfoNum(String accessToken,Integer cType);
    void selectEquipmentMsgByQR(String accessToken,String qrInfo);
    void selectEquipmentMsgByUpdate(String accessToken,String equipmentId);

}
