package com.veldarel.qnex.permission;

/**
 * 权限处理结果回调
 */

public interface PermissionResultCallBack {
    /**
     * 已拒绝的权限
     */
    void onRefused();

}
