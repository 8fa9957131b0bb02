/*
 * Carries a text body with its update_date and version strings, read from a JSONObject by the
 * constructor and written back under the same three keys by toJsonObject.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import jp.taltanor.android.job.EventAms.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseTerms {
    @SerializedName("body")
    private String body;

    @SerializedName("update_date")
    private String updateDate;

    @SerializedName("version")
    private String version;


    public void setBody(String value) {
        this.body = value;
    }

    public String getBody() {
        return this.body;
    }

    public void setUpdateDate(String value) {
        this.updateDate = value;
    }

    public String getUpdateDate() {
        return this.updateDate;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getVersion() {
        return this.version;
    }

    public ApiResponseTerms(JSONObject jsonObject) {
        // A null input leaves all three fields null.
        if (jsonObject == null) {
            return;
        }

        // Each value must be a JSON string or absent; absence gives null, while a number or JSON
        // null fails the cast.
        body = (String) jsonObject.opt("body");
        updateDate = (String) jsonObject.opt("update_date");
        version = (String) jsonObject.opt("version");
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            // A null field drops its key, since org.json put with a null value removes the
            // mapping, so the constructor reads it back as null again.
            obj.put("body", body);
            obj.put("update_date", updateDate);
            obj.put("version", version);
        }
        catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        return obj;
    }
}
