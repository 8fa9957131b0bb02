/*
 * Request model that carries a QR code URL and an option number, read and replaced through plain
 * getters and setters.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

/**
 * QRコード リクエストモデル
 */
public class ApiRequestQrCode {

    /**
     * オプション番号
     */
    public static final String OPT_NO_NOVALUE = "";

    /**
     * QRコード
     */
    @SerializedName("qrCordUrl")
    private String qrCodeUrl;

    /**
     * オプション番号
     */
    @SerializedName("optNo")
    private String optNo;

    /**
     * The field qrCodeUrl is bound by its SerializedName to the JSON key spelled qrCordUrl, so
     * Gson reads and writes that spelling.
     */
    public ApiRequestQrCode(String qrCodeUrl, String optNo) {
        this.qrCodeUrl = qrCodeUrl;
        this.optNo = optNo;
    }

    public void setOptNo(String optNo) {
        this.optNo = optNo;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getOptNo() {
        return optNo;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

}
