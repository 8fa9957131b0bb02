/*
 * App version info from the server: the minimum version, the OS and an update date. A JSON
 * constructor and toJsonObject convert it to and from org.json. needUpdate compares the installed
 * versionName against the minimum with versionCompare and reports whether an update is required.
 */
package jp.taltanor.android.job.EventAms.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

import jp.taltanor.android.job.EventAms.MyApplication;
import jp.taltanor.android.job.EventAms.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APPバージョン
 */
public class ApiResponseAppVersion {
    /**
     * 最低バージョン
     */
    @SerializedName("min_version")
    private String minVersion;
    /**
     * OS情報
     */
    @SerializedName("os")
    private String os;
    /**
     * 更新日時
     */
    @SerializedName("update_date")
    private String updateDate;

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs() {
        return os;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * A null jsonObject leaves all three fields null; opt returns null for a missing key, so
     * absent keys also stay null.
     */
    public ApiResponseAppVersion(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        minVersion = (String) jsonObject.opt("min_version");
        os = (String) jsonObject.opt("os");
        updateDate = (String) jsonObject.opt("update_date");
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so null fields are left out
     * of the output.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("min_version", minVersion);
            jsonObject.put("os", os);
            jsonObject.put("update_date", updateDate);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }
        return jsonObject;
    }

    /**
     * Returns true only when the installed version is strictly lower than the minimum. If the
     * package lookup fails it returns false, and a NumberFormatException from versionCompare
     * reaches the caller.
     */
    public boolean needUpdate() throws NumberFormatException {
        Context context = MyApplication.getAppContext();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.printStackTrace(e);
            return false;
        }

        // A null minimum version is replaced by an empty string before the comparison.
        int hanteiResult = versionCompare(packageInfo.versionName, getMinVersion() != null ? getMinVersion() : "");
        return hanteiResult == -1;
    }

    /**
     * Compares dot-separated numeric versions part by part and returns -1, 0 or 1. The shorter
     * version is padded with zeros, so "1.0" equals "1". Parts compare as numbers, not text: "1.2"
     * against "1.10" gives 2 < 10 at the second part and returns -1.
     */
    public static int versionCompare(String versionA, String versionB) throws NumberFormatException {
        String[] versionsA = versionA.split(Pattern.quote("."));
        String[] versionsB = versionB.split(Pattern.quote("."));
        int length = Math.max(versionsA.length, versionsB.length);
        for (int i = 0; i < length; i++) {
            // A part that is not an integer throws NumberFormatException here.
            int a = i < versionsA.length ? Integer.parseInt(versionsA[i]) : 0;
            int b = i < versionsB.length ? Integer.parseInt(versionsB[i]) : 0;

            if (a < b) return -1;
            if (a > b) return 1;
        }
        return 0;
    }
}
