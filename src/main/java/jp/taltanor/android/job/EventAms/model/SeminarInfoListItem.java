/*
 * Carries one seminar info list entry as Gson-mapped string fields with plain getters and setters.
 * The access category and schedule flag stay strings, so they are compared with the constants
 * below as text, for example optAccessCtgCd against ACCESS_CTG_RELEASE "1", not as numbers.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

public class SeminarInfoListItem {

    /** 公開状態 */
    public static final String ACCESS_CTG_RELEASE = "1";
    /** 非公開状態 */
    public static final String ACCESS_CTG_SECLUSION = "2";
    /** 日程表フラグ（ON） */
    public static final String SCHE_FLG_ON = "1";

    @SerializedName("optNo")
    private String optNo;

    /**
     * Only the string "1" or "2" equals one of the access constants; null or any other code
     * matches neither state.
     */
    @SerializedName("optAccessCtgCd")
    private String optAccessCtgCd;

    /**
     * Only the string "1" equals SCHE_FLG_ON; null or any other value reads as off when compared
     * with it.
     */
    @SerializedName("seminarScheFlg")
    private String seminarScheFlg;

    @SerializedName("optText")
    private String optText;

    @SerializedName("optUrl")
    private String optUrl;

    public void setoptNo(String optNo) {
        this.optNo = optNo;
    }

    public String getoptNo() {
        return optNo;
    }

    public void setoptAccessCtgCd(String optAccessCtgCd) {
        this.optAccessCtgCd = optAccessCtgCd;
    }

    public String getoptAccessCtgCd() {
        return optAccessCtgCd;
    }

    public void setseminarScheFlg(String seminarScheFlg) {
        this.seminarScheFlg = seminarScheFlg;
    }

    public String getseminarScheFlg() {

        return seminarScheFlg;
    }

    public void setoptText(String optText) {
        this.optText = optText;
    }

    public String getoptText() {
        return optText;
    }

    public void setoptUrl(String optUrl) {
        this.optUrl = optUrl;
    }

    public String getoptUrl() {
        return optUrl;
    }
}
