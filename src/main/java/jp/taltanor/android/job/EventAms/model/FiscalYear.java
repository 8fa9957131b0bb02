/*
 * Holds a fiscal year label with start and end date-time strings, read from and written to JSON
 * under the same keys. isActive tests whether the current time lies within that span.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FiscalYear {
    @SerializedName("end_date")
    private String endDate;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("year")
    private String year;

    public static final String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public void setEndDate(String value) {
        this.endDate = value;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public void setStartDate(String value) {
        this.startDate = value;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public void setYear(String value) {
        this.year = value;
    }

    public String getYear() {
        return this.year;
    }

    public FiscalYear(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        endDate = (String) jsonObject.opt("end_date");
        startDate = (String) jsonObject.opt("start_date");
        year = (String) jsonObject.opt("year");
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("end_date", endDate);
            obj.put("start_date", startDate);
            obj.put("year", year);
        }
        catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        return obj;
    }

    public boolean isActive() {
        // The current time is formatted in DATA_FORMAT so it can be compared as text with the
        // stored dates, which must use the same pattern for that comparison to follow time order.
        String now = createDateTimeString(new Date(System.currentTimeMillis()));
        // Missing bounds are open, so with both dates null isActive returns true; both bounds are
        // inclusive, so a start equal to now counts as started.
        boolean start = getStartDate() == null || getStartDate().compareTo(now) <= 0;
        boolean end = getEndDate() == null || getEndDate().compareTo(now) >= 0;
        return start && end;
    }

    public static String createDateTimeString(Date date) {
        return Utils.dateToString(date, DATA_FORMAT, Utils.getDefaultLocale());
    }
}
