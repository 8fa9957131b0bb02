/*
 * Persists the fiscal-year API response as a JSON string in the database and rebuilds it on load.
 */
package jp.taltanor.android.job.EventAms.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.model.ApiResponseFiscalYear;

/**
 * Helper to load/save fiscal year.
 */
public class FiscalYearUtil {

    /**
     * Save FiscalYear to DB.
     */
    public static void saveFiscalYear(ApiResponseFiscalYear fiscalYear) {
        DBAdapter.getInstance().setConstValueFiscalYear(new Gson().toJson(fiscalYear));
    }

    /**
     * Load FiscalYear from DB.
     */
    public static ApiResponseFiscalYear loadFiscalYear() {
        String json = DBAdapter.getInstance().getConstValueFiscalYear();

        // An empty or missing value returns an ApiResponseFiscalYear built with null, without
        // parsing. A non-empty value that is not valid JSON throws JsonSyntaxException to the
        // caller.
        if (TextUtils.isEmpty(json)) return new ApiResponseFiscalYear(null);

        ApiResponseFiscalYear fiscalYear = new Gson().fromJson(json, ApiResponseFiscalYear.class);
        return fiscalYear;
    }

}
