/*
 * Holds one event category: id and name strings, an integer order number, and start and end
 * strings. The constructor reads them from a JSONObject and toJsonObject writes them back under
 * the same snake_case keys that the SerializedName annotations use.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import jp.taltanor.android.job.EventAms.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCategory {
    /**
     * Date-time pattern string; this class itself formats and parses nothing with it.
     */
    public static final String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @SerializedName("event_category_id")
    private String eventCategoryId;

    @SerializedName("event_category_name")
    private String eventCategoryName;

    @SerializedName("order_number")
    private int orderNumber;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    public void setEventCategoryId(String value) {
        this.eventCategoryId = value;
    }

    public String getEventCategoryId() {
        return this.eventCategoryId;
    }

    public void setEventCategoryName(String value) {
        this.eventCategoryName = value;
    }

    public String getEventCategoryName() {
        return this.eventCategoryName;
    }

    public void setOrderNumber(int value) {
        this.orderNumber = value;
    }

    public int getOrderNumber() {
        return this.orderNumber;
    }

    public void setStartDate(String value) {
        this.startDate = value;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public void setEndDate(String value) {
        this.endDate = value;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public EventCategory(JSONObject jsonObject) {
        if (jsonObject == null) {
            // Null input leaves the strings null and orderNumber 0.
            return;
        }

        eventCategoryId = (String) jsonObject.opt("event_category_id");
        eventCategoryName = (String) jsonObject.opt("event_category_name");
        // order_number must be a JSON integer: a missing key gives null and unboxing throws
        // NullPointerException, while a string value fails the cast.
        orderNumber = (Integer) jsonObject.opt("order_number");
        startDate = (String) jsonObject.opt("start_date");
        endDate = (String) jsonObject.opt("end_date");
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("event_category_id", eventCategoryId);
            obj.put("event_category_name", eventCategoryName);
            // Always written as an int; a category built from null input writes 0 here, while its
            // null strings drop their keys.
            obj.put("order_number", orderNumber);
            obj.put("start_date", startDate);
            obj.put("end_date", endDate);
        }
        catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        return obj;
    }
}
