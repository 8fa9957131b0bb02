/*
 * Event list response. The constructor parses an "event_list" array into CompanyEventSelect
 * objects and reads an "error" string. toJsonObject writes the same keys back, so its output can
 * be fed to the constructor again.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.taltanor.android.job.EventAms.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * イベント情報
 */
public class ApiResponseCompanyEventSelect {
    /**
     * イベント一覧
     */
    @SerializedName("eventList")
    private CompanyEventSelect[] eventList;
    /**
     * Unlike ApiResponse, the error here is a single string, not a list.
     */
    @SerializedName("error")
    private String error;

    public ApiResponseCompanyEventSelect(JSONObject jsonObject) {
        // Starts empty so eventList is non-null even when jsonObject is null or has no event_list.
        eventList = new CompanyEventSelect[0];

        if (jsonObject == null) {
            return;
        }

        // The parser reads "event_list", while Gson's SerializedName on the field is "eventList";
        // the two paths use different keys.
        JSONArray jsonArrayEventList = jsonObject.optJSONArray("event_list");
        if (jsonArrayEventList != null) {
            ArrayList<CompanyEventSelect> eventListTmp = new ArrayList<>();
            for (int i = 0; i < jsonArrayEventList.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // is passed on to the constructor.
                JSONObject jsonObjectEvent = jsonArrayEventList.optJSONObject(i);
                eventListTmp.add(new CompanyEventSelect(jsonObjectEvent));
            }

            eventList = eventListTmp.toArray(new CompanyEventSelect[0]);
        }
        error = (String) jsonObject.opt("error");
    }

    public void setEventList(CompanyEventSelect[] eventList) {
        this.eventList = eventList;
    }

    public CompanyEventSelect[] getEventList() {
        return eventList;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty list writes no key at all; parsing that output leaves the constructor's
            // default empty array, so the round trip still gives an empty list.
            if (eventList != null && eventList.length > 0) {
                JSONArray jsonArray = new JSONArray();

                for (CompanyEventSelect event : eventList) {
                    jsonArray.put(event.toJsonObject());
                }

                jsonObject.put("event_list", jsonArray);
            }

            // A null error removes the key instead of writing a JSON null.
            jsonObject.put("error", error);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }
        return jsonObject;
    }
}
