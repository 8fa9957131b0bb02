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
    private String qrCordUrl;

    /**
     * オプション番号
     */
    @SerializedName("optNo")
    private String optNo;

    public ApiRequestQrCode(String qrCordUrl, String optNo) {
        this.qrCordUrl = qrCordUrl;
        this.optNo = optNo;
    }

    public void setOptNo(String optNo) {
        this.optNo = optNo;
    }

    public void setQrCordUrl(String qrCordUrl) {
        this.qrCordUrl = qrCordUrl;
    }

    public String getOptNo() {
        return optNo;
    }

    public String getQrCordUrl() {
        return qrCordUrl;
    }

}
