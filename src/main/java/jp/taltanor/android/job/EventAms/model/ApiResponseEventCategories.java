/*
 * Event category master response. The constructor parses an "event_category" array into
 * EventCategory objects and reads "update_date". toJsonObject writes the same two keys back, so a
 * saved copy can be parsed again by the constructor.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.taltanor.android.job.EventAms.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * イベント分類マスタレスポンス
 */
public class ApiResponseEventCategories {

    /**
     * イベント分類マスタ
     */
    @SerializedName("event_category")
    private EventCategory[] eventCategories;

    /**
     * 更新日時
     */
    @SerializedName("update_date")
    private String updateDate;

    public ApiResponseEventCategories(JSONObject jsonObject) {
        // Starts as an empty array so getEventCategories never returns null after construction,
        // even for a null jsonObject or a missing key.
        eventCategories = new EventCategory[0];

        // パース
        if (jsonObject == null) {
            return;
        }

        // If "event_category" is missing or is not an array, the empty default stays in place.
        JSONArray jsonArrayEventCategories = jsonObject.optJSONArray("event_category");
        if (jsonArrayEventCategories != null) {
            ArrayList<EventCategory> eventCategoriesTmp = new ArrayList<>();
            for (int i = 0; i < jsonArrayEventCategories.length(); i++) {
                // Elements that are not objects come back from optJSONObject as null and are
                // passed to EventCategory as they are.
                JSONObject jsonObjectEventCategories = jsonArrayEventCategories.optJSONObject(i);
                eventCategoriesTmp.add(new EventCategory(jsonObjectEventCategories));
            }

            eventCategories = eventCategoriesTmp.toArray(new EventCategory[0]);
        }

        // The cast takes the value as a String; a missing key leaves updateDate null.
        updateDate = (String) jsonObject.opt("update_date");
    }


    public void setEventCategories(EventCategory[] eventCategories) {
        this.eventCategories = eventCategories;
    }

    public EventCategory[] getEventCategories() {
        return eventCategories;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty or null array writes no event_category key; parsing the result gives the
            // empty default again.
            if (eventCategories != null && eventCategories.length > 0) {
                JSONArray jsonArray = new JSONArray();

                for (EventCategory eventCategory : eventCategories) {
                    jsonArray.put(eventCategory.toJsonObject());
                }

                jsonObject.put("event_category", jsonArray);
            }

            jsonObject.put("update_date", updateDate);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        return jsonObject;
    }
}
