/*
 * Holds one company event's id, name, category id and name, schedule string, and region code and
 * name, filled from a JSONObject using the keys also given in SerializedName. Ids and the region
 * code are ints, unlike CompanyEventSelect, which keeps the same keys as strings. There is no
 * writer back to JSON.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class CompanyEvent {
    @SerializedName("eventId")
    private int event_id;

    @SerializedName("eventName")
    private String event_name;

    @SerializedName("eventCtgId")
    private int event_ctg_id;

    @SerializedName("eventCtgName")
    private String event_ctg_name;

    @SerializedName("eventSche")
    private String event_date;

    @SerializedName("eventRegionCd")
    private int event_pref_id;

    @SerializedName("eventRegionName")
    private String event_pref_name;

    public int getEvent_id() {
        return this.event_id;
    }

    public void setEvent_id(int value) {
        this.event_id = value;
    }

    public String getEvent_name() {
        return this.event_name;
    }

    public void setEvent_name(String value) {
        this.event_name = value;
    }

    public int getEvent_ctg_id() {
        return this.event_ctg_id;
    }

    public void setEvent_ctg_id(int value) {
        this.event_ctg_id = value;
    }

    public String getEvent_ctg_name() {
        return this.event_ctg_name;
    }

    public void setEvent_ctg_name(String value) {
        this.event_ctg_name = value;
    }

    public String getEvent_date() {
        return this.event_date;
    }

    public void setEvent_date(String value) {
        this.event_date = value;
    }

    public int getEvent_pref_id() {
        return this.event_pref_id;
    }

    public void setEvent_pref_id(int value) {
        this.event_pref_id = value;
    }

    public String getEvent_pref_name() {
        return this.event_pref_name;
    }

    public void setEvent_pref_name(String value) {
        this.event_pref_name = value;
    }

    public CompanyEvent(JSONObject jsonObject) {
        // With null input the int fields stay 0 and the strings stay null.
        if (jsonObject == null) {
            return;
        }
        // Needs a JSON integer: a missing key gives null and unboxing it throws
        // NullPointerException, while a string such as "12" fails the Integer cast; the same holds
        // for the other two int fields.
        event_id = (Integer) jsonObject.opt("eventId");
        event_name = (String) jsonObject.opt("eventName");
        event_ctg_id = (Integer) jsonObject.opt("eventCtgId");
        event_ctg_name = (String) jsonObject.opt("eventCtgName");
        event_date = (String) jsonObject.opt("eventSche");
        event_pref_id = (Integer) jsonObject.opt("eventRegionCd");
        event_pref_name = (String) jsonObject.opt("eventRegionName");
    }


}
