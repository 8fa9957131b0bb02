/*
 * Request model for registering an event: company ID, event name, category ID and name, scheduled
 * date, and region code and name, all held as public strings.
 */
package jp.taltanor.android.job.EventAms.model;

/**
 * イベント登録のリクエストモデル
 */
public class ApiRequestRegistEvent {
    /**
     * corpId 会社ID
     */
    public String corpId;
    /**
     * eventName イベント名
     */
    public String eventName;
    /**
     * eventCtgId イベント分類ID
     */
    public String eventCtgId;
    /**
     * eventCtgName イベント分類名
     */
    public String eventCtgName;
    /**
     * eventSche イベント予定日
     */
    public String eventSche;
    /**
     * eventRegionCd 都道府県
     */
    public String eventRegionCd;
    /**
     * eventRegionName 都道府県名
     */
    public String eventRegionName;

    /**
     * Stores every argument as given, with no checks. All seven parameters are String, so passing
     * them in the wrong order, such as swapping the category ID and name, still compiles and goes
     * unnoticed.
     */
    public ApiRequestRegistEvent(String corpId, String eventName, String eventCtgId,
                                        String eventCtgName,
                                        String eventSche, String eventRegionCd,
                                        String eventRegionName) {
        this.corpId = corpId;
        this.eventName = eventName;
        this.eventCtgId = eventCtgId;
        this.eventCtgName = eventCtgName;
        this.eventSche = eventSche;
        this.eventRegionCd = eventRegionCd;
        this.eventRegionName = eventRegionName;
    }

}
