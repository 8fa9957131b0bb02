/*
 * Holds a status, a Success carrying a company name string, and a public error list whose element
 * type is ApiResponse.Error, not the Error class declared here. The SerializedName keys give the
 * JSON names Gson maps.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CompanyNameData {
    @SerializedName("status")
    private String status;

    public class Success {
        @SerializedName("corpName")
        public String corpName;

        public String getCorpName() {
            return this.corpName;
        }

        public void setCorpName(String value) {
            this.corpName = value;
        }
    }

    @SerializedName("success")
    private Success success;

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

    @SerializedName("error")
    public ArrayList<ApiResponse.Error> error;

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public Success getSuccess() {
        return this.success;
    }

    public void setSuccess(Success value) {
        this.success = value;
    }
}
