/*
 * Holds a notifications array plus update_date and year strings, built from a parsed JSONObject
 * and written back under the same keys. The constructor wraps each array element in a
 * Notification, toJsonObject calls each Notification's own toJsonObject, and
 * getActiveNotifications filters by each element's isActive().
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.taltanor.android.job.EventAms.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseNotifications {
    @SerializedName("notifications")
    private Notification[] notifications;

    @SerializedName("update_date")
    private String updateDate;

    @SerializedName("year")
    private String year;

    public ApiResponseNotifications(JSONObject jsonObject) {
        // Set before the null check, so even a null input leaves an empty, iterable array.
        notifications = new Notification[]{};
        if (jsonObject == null) {
            return;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("notifications");
        if (jsonArray != null) {
            ArrayList<Notification> notifyList = new ArrayList<Notification>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element yields null here, which is passed to Notification as is.
                JSONObject obj = jsonArray.optJSONObject(i);
                notifyList.add(new Notification(obj));
            }
            notifications = notifyList.toArray(new Notification[0]);
        }
        // Missing keys give null; a present value that is not a string, JSON null included, fails
        // this cast.
        updateDate = (String) jsonObject.opt("update_date");
        year = (String) jsonObject.opt("year");
    }

    public void setNotifications(Notification[] value) {
        this.notifications = value;
    }

    public Notification[] getNotifications() {
        return this.notifications;
    }
    
    public void setUpdateDate(String value) {
        this.updateDate = value;
    }

    public String getUpdateDate() {
        return this.updateDate;
    }
    
    public void setYear(String value) {
        this.year = value;
    }

    public String getYear() {
        return this.year;
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            // With zero notifications the key is left out; the constructor reads that back as an
            // empty array.
            if (notifications != null && notifications.length >= 1) {
                JSONArray notifyObjs = new JSONArray();
                for (Notification notification : notifications) {
                    notifyObjs.put(notification.toJsonObject());
                }
                obj.put("notifications", notifyObjs);
            }
            obj.put("update_date", updateDate);
            obj.put("year", year);
        }
        catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        return obj;
    }
    
    public ArrayList<Notification> getActiveNotifications() {
        ArrayList<Notification> activeNotification = new ArrayList<Notification>();
        // Keeps array order: three notifications with only the second inactive give a list of the
        // first and third.
        for (Notification notification : notifications) {
            if (notification.isActive()) {
                activeNotification.add(notification);
            }
        }
        return activeNotification;
    }

}
