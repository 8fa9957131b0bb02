/*
 * Keeps the current terms as JSON in a database constant and records, per logged-in user, the
 * terms version last accepted in SharedPreferences. On first load the class seeds the database
 * from the terms.json asset when no terms are stored; saveTerms later replaces them with API data.
 * needAccept compares only the major numbers of the accepted and latest versions, and accept
 * stores the latest version for the current user.
 */
package jp.taltanor.android.job.EventAms.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import jp.taltanor.android.job.EventAms.MyApplication;
import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.model.ApiResponseTerms;

public class TermsUtil {

    /**
     * Separate preferences file whose keys are per-user accept keys and whose values are accepted
     * version strings.
     */
    private static final String PREFERENCENAME = "terms_accept_versions";
    private static final String ACCEPT_KEY_SEPARATOR = " ";
    /**
     * Major number 0, so any stored terms with major 1 or above require acceptance from a user who
     * never accepted.
     */
    private static final String ACCEPT_VERSION_DEFAULT = "0.0.0";

    static {
        // Runs once, when the class is first used, so getTerms finds stored JSON even before the
        // terms API has answered.
        DBAdapter adapter = DBAdapter.getInstance();

        // Value is empty.
        if (adapter.getConstValueTerms() == null) {

            Gson gson = new Gson();
            InputStream in = null;
            try {
                in = getContext().getAssets().open("terms.json");
            } catch (IOException e) {
                LogUtil.printStackTrace(e);
            }
            // The asset JSON is parsed, then written back through gson.toJson, so the database
            // holds Gson's serialized form of the model.
            JsonReader reader = new JsonReader(new InputStreamReader(in));
            ApiResponseTerms responseTerms = gson.fromJson(reader, ApiResponseTerms.class);
            try {
                reader.close();
            } catch (IOException e) {
                LogUtil.printStackTrace(e);
            }
            LogUtil.d(responseTerms.toJsonObject().toString());

            // Save database.
            adapter.setConstValueTerms(gson.toJson(responseTerms));
        }
    }

    private static Context getContext() {
        return MyApplication.getAppContext();
    }

    /**
     * Shared preference key.
     *
     * @return corpId + separator + staffId
     */
    private static String getAcceptKey() {
        DBAdapter.LoginInfo loginInfo = DBAdapter.getInstance().getLoginInfo();
        // For example corp id "A1" and staff id "42" give the key "A1 42", so each staff member of
        // a corp has their own accepted version.
        return loginInfo.login_corpId + ACCEPT_KEY_SEPARATOR + loginInfo.login_empStaffId;
    }

    /**
     * Clear accept version.
     *
     * @return commit
     */
    public static boolean clearAcceptVersion() {
        // Clears the accepted versions of every user, not only the current one.
        SharedPreferences pref = getContext().getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);

        LogUtil.d("accept all : " + pref.getAll().toString());

        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Set terms last accept version.
     */
    private static boolean setAcceptVersion() {
        String key = getAcceptKey();
        // Stores the latest stored version, so accepting marks the terms currently in the database
        // as accepted.
        String value = getLatestVersion();
        LogUtil.d("accept : " + key + ", " + value);

        SharedPreferences pref = getContext().getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Get last accept version.
     *
     * @return ACCEPT_VERSION_DEFAULT if nothing has been accepted yet.
     */
    private static String getAcceptVersion() {
        String key = getAcceptKey();
        SharedPreferences pref = getContext().getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
        String value = pref.getString(key, ACCEPT_VERSION_DEFAULT);
        LogUtil.d("accept : " + key + ", " + value);
        return value;
    }

    /**
     * Get terms from database.
     */
    private static ApiResponseTerms getTerms() {
        String jsonText = DBAdapter.getInstance().getConstValueTerms();
        Gson gson = new Gson();
        // Re-read and parsed on each call, so the latest saveTerms result is always what is
        // returned.
        ApiResponseTerms responseTerms = gson.fromJson(jsonText, ApiResponseTerms.class);

        return responseTerms;
    }

    /**
     * Get latest version.
     */
    private static String getLatestVersion() {
        String value = getTerms().getVersion();
        LogUtil.d("latest : " + value);
        return value;
    }

    /**
     * Get latest body text and version text.
     */
    public static String getLatestText() {
        ApiResponseTerms responseTerms = getTerms();
        String body = responseTerms.getBody();
        String version = responseTerms.getVersion();

        // Append version
        String versionFormat = getContext().getString(R.string.kiyaku_suffix_version_format);
        // The version suffix, built from a string resource format, is appended only when a version
        // is present.
        if (!TextUtils.isEmpty(version)) {
            body += String.format(versionFormat, version);
        }
        LogUtil.d("terms body+version : " + body);
        return body;
    }

    /**
     * Save terms.
     */
    public static void saveTerms(ApiResponseTerms terms) {
        Gson gson = new Gson();
        // Overwrites the stored terms; the accepted versions in preferences are left untouched.
        DBAdapter.getInstance().setConstValueTerms(gson.toJson(terms));
    }

    /**
     * Accept terms.
     */
    public static boolean accept() {
        return setAcceptVersion();
    }

    /**
     * Check need kiyaku accept.
     */
    public static boolean needAccept() {
        LogUtil.v();
        //   未ログイン時にはダイアログを出さない。
        if (!DBAdapter.getInstance().isLogin()) return false;

        String accept = getAcceptVersion();
        String latest = getLatestVersion();

        int majorA;
        int majorL;
        try {
            // Only the part before the first dot counts: accepted "2.0.0" against latest "2.3.1"
            // gives 2 < 2, false, while "0.0.0" against "2.1.0" gives true.
            majorA = Integer.valueOf(accept.split(Pattern.quote("."))[0]);
            majorL = Integer.valueOf(latest.split(Pattern.quote("."))[0]);
        } catch (java.lang.NumberFormatException e) {
            LogUtil.printStackTrace(e);
            // A non-numeric major falls back to -1 against 0, so acceptance is asked for.
            majorA = -1;
            majorL = 0;
        }

        return majorA < majorL;
    }
}
