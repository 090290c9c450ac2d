package com.iflytek.autoupdate;

public class UpdateInfo {
    private UpdateType updateType;
    private String updateInfo, updateDetail, updateVersion, updateVersionCode, downloadUrl, fileMd5;

    public UpdateType getUpdateType() { return updateType; }

    public void setUpdateType(UpdateType updateType) { this.updateType = updateType; }

    public String getUpdateInfo() { return updateInfo; }

    public void setUpdateInfo(String updateInfo) { this.updateInfo = updateInfo; }

    public String getUpdateDetail() { return updateDetail; }

    public void setUpdateDetail(String updateDetail) { this.updateDetail = updateDetail; }

    public String getUpdateVersion() { return updateVersion; }

    public void setUpdateVersion(String updateVersion) { this.updateVersion = updateVersion; }

    public void setUpdateVersionCode(String updateVersionCode) { this.updateVersionCode = updateVersionCode; }

    public String getDownloadUrl() { return downloadUrl; }

    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }

    public void setFileMd5(String fileMd5) { this.fileMd5 = fileMd5; }
}
