package com.veldarel.qnex.data;

/**
 * Data kept between screens: the type of the last QR scan (0 device, 1 repairs).
 */
public class DataInfo {

    private Integer qrType;

    public Integer getQrType() {
        return qrType;
    }

    public void setQrType(Integer qrType) {
        this.qrType = qrType;
    }
}
