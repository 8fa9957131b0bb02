/*
 * Stores the same seven event keys as CompanyEvent but keeps every value as a String, and
 * toJsonObject writes them back under those keys, so output passed to the constructor rebuilds the
 * same values.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import jp.taltanor.android.job.EventAms.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyEventSelect {

    public static final String DATA_FORMAT = "";

    @SerializedName("eventId")
    private String eventId;

    @SerializedName("eventName")
    private String eventName;

    @SerializedName("eventCtgId")
    private String eventCtgId;

    @SerializedName("eventCtgName")
    private String eventCtgName;

    @SerializedName("eventSche")
    private String eventSche;

    /**
     * The field is eventRegionCD, but the JSON key stays "eventRegionCd" in the annotation, the
     * constructor and toJsonObject.
     */
    @SerializedName("eventRegionCd")
    private String eventRegionCD;

    @SerializedName("eventRegionName")
    private String eventRegionName;

    public void setEventID(String value) {
        this.eventId = value;
    }

    public String getEventID() {
        // String.valueOf on a null eventId gives the four-letter text "null" rather than a null
        // reference, unlike the other getters.
        return String.valueOf(this.eventId);
    }

    public void setEventName(String value) {
        this.eventName = value;
    }

    public String getEventName() {
        return this.eventName;
    }

    public void setEventCtgID(String value) {
        this.eventCtgId = value;
    }

    public String getEventCtgID() {
        return this.eventCtgId;
    }

    public void setEventCtgName(String value) {
        this.eventCtgName = value;
    }

    public String getEventCtgName() {
        return this.eventCtgName;
    }

    public void setEventSche(String value) {
        this.eventSche = value;
    }

    public String getEventSche() {
        return this.eventSche;
    }

    public void setEventRegionCD(String value) {
        this.eventRegionCD = value;
    }

    public String getEventRegionCD() {
        return this.eventRegionCD;
    }

    public void setEventRegionName(String value) {
        this.eventRegionName = value;
    }

    public String getEventRegionName() {
        return this.eventRegionName;
    }


    public CompanyEventSelect(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // Every value must be a JSON string or absent; a numeric eventId such as 12 throws
        // ClassCastException, so ids must arrive as JSON strings for this class.
        eventId = (String) jsonObject.opt("eventId");
        eventName = (String) jsonObject.opt("eventName");
        eventCtgId = (String) jsonObject.opt("eventCtgId");
        eventCtgName = (String) jsonObject.opt("eventCtgName");
        eventSche = (String) jsonObject.opt("eventSche");
        eventRegionCD = (String) jsonObject.opt("eventRegionCd");
        eventRegionName = (String) jsonObject.opt("eventRegionName");
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            // Null fields are left out, as org.json put with a null value removes the key, and the
            // constructor then reads them back as null.
            obj.put("eventId", eventId);
            obj.put("eventName", eventName);
            obj.put("eventCtgId", eventCtgId);
            obj.put("eventCtgName", eventCtgName);
            obj.put("eventSche", eventSche);
            obj.put("eventRegionCd", eventRegionCD);
            obj.put("eventRegionName", eventRegionName);
        }
        catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        return obj;
    }
}
