/*
 * Company event list response. Of the three fields, the constructor fills only success, from an
 * "eventList" array turned into CompanyEvent objects. status and error are set only through their
 * setters.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企業イベント一覧 レスポンスモデル
 */
public class ApiResponseCompanyEvents {

    /**
     * ステータス
     */
    @SerializedName("status")
    private String status;
    /**
     * サクセス情報
     */
    @SerializedName("success")
    private Success success;
    /**
     * エラー情報
     */
    @SerializedName("error")
    private ArrayList<Error> error;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setSuccess(Success success) {
        this.success = success;
    }

    public Success getSuccess() {
        return success;
    }

    public void setError(ArrayList<Error> error) {
        this.error = error;
    }

    public ArrayList<Error> getError() {
        return error;
    }

    /**
     * A null jsonObject, or one without an eventList array, leaves success null, so callers must
     * check it before calling getEventList.
     */
    public ApiResponseCompanyEvents(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONArray jsonArraySuccess = jsonObject.optJSONArray("eventList");
        if (jsonArraySuccess != null) {
            ArrayList<CompanyEvent> successTmp = new ArrayList<>();
            for (int i = 0; i < jsonArraySuccess.length(); i++) {
                // optJSONObject gives null for any element that is not an object, and that null
                // goes to the CompanyEvent constructor.
                JSONObject joSuccess = jsonArraySuccess.optJSONObject(i);
                successTmp.add(new CompanyEvent(joSuccess));
            }
            // success is created only when the array exists; an empty array gives a Success
            // holding a zero-length array.
            success = new Success();
            success.setEventList(successTmp.toArray(new CompanyEvent[0]));
        }

    }

    /**
     * A non-static inner class that wraps the parsed event array.
     */
    public class Success {
        @SerializedName("eventList")
        private CompanyEvent[] eventList;

        public void setEventList(CompanyEvent[] eventList) {
            this.eventList = eventList;
        }

        public CompanyEvent[] getEventList() {
            return eventList;
        }
    }

    /**
     * A non-static inner class with the same detail, target and value layout as ApiResponse.Error;
     * the two types are separate and can't be used in place of each other.
     */
    public class Error {

        public String detail;
        public String target;
        public String value;

        public Error(String detail, String target, String value) {
            this.detail = detail;
            this.target = target;
            this.value = value;
        }
    }

}
