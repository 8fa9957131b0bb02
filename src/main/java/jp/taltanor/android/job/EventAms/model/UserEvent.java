/*
 * Holds one event tied to the user as public fields that the constructor sets all at once. The
 * event date is kept as yyyy-MM-dd text, and each of the three methods reparses it through
 * Utils.dateStringToString into another pattern, for a dialog title, a display string chosen by
 * resource, or an API request. Format strings come from app resources through the application
 * context that MyApplication returns.
 */
package jp.taltanor.android.job.EventAms.model;

import android.content.Context;

import jp.taltanor.android.job.EventAms.MyApplication;
import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.utils.Utils;

public class UserEvent {
    /**
     * The three codes stored in entryStatus.
     */
    public static final int ENTRY_STATUS_NOT_SEND = 0;
    public static final int ENTRY_STATUS_SEND = 1;
    public static final int ENTRY_STATUS_NO_ENTRY = 2;
    public static final String EVENT_DATE_FORMAT = "yyyy-MM-dd";

    public Integer eventId;
    public String eventName;
    public Integer eventAreaId;
    public String eventAreaName;
    public Integer eventPrefId;
    public String eventPref;
    public String eventPeriod;
    /* yyyy-MM-dd */
    public String eventDate;
    public String createDate;
    /* 申し込み状態 */
    public Integer entryStatus;

    public UserEvent(Integer eventId, String eventName, Integer eventAreaId, String eventAreaName,  Integer eventPrefId, String eventPref, String eventPeriod, String eventDate, String createDate, Integer entryStatus) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.eventAreaId = eventAreaId;
        this.eventAreaName = eventAreaName;
        this.eventPrefId = eventPrefId;
        this.eventPref = eventPref;
        this.eventPeriod = eventPeriod;
        this.eventDate = eventDate;
        this.createDate = createDate;
        this.entryStatus = entryStatus;
    }

    /**
     * Formats the date with the dialog date pattern resource, then fills the title format with
     * that date, the event name and the area name, in that order.
     */
    public String getDialogTitle(){
        Context context = MyApplication.getAppContext();
        String dateFormat = context.getString(R.string.event_data_dialog_title_date_format);
        return context.getString(R.string.event_data_dialog_title_format, Utils.dateStringToString(eventDate, EVENT_DATE_FORMAT, dateFormat, Utils.getDefaultLocale()), eventName, eventAreaName);
    }

    /**
     * formatId is a string resource id whose value is a date pattern, not the pattern itself.
     */
    public String getFormattedDate(int formatId) {
        Context context = MyApplication.getAppContext();
        String format = context.getString(formatId);
        return Utils.dateStringToString(eventDate, EVENT_DATE_FORMAT, format, Utils.getDefaultLocale());
    }

    /**
     * Converts to the pattern defined by ApiRequestEntry.EVENT_DATE_FORMAT, so the request side
     * sets the output layout.
     */
    public String getApiEventDate() {
        return Utils.dateStringToString(eventDate, EVENT_DATE_FORMAT, ApiRequestEntry.EVENT_DATE_FORMAT, Utils.getDefaultLocale());
    }
}
