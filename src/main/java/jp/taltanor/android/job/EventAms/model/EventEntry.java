/*
 * Records one event entry as public fields and converts its stored date strings into the formats
 * named by ApiRequestEntry through Utils.dateStringToString with the default locale.
 * createEntryDateTimeString builds an entryDateTime in ENTRY_DATE_TIME_FORMAT, which
 * getApiEntryDateTime then expects as its input pattern.
 */
package jp.taltanor.android.job.EventAms.model;

import java.util.Date;

import jp.taltanor.android.job.EventAms.utils.Utils;

public class EventEntry {
    public Integer eventId;
    public Integer eventAreaId;
    public String eventDate;
    public String memberId;
    public String entryDateTime;
    public Integer entryStatus;


    /**
     * Values for entryStatus; nothing in this class sets or checks them.
     */
    public static final int ENTRY_STATUS_NOT_SEND = 0;
    public static final int ENTRY_STATUS_SEND = 1;

    public static final String ENTRY_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String EVENT_DATE_FORMAT = "yyyy-MM-dd";

    public EventEntry(Integer eventId, Integer eventAreaId, String eventDate,
                      String memberId, String entryDateTime,
                      Integer entryStatus) {
        this.eventId = eventId;
        this.eventAreaId = eventAreaId;
        this.eventDate = eventDate;
        this.memberId = memberId;
        this.entryDateTime = entryDateTime;
        this.entryStatus = entryStatus;
    }

    public static String createEntryDateTimeString(Date date) {
        return Utils.dateToString(date, ENTRY_DATE_TIME_FORMAT, Utils.getDefaultLocale());
    }

    public String getApiEventDate() {
        // The input must match EVENT_DATE_FORMAT, a four-digit year, month and day joined by
        // hyphens; the output pattern comes from ApiRequestEntry.
        return Utils.dateStringToString(
                eventDate, EVENT_DATE_FORMAT, ApiRequestEntry.EVENT_DATE_FORMAT, Utils.getDefaultLocale()
        );
    }

    public String getApiEntryDateTime() {
        return Utils.dateStringToString(
                entryDateTime, ENTRY_DATE_TIME_FORMAT, ApiRequestEntry.ENTRY_DATE_TIME_FORMAT, Utils.getDefaultLocale()
        );
    }
}
