/*
 * Holds one announcement record that Gson fills through the SerializedName keys or the JSONObject
 * constructor fills by hand, and toJsonObject writes the same ten keys back, so a record can
 * travel as JSON text. The display helpers derive an icon resource, whether a link can be shown,
 * and whether the record is inside its publish window right now. isActive compares dates as plain
 * strings, so it relies on startDate and endDate being written in the DATA_FORMAT layout.
 */
package jp.taltanor.android.job.EventAms.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
    /**
     * The pattern is zero-padded with the largest unit first, so two strings in this layout sort
     * lexically in the same order as the times they stand for; isActive depends on that.
     */
    public static final String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @SerializedName("body")
    private String body;

    @SerializedName("end_date")
    private String endDate;

    @SerializedName("importance")
    private boolean importance;

    @SerializedName("link_text")
    private String linkText;

    @SerializedName("link_url")
    private String linkUrl;

    @SerializedName("notification_id")
    private String notificationId;

    @SerializedName("publish")
    private boolean publish;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("title")
    private String title;

    @SerializedName("update_date")
    private String updateDate;

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setImportance(boolean importance) {
        this.importance = importance;
    }

    public boolean isImportance() {
        return importance;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * JSONObjectからお知らせ情報をセットします.
     * @param obj お知らせのJSON
     */
    public Notification (JSONObject obj) {
        // A null object leaves every field at its default: null strings and false flags.
        if (obj == null) {
            return;
        }
        // opt gives null for a missing key, but the String cast throws ClassCastException if the
        // key holds a number or JSON null instead of text.
        body = (String) obj.opt("body");
        endDate = (String) obj.opt("end_date");
        // optBoolean gives false when the key is missing or cannot be read as a boolean.
        importance = obj.optBoolean("importance");
        linkText = (String) obj.opt("link_text");
        linkUrl = (String) obj.opt("link_url");
        notificationId = (String) obj.opt("notification_id");
        publish = obj.optBoolean("publish");
        startDate = (String) obj.opt("start_date");
        title = (String) obj.opt("title");
        updateDate = (String) obj.opt("update_date");
    }

    public JSONObject toJsonObject(){
        JSONObject obj = new JSONObject();

        // JSONObject.put with a null value stores no key, so null fields are left out and the
        // constructor reads them back as null anyway.
        try {
            obj.put("body", body);
            obj.put("end_date", endDate);
            obj.put("importance", importance);
            obj.put("link_text", linkText);
            obj.put("link_url", linkUrl);
            obj.put("notification_id", notificationId);
            obj.put("publish", publish);
            obj.put("start_date", startDate);
            obj.put("title", title);
            obj.put("update_date", updateDate);
        } catch (JSONException e) {
            // On failure the partly filled object is still returned.
            LogUtil.printStackTrace(e);
        }

        return obj;
    }

    /**
     * Returns 0 when the record is not important, so callers must hide the image view in that case
     * rather than rely on the resource.
     */
    public int getImportanceRes() {
        if (isImportance()) {
            return R.drawable.icon_important;
        } else {
            return 0;
        }
    }
    /**
     * Both parts must be non-empty; text without a URL, or a URL without text, counts as no link.
     */
    public boolean hasLink() {
        return !TextUtils.isEmpty(getLinkText()) && !TextUtils.isEmpty(getLinkUrl());
    }
    /**
     * Starts from the publish flag and can only clear it: a start later than now or an end earlier
     * than now makes it false, an empty bound leaves that side open, and an end equal to now still
     * counts as active because only a strictly smaller end clears it.
     */
    public boolean isActive() {
        boolean active;

        // Now is formatted with the same pattern and the default locale so it can be compared
        // directly with the stored strings.
        String now = createDateTimeString(new Date(System.currentTimeMillis()));
        active = isPublish();
        // 公開期間外ならfalse
        if (!TextUtils.isEmpty(getStartDate()) && getStartDate().compareTo(now) > 0) {
            active = false;
        }
        if (!TextUtils.isEmpty(getEndDate()) && getEndDate().compareTo(now) < 0) {
            active = false;
        }
        return active;
    }
    /**
     * Formats with DATA_FORMAT and the app's default locale through Utils.
     */
    public static String createDateTimeString(Date date) {
        return Utils.dateToString(date, DATA_FORMAT, Utils.getDefaultLocale());
    }
}
