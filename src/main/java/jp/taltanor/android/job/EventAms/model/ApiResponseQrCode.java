/*
 * Holds a response status and a nested Success whose image string maps to the JSON key
 * "qrCordImage"; nothing here parses JSON itself.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponseQrCode {
    public static final String QR_CODE_CREATE_ERROR = "QR_CODE_CREATE_ERROR";

    public class Success {
        /**
         * The Java field name and the JSON key differ, so this annotation must stay for the image
         * string to map.
         */
        @SerializedName("qrCordImage")
        private String qrCodeImage;

        public void setQrCodeImage(String value) {
            this.qrCodeImage = value;
        }

        public String getQrCodeImage() {
            return this.qrCodeImage;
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
