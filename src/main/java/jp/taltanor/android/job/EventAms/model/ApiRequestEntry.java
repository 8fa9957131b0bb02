/*
 * Request body for sending event entries. The constructor copies the company ID, the event's IDs
 * and its API date from a UserEvent, stores a preformatted send time, and turns each EventEntry
 * into a Member carrying its member ID, its API entry date-time and one shared year.
 */
package jp.taltanor.android.job.EventAms.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.taltanor.android.job.EventAms.utils.Utils;

public class ApiRequestEntry {
    public static final String EVENT_DATE_FORMAT = "yyyyMMdd";

    /**
     * データ送信日時フォーマット
     */
    public static final String DATA_SEND_DATE_TIME_FORMAT = "yyyyMMddHHmmss";

    /**
     * エントリー日時フォーマット
     */
    public static final String ENTRY_DATE_TIME_FORMAT = "yyyyMMddHHmmss";

    /**
     * リミット件数
     */
    public static final int LIMIT = 1000;

    /**
     * 会社ID
     */
    public String corpId;
    /**
     * イベントID
     */
    public String eventId;
    /**
     * イベント場所ID
     */
    public String eventAreaId;
    /**
     * 開催日
     */
    public String eventDate;
    /**
     * データ送信日時
     */
    public String dataSendDateTime;
    /**
     * 会員リスト
     */
    public ArrayList<Member> memberList;

    /**
     * memberList follows the order of entries, gets one Member per entry, and is empty when
     * entries is empty; every Member receives the same year string.
     */
    public ApiRequestEntry(String year, String corpId, UserEvent event, String dataSendDateTimeString, List<EventEntry> entries) {
        // 会社ID
        this.corpId = corpId;

        // イベントID
        eventId = String.valueOf(event.eventId);

        // イベント場所ID
        eventAreaId = String.valueOf(event.eventAreaId);

        // 開催日
        eventDate = event.getApiEventDate();

        // データ送信日時
        this.dataSendDateTime = dataSendDateTimeString;

        // 会員リスト
        memberList = new ArrayList<>();
        for (EventEntry entry : entries) {
            memberList.add(new Member(entry.memberId, entry.getApiEntryDateTime(), year));
        }
    }

    /**
     * Passes the date, the DATA_SEND_DATE_TIME_FORMAT pattern and the default locale to
     * Utils.dateToString; the result can go into the constructor's dataSendDateTimeString
     * parameter.
     */
    public static String createDataSendDateTimeString(Date date) {
        return Utils.dateToString(date, DATA_SEND_DATE_TIME_FORMAT, Utils.getDefaultLocale());
    }

    /**
     * A non-static inner class, so each Member keeps a reference to its enclosing ApiRequestEntry
     * and can only be created through one, as the constructor does.
     */
    public class Member {
        /**
         * 会員ID
         */
        public String memberId;
        /**
         * エントリー日時 (yyyymmddhhmmss)
         */
        public String entryDateTime;
        /**
         * 年度
         */
        public String year;

        public Member(String memberId, String entryDateTime, String year) {
            this.memberId = memberId;
            this.entryDateTime = entryDateTime;
            this.year = year;
        }
    }
}
