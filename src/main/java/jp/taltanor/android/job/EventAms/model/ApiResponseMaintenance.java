/*
 * Holds the maintenance flag that Gson fills from the "maintenance" field of an API response.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

/**
 * メンテナンス情報
 */
public class ApiResponseMaintenance {
    /**
     * メンテナンス中
     */
    @SerializedName("maintenance")
    private boolean maintenance;

    public boolean isMaintenance() {
        return maintenance;
    }
}
