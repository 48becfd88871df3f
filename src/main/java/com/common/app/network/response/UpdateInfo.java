package com.common.app.network.response;

/**
 * Update check result; only type 2 counts as a forced update.
 */
public class UpdateInfo {
    /**
     * updateType : 1//更新类型 0=>不用更新 1=>可选更新 2=>强制更新
     * describe : 修复bug
     * url : .
     * versionCode : 1002
     * versionName : 1.0.2
     */

    public int updateType;
    public String describe;
    public String url;
    public int versionCode;
    public String versionName;

    /**
     * Type 1 is optional and returns false here, the same as 0.
     */
    public boolean isMustUpdate() {
        return updateType == 2;
    }
}
