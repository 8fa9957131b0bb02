/*
 * Models an event registration response: a status, a Success carrying the new event's id, and a
 * list of Error entries, each with a detail, target and value. getTargetTextResId turns an Error
 * target into a string resource id for display. The TARGET_ constants hold JSON field names such
 * as "eventSche" and "eventRegionCd", the same keys CompanyEvent uses.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.taltanor.android.job.EventAms.R;

public class ApiResponseRegistEvent {
    public static final String DB_REGIST_ERROR = "DB_REGIST_ERROR";

    public static final String TARGET_corpId = "corpId";
    public static final String TARGET_eventName = "eventName";
    public static final String TARGET_eventCtgId = "eventCtgId";
    public static final String TARGET_eventCtgName = "eventCtgName";
    /**
     * The constant name and value differ: the target string "eventSche" maps to the eventDate
     * text.
     */
    public static final String TARGET_eventDate = "eventSche";
    public static final String TARGET_eventPrefId = "eventRegionCd";
    public static final String TARGET_eventPrefName = "eventRegionName";    //都道府県名

    /**
     * Validation detail codes; this class itself compares nothing against them.
     */
    public static final String VARIDATION_ERROR_DETAIL_MAX_LENGTH = "max_length";
    public static final String VARIDATION_ERROR_DETAIL_NUMBER_TYPE_CHECK = "number_type_check";
    public static final String VARIDATION_ERROR_DETAIL_REQUIRED = "required";


    public class Success {
        @SerializedName("eventId")
        private String event_id;

        public void setEvent_id(String value) {
            this.event_id = value;
        }

        public String getEvent_id() {
            return this.event_id;
        }
    }


    public class Error {
        public String detail;
        public String target;
        public String value;

        public String getDetail() {
            return detail;
        }

        public String getTarget() {
            return target;
        }

        public String getValue() {
            return value;
        }

        public Error(String detail, String target, String value) {
            this.detail = detail;
            this.target = target;
            this.value = value;
        }
    }

    @SerializedName("status")
    private String status;

    /**
     * Without SerializedName, Gson would map these by field name, "success" and "error".
     */
    private Success success;

    private ArrayList<Error> error;

    public void setStatus(String value) {
        this.status = value;
    }

    public String getStatus() {
        return this.status;
    }

    public void setSuccess(Success value) {
        this.success = value;
    }

    public Success getSuccess() {
        return this.success;
    }

    public void setError(ArrayList<Error> value) {
        this.error = value;
    }

    public ArrayList<Error> getError() {
        return this.error;
    }

    public static int getTargetTextResId(String target) {
        // Needed because a switch on a null String throws NullPointerException.
        if (target == null) {
            return R.string.dialog_regist_event_target_unknown;
        }

        // Example: "eventRegionCd" returns dialog_regist_event_target_eventPrefId, while any
        // string outside the case list, such as "memberId", falls to the unknown text.
        switch (target) {
            case TARGET_corpId:
                return R.string.dialog_regist_event_target_corpId;
            case TARGET_eventName:
                return R.string.dialog_regist_event_target_eventName;
            case TARGET_eventDate:
                return R.string.dialog_regist_event_target_eventDate;
            case TARGET_eventCtgId:
                return R.string.dialog_regist_event_target_eventCtgId;
            case TARGET_eventPrefId:
                return R.string.dialog_regist_event_target_eventPrefId;
            case TARGET_eventPrefName:
                return R.string.dialog_regist_event_target_eventPrefName;
            case TARGET_eventCtgName:
                return R.string.dialog_regist_event_target_eventCtgName;
            default:
                return R.string.dialog_regist_event_target_unknown;
        }
    }
}
