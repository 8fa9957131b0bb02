/*
 * Holds a status and a nested Success with an array of SeminarInfoListItem and a list URL string.
 * The SerializedName keys give the JSON names Gson maps, and the class parses nothing itself, so
 * its fields are filled by Gson or the setters.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponseSeminarLists {
    public class Success {
        @SerializedName("seminarInfoList")
        private SeminarInfoListItem[] seminarInfoList;

        @SerializedName("seminarListUrl")
        private String seminarListUrl;

        public void setSeminarInfoList(SeminarInfoListItem[] value) {
            this.seminarInfoList = value;
        }

        /**
         * Returns the stored array itself, so changes to its elements show in this object.
         */
        public SeminarInfoListItem[] getSeminarInfoList() {
            return this.seminarInfoList;
        }

        public void setSeminarListUrl(String value) {
            this.seminarListUrl = value;
        }

        public String getSeminarListUrl() {
            return this.seminarListUrl;
        }
    }

    @SerializedName("status")
    private String status;

    @SerializedName("success")
    private Success success;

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
}
