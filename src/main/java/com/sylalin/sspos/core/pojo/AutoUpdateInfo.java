/*
 * Describes one available app update in private fields, with one plain getter and setter per
 * field. The field names match the sample keys above, leading capitals included, so a by-name
 * mapper fills them without renaming. The accessors neither check nor convert values.
 */
package com.sylalin.sspos.core.pojo;

// 自动更新信息
//{"AppName":"ET309","AppVer":"3.5.9","UpdateMsg":"","DownUrl":"Q42uIumu-xt701R2cYTHyFbzBFQU0m08Ajxcnky53Lg=","IsAllUpdate":1,"UpdateFlag":0,"LimitDate":""}
public class AutoUpdateInfo {
    private String AppName; // 应用名称
    private String AppVer;  // 要更新的版本
    /**
     * If the key is absent this stays 0, which per its codes means no whole-package update.
     */
    private int IsAllUpdate;      // 是否整包更新 0- 不需要整包更新， 1 - 需要整包更新
    /**
     * Also 0 when absent, which selects automatic download.
     */
    private int UpdateFlag;       // 更新方式 0- 自动下载更新， 1 - 从网站下载更新
    private String UpdateMsg;     // 更新提示
    private String LimitDate;     // 更新截至时间，即在该截至之前不用提示更新，过了之后一直提示更新 yyyy-mm-dd 格式
    private String DownUrl;       // 下载地址

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getAppVer() {
        return AppVer;
    }

    public void setAppVer(String appVer) {
        AppVer = appVer;
    }

    public int getIsAllUpdate() {
        return IsAllUpdate;
    }

    public void setIsAllUpdate(int isAllUpdate) {
        IsAllUpdate = isAllUpdate;
    }

    public int getUpdateFlag() {
        return UpdateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        UpdateFlag = updateFlag;
    }

    public String getUpdateMsg() {
        return UpdateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        UpdateMsg = updateMsg;
    }

    public String getLimitDate() {
        return LimitDate;
    }

    public void setLimitDate(String limitDate) {
        LimitDate = limitDate;
    }

    public String getDownUrl() {
        return DownUrl;
    }

    public void setDownUrl(String downUrl) {
        DownUrl = downUrl;
    }
}
