/*
 * Holds one app update offer read from a JSON object: download link, change log, numeric version
 * code, display version name and whether to notify the user. createUpdateModelFromJson builds an
 * instance and fills each field through the setters.
 */
package com.netease.cclivetv.activity.ucenter.update.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateModel implements Serializable {

    private static final long serialVersionUID = 8080474073113361379L;

    private String downloadUrl;
    private String updateLog;
    private int versionCode;
    private String versionName;
    /**
     * A model built with no JSON keeps true here, but the parser overwrites it with false unless
     * is_notify equals 1.
     */
    private boolean isNotify = true;

    public static UpdateModel createUpdateModelFromJson(JSONObject obj) {
        UpdateModel updateModel = new UpdateModel();
        // A null object yields an empty model: null strings, version code 0 and isNotify still
        // true.
        if (obj == null) {
            return updateModel;
        }

        updateModel.setDownloadUrl(obj.optString("url"));
        updateModel.setUpdateLog(obj.optString("content"));
        updateModel.setVersionCode(obj.optInt("version"));
        updateModel.setVersionName(obj.optString("versionname"));
        // Only the integer 1 turns notification on; a missing key reads as 0 and gives false.
        boolean isNotify = (obj.optInt("is_notify") == 1) ? true : false;
        updateModel.setIsNotify(isNotify);

        return updateModel;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isNotify() {
        return isNotify;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setIsNotify(boolean isNotify) {
        this.isNotify = isNotify;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
