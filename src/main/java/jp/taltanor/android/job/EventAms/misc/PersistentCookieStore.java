/*
 * Keeps HTTP cookies across app restarts. It wraps the in-memory cookie store of a fresh
 * CookieManager and mirrors the store's whole contents into one private SharedPreferences entry as
 * a JSON array. The constructor loads that array back into the store once. After that, add, remove
 * and removeAll each rewrite the full array, while the three read methods answer straight from
 * memory. On Android S and later each cookie is written and read field by field with org.json,
 * including its creation time through reflection; on older versions Gson serializes and parses the
 * cookie list directly.
 */
package jp.taltanor.android.job.EventAms.misc;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import jp.taltanor.android.job.EventAms.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersistentCookieStore implements CookieStore {

    /**
     * The preferences file is named after the class's fully qualified name, so the saved cookies
     * sit in a file of their own.
     */
    private static final String PREFERENCENAME = PersistentCookieStore.class.getName();
    private static final String PREFERENCEKEY_COOKIES = "PREFERENCEKEY_COOKIES";
    /**
     * With nothing saved yet, loading parses this empty JSON array and adds no cookies.
     */
    private static final String PREFERENCE_COOKIES_DEFAULT = "[]";

    private Context mContext;
    /**
     * Holds the live cookies; every read is answered from here, and every save serializes all of
     * it.
     */
    private CookieStore mCookieStore;

    public PersistentCookieStore(Context context) {
        // If the context is an ActivityContext or ServiceContext, it may leak in the CookieStore.
        // So we must initialize PersistentCookieStore with ApplicationContext.
        mContext = context.getApplicationContext();
        mCookieStore = new CookieManager().getCookieStore();
        // Must come after mCookieStore is assigned, because loading adds straight into it.
        loadCookies();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // The cookie is filed under a URI built from its own domain, not the uri argument, which
        // matches the key loadCookies uses when restoring; a null domain makes URI.create throw
        // before anything is saved.
        mCookieStore.add(URI.create(cookie.getDomain()), cookie);
        saveCookies();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // The save runs even when nothing matched, and the store's result is passed through
        // unchanged.
        boolean result = mCookieStore.remove(uri, cookie);
        saveCookies();
        return result;
    }

    @Override
    public boolean removeAll() {
        boolean result = mCookieStore.removeAll();
        saveCookies();
        return result;
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return mCookieStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return mCookieStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return mCookieStore.getURIs();
    }

    @Override
    protected void finalize() throws Throwable {
        // Writes the cookies once more when the object is garbage collected, before the superclass
        // finalizer runs.
        saveCookies();
        super.finalize();
    }

    // ---------------------------------------------------------------------------------------------
    // 永続
    // ---------------------------------------------------------------------------------------------
    private SharedPreferences getPrefs() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return mContext.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
    }

    private void saveCookies() {
        // Picks the serializer: hand-built org.json on S and later, Gson below that; both write
        // the same preference key, and each load branch reads only its own format.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            try {
                JSONArray ja = new JSONArray();
                for (HttpCookie cookie : mCookieStore.getCookies()) {
                    JSONObject jo = new JSONObject();
                    jo.put("domain", cookie.getDomain());
                    jo.put("httpOnly", cookie.isHttpOnly());
                    jo.put("maxAge", cookie.getMaxAge());
                    jo.put("name", cookie.getName());
                    jo.put("path", cookie.getPath());
                    jo.put("secure", cookie.getSecure());
                    jo.put("toDiscard", cookie.getDiscard());
                    jo.put("value", cookie.getValue());
                    jo.put("version", cookie.getVersion());

                    // whenCreated has no public accessor, so it is read by reflection
                    Field whenCreatedField = cookie.getClass().getDeclaredField("whenCreated");
                    whenCreatedField.setAccessible(true);
                    jo.put("whenCreated", whenCreatedField.getLong(cookie));

                    ja.put(jo);
                }

                // The array is fully built before the editor opens, so an exception partway
                // through the loop leaves the previously saved JSON in place.
                String json = ja.toString();

                SharedPreferences.Editor editor = getPrefs().edit();
                editor.putString(PREFERENCEKEY_COOKIES, json);
                // commit writes synchronously, so the data is on disk before add or remove
                // returns.
                editor.commit();

                LogUtil.d("json length : " + json.length());
            } catch (Exception e) {
            }
        } else {
            Gson gson = new Gson();
            String json = gson.toJson(mCookieStore.getCookies());

            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(PREFERENCEKEY_COOKIES, json);
            editor.commit();

            LogUtil.d("json length : " + json.length());
        }
    }

    private void loadCookies() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            try {
                SharedPreferences prefs = getPrefs();
                String json = prefs.getString(PREFERENCEKEY_COOKIES, PREFERENCE_COOKIES_DEFAULT);
                JSONArray ja = new JSONArray(json);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    // Entries without a name or value are skipped; any other missing key throws
                    // JSONException, which ends loading there and keeps the cookies already added.
                    if (jo.isNull("name") || jo.isNull("value")) {
                        continue;
                    }

                    HttpCookie cookie = new HttpCookie(jo.getString("name"), jo.getString("value"));
                    cookie.setDomain(jo.getString("domain"));
                    cookie.setHttpOnly(jo.getBoolean("httpOnly"));
                    cookie.setMaxAge(jo.getLong("maxAge"));
                    cookie.setPath(jo.getString("path"));
                    cookie.setSecure(jo.getBoolean("secure"));
                    cookie.setDiscard(jo.getBoolean("toDiscard"));
                    cookie.setVersion(jo.getInt("version"));

                    // whenCreated has no public setter, so it is restored by reflection
                    Field whenCreatedField = cookie.getClass().getDeclaredField("whenCreated");
                    whenCreatedField.setAccessible(true);
                    whenCreatedField.setLong(cookie, jo.getLong("whenCreated"));

                    // Uses the same domain-based URI as add, so a restored cookie is found the
                    // same way as a newly added one.
                    mCookieStore.add(URI.create(cookie.getDomain()), cookie);
                }
            } catch (Exception e) {
            }
        } else {
            SharedPreferences prefs = getPrefs();
            String json = prefs.getString(PREFERENCEKEY_COOKIES, PREFERENCE_COOKIES_DEFAULT);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<HttpCookie> element type, so Gson
            // builds HttpCookie objects instead of generic maps.
            List<HttpCookie> cookies = gson.fromJson(json, new TypeToken<List<HttpCookie>>() {}.getType());
            for (HttpCookie cookie : cookies) {
                mCookieStore.add(URI.create(cookie.getDomain()), cookie);
            }

            LogUtil.d("json length : " + json.length());
        }
    }
}
