/*
 * Stores the announcement response as one JSON string in the database and rebuilds it on load,
 * never returning null.
 */
package jp.taltanor.android.job.EventAms.utils;

import com.google.gson.Gson;

import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.model.ApiResponseNotifications;

/**
 * Helper to load/store announce data.
 */
public class AnnounceUtil {

    /**
     * Save announce to DB.
     */
    public static void saveAnnounce(ApiResponseNotifications announce) {
        DBAdapter.getInstance().setConstValueAnnounce(new Gson().toJson(announce));
    }

    /**
     * Load announce from DB.
     */
    public static ApiResponseNotifications loadAnnounce() {
        String json = DBAdapter.getInstance().getConstValueAnnounce();

        // Gson yields null for a missing or empty string, which is replaced by an empty
        // ApiResponseNotifications. Malformed JSON throws JsonSyntaxException to the caller.
        ApiResponseNotifications item = new Gson().fromJson(json, ApiResponseNotifications.class);
        if(item == null) item = new ApiResponseNotifications(null);

        return item;
    }

}
