/*
 * Stores the app's data in one SQLite database behind a shared adapter. The database holds a
 * key/value const table for login state, passwords and cached texts, and tables for a master event
 * list, a user's saved events, per-member entry records for those events, and a company event
 * list. Every public method opens the helper, runs its SQL and closes the helper again, so no
 * connection stays open between calls. Event rows are scoped by login year, and user and entry
 * rows also by company and staff ID, all read from a cached LoginInfo that login() and logout()
 * rebuild. Master and company lists are replaced from downloaded data, then queried step by step
 * to fill cascading pickers.
 */
package jp.taltanor.android.job.EventAms.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.collection.SparseArrayCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import jp.taltanor.android.job.EventAms.MyApplication;
import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.model.ApiResponseCompanyEvents;
import jp.taltanor.android.job.EventAms.model.CompanyEvent;
import jp.taltanor.android.job.EventAms.model.EventEntry;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.Utils;

/**
 * データベース管理クラス
 */
public class DBAdapter {

    //DB名
    static final String DATABASE_NAME = "EventAms.db";
    //DBバージョン
    static final int DATABASE_VERSION = 3;

    /**
     * Stored form of eventDate in tblEvent and tblOwnEvent. Year, month and day are zero-padded,
     * so comparing the text orders rows the same way as the dates. The ORDER BY eventDate clauses
     * and the comparisons with SQLite date('now') in userEventSelect depend on this.
     */
    public static final String EVENT_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Picker label for a day, with no padding: month 3, day 5 becomes 3/5. It is stored in
     * comboDate so the picker queries can match the exact label the user chose.
     */
    public static final String COMBO_DATE_FORMAT = "M/d";
    /**
     * Picker label for a month: the year, a slash, then the unpadded month. It is stored in
     * comboMonth and matched by equality in the date, event and area queries.
     */
    public static final String COMBO_MONTH_FORMAT = "yyyy/M";
    /**
     * Format of each day inside the TSV eventPeriod column, and the input side of the three
     * conversions in eventMasterReplaceFromTsv.
     */
    public static final String EVENT_PERIOD_FORMAT = "yyyy/M/d";

    private static final boolean EVENT_SELECT_DUMMY = false;

    //固定値テーブル名
    private static final String TABLE_CONST = "const";
    //マスタイベントテーブル名
    private static final String tblEvent = "tblEvent";
    //個人イベントテーブル名
    private static final String tblUserEvent = "tblUserEvent";
    //応募テーブル名
    private static final String tblEventEntry = "tblEventEntry";

    //各テーブルのキー項目
    //固定値キー名
    private static final String CONST_CST_KEY = "cst_key";
    private static final String CONST_CST_VALUE = "cst_value";

    //全テーブルログイン固定値キー名
    private static final String CONST_DATA_KEY_LOGIN_YEAR = "login_year";
    private static final String CONST_DATA_KEY_LOGIN_CORPID = "login_corpId";
    private static final String CONST_DATA_KEY_LOGIN_EMPSTAFFID = "login_empStaffId";

    //各種データ固定値キー名
    private static final String CONST_DATA_KEY_PASS_DEFAULT = "pass_default";
    private static final String CONST_DATA_KEY_PASS_ANY = "pass_any";

    /**
     * Prefix only. getConstValueEventMasterTimeStampKey appends an underscore and the login year,
     * so each year keeps its own timestamp row, and the delete method removes every year's row
     * with one LIKE prefix.
     */
    private static final String CONST_DATA_KEY_EVENT_MASTER_TIMESTAMP = "evnt_master_timestamp";
    private static final String CONST_DATA_KEY_FISCAL_YEAR = "fiscal_year";
    /**
     * Also used with an underscore and the login year appended (see getConstValueAnnounceKey), so
     * announcements for different years are kept apart.
     */
    private static final String CONST_DATA_KEY_ANNOUNCE = "announce";
    private static final String CONST_DATA_KEY_TERMS = "terms";
    /**
     * Stored under this bare key with no year suffix, although deleteConstValueCompanyName removes
     * it by prefix match.
     */
    private static final String CONST_DATA_KEY_COMPANY_NAME = "company";
    private static final String CONST_DATA_KEY_REQUEST_DATE = "request_date";

    //tblEvent
    private static final String eventId = "eventId";
    private static final String eventName = "eventName";
    private static final String eventAreaId = "eventAreaId";
    private static final String eventAreaName = "eventAreaName";
    private static final String eventPrefId = "eventPrefId";
    private static final String eventPref = "eventPref";
    private static final String eventPeriod = "eventPeriod";
    private static final String eventDate = "eventDate";
    private static final String comboDate = "comboDate";
    private static final String comboMonth = "comboMonth";

    //tblUserEvent
    private static final String createDate = "createDate";

    //tblEventEntry
    private static final String memberId = "memberId";
    private static final String entryDateTime = "entryDateTime";
    private static final String entryStatus = "entryStatus";

    //ログイン情報保持
    private static LoginInfo sLoginInfo = null;

    //暗号化済みDBパスワードを初期値に利用
    //リソースからは暗号化済み値を事前に取得しておく
    private static final String CONST_DATA_VALUE_PASS_DEFAULT =
            MyApplication.getAppContext().getString(R.string.pass_default_encrypted);

    //DB基本処理
    protected final Context context;
    /**
     * db is reassigned on every open(). Methods use it only between their own open() and close(),
     * and never keep it across calls.
     */
    protected DatabaseHelper dbHelper;
    protected SQLiteDatabase db;

    /**
     * インスタンス取得関係
     */
    //シングルトン実装する
    private static DBAdapter sDBAdapter = null;
    /**
     * Creates the shared adapter lazily with the application context. The method is synchronized,
     * so two threads making the first call still build only one instance. Loading this class
     * already reads a string resource through MyApplication.getAppContext(), so the application
     * context must exist before DBAdapter is first touched.
     */
    public static synchronized DBAdapter getInstance() {
        if (sDBAdapter == null) {
            sDBAdapter = new DBAdapter(MyApplication.getAppContext());
        }
        return sDBAdapter;
    }

    /**
     * Creating the helper does not open or create the database file. That happens at the first
     * open() through getWritableDatabase, which runs onCreate or onUpgrade when needed.
     */
    public DBAdapter(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Builds the schema on first use and migrates older files. The version number passed to super
     * is what decides whether onUpgrade runs.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.v();
            //新規テーブル定義・初期値投入などの処理を行う

            //固定値を格納するテーブル
            String constValues = "CREATE TABLE const (" +
                    "cst_key TEXT, " +
                    "cst_value TEXT, " +
                    "primary key(cst_key)" +
                    ");";
            // cst_key is the primary key, so each key has at most one row, and setConstValue's
            // INSERT OR REPLACE overwrites that row instead of adding a second one.
            db.execSQL(constValues);

            //キー値を格納
            String sqlCstIns;
            // Seeds pass_default with the value read from resources when the class loaded. The
            // remaining keys get rows whose value is NULL; getConstValue returns those as null,
            // and isLogin treats null login values as logged out.
            sqlCstIns = "INSERT INTO " + TABLE_CONST + " (" + CONST_CST_KEY + ", " + CONST_CST_VALUE
                    + ") VALUES (\""
                    + "pass_default" + "\", \""
                    + CONST_DATA_VALUE_PASS_DEFAULT
                    + "\");";
            db.execSQL(sqlCstIns);
            sqlCstIns = "INSERT INTO " + TABLE_CONST + " (" + CONST_CST_KEY
                    + ") VALUES (\""
                    + "pass_any"
                    + "\");";
            db.execSQL(sqlCstIns);

            sqlCstIns = "INSERT INTO " + TABLE_CONST + " (" + CONST_CST_KEY
                    + ") VALUES (\""
                    + "login_year"
                    + "\");";
            db.execSQL(sqlCstIns);
            sqlCstIns = "INSERT INTO " + TABLE_CONST + " (" + CONST_CST_KEY
                    + ") VALUES (\""
                    + "login_corpId"
                    + "\");";
            db.execSQL(sqlCstIns);
            sqlCstIns = "INSERT INTO " + TABLE_CONST + " (" + CONST_CST_KEY
                    + ") VALUES (\""
                    + "login_empStaffId"
                    + "\");";
            db.execSQL(sqlCstIns);

            //版元イベントテーブル
            LogUtil.d("tblOwnEventCreate");
            // tblEvent holds one row per event, area and single day. login_year is part of the
            // key, so several years' masters can coexist, and eventMasterReplaceFromTsv replaces
            // one year at a time.
            String tblOwnEventCreate =
                    "CREATE TABLE \"" + tblEvent + "\" (" +
                    "\"" + CONST_DATA_KEY_LOGIN_YEAR + "\" TEXT NOT NULL , " +
                    "\"" + eventId + "\" INTEGER NOT NULL , " +
                    "\"" + eventName + "\" TEXT, " +
                    "\"" + eventAreaId + "\" INTEGER NOT NULL , " +
                    "\"" + eventAreaName + "\" TEXT, " +
                    "\"" + eventPrefId + "\" INTEGER, " +
                    "\"" + eventPref + "\" TEXT, " +
                    "\"" + eventPeriod + "\" TEXT, " +
                    "\"" + eventDate + "\" TEXT NOT NULL , " +
                    "\"" + comboDate + "\" TEXT, " +
                    "\"" + comboMonth + "\" TEXT, " +
                    "PRIMARY KEY (\"" + CONST_DATA_KEY_LOGIN_YEAR + "\", \"" + eventId + "\", \"" + eventAreaId + "\", " + "\"" + eventDate + "\")" +
                    ");";
            db.execSQL(tblOwnEventCreate);

            //個人イベントテーブル
            String tblUserEventCreate =
                    "CREATE TABLE \"" + tblUserEvent + "\" (" +
                            "\"" + CONST_DATA_KEY_LOGIN_YEAR + "\" TEXT NOT NULL , " +
                            "\"" + CONST_DATA_KEY_LOGIN_CORPID + "\" TEXT NOT NULL , " +
                            "\"" + CONST_DATA_KEY_LOGIN_EMPSTAFFID + "\" TEXT NOT NULL , " +
                            "\"" + eventId + "\" INTEGER NOT NULL , " +
                            "\"" + eventName + "\" TEXT, " +
                            "\"" + eventAreaId + "\" INTEGER NOT NULL , " +
                            "\"" + eventAreaName + "\" TEXT, " +
                            "\"" + eventPrefId + "\" INTEGER, " +
                            "\"" + eventPref + "\" TEXT, " +
                            "\"" + eventPeriod + "\" TEXT, " +
                            "\"" + eventDate + "\" TEXT NOT NULL , " +
                            "\"" + createDate + "\" TEXT NOT NULL  DEFAULT CURRENT_TIMESTAMP, " +
                            "PRIMARY KEY (\"" + CONST_DATA_KEY_LOGIN_YEAR + "\", \"" + CONST_DATA_KEY_LOGIN_CORPID  + "\", \"" + CONST_DATA_KEY_LOGIN_EMPSTAFFID  + "\", \"" +
                            eventId + "\", \"" + eventAreaId + "\", " + "\"" + eventDate + "\")" +
                            ");";
            // tblUserEvent rows are scoped to year, company and staff. createDate defaults to the
            // insert time and breaks ties in the ordering used by userEventSelect.
            db.execSQL(tblUserEventCreate);

            //個人の幹事登録状況テーブル
            String tblEventEntryCreate =
                    "CREATE TABLE \"" + tblEventEntry + "\" (" +
                            "\"" + CONST_DATA_KEY_LOGIN_YEAR + "\" TEXT NOT NULL , " +
                            "\"" + CONST_DATA_KEY_LOGIN_CORPID + "\" TEXT NOT NULL , " +
                            "\"" + CONST_DATA_KEY_LOGIN_EMPSTAFFID + "\" TEXT NOT NULL , " +
                            "\"" + eventId + "\" INTEGER NOT NULL , " +
                            "\"" + eventAreaId + "\" INTEGER NOT NULL , " +
                            "\"" + eventDate + "\" TEXT NOT NULL , " +
                            "\"" + memberId + "\" TEXT NOT NULL , " +
                            "\"" + entryDateTime + "\" TEXT NOT NULL , " +
                            "\"" + entryStatus + "\" INTEGER NOT NULL  DEFAULT 0, " +
                            "PRIMARY KEY (\"" + CONST_DATA_KEY_LOGIN_YEAR + "\", \"" + CONST_DATA_KEY_LOGIN_CORPID  + "\", \"" + CONST_DATA_KEY_LOGIN_EMPSTAFFID  + "\", \"" +
                            eventId + "\", \"" + eventAreaId + "\", \"" + eventDate + "\", \"" + memberId + "\", \"" + entryDateTime + "\")" +
                            ");";
            // Each entry row is keyed by the user event's six keys plus memberId and
            // entryDateTime. entryStatus defaults to 0, and eventEntryUpdateSent sets it to 1.
            db.execSQL(tblEventEntryCreate);

            //会社イベント一覧
            String tblCompanyEventCreate =
                    "CREATE TABLE \"tblOwnEvent\" (" +
                            "\"" + CONST_DATA_KEY_LOGIN_YEAR + "\" TEXT NOT NULL , " +
                            "\"corpId\" TEXT NOT NULL, " +
                            "\"" + eventId + "\" INTEGER NOT NULL , " +
                            "\"" + eventName + "\" TEXT NOT NULL , " +
                            "\"eventCtgId\" INTEGER NOT NULL , " +
                            "\"eventCtgName\" TEXT NOT NULL , " +
                            "\"" + DBAdapter.eventPrefId + "\" INTEGER NOT NULL , " +
                            "\"eventPrefName\" TEXT NOT NULL , " +
                            "\"" + DBAdapter.eventPeriod + "\" TEXT NOT NULL , " +
                            "\"" + DBAdapter.eventDate + "\" TEXT NOT NULL , " +
                            "\"" + comboDate + "\" TEXT NOT NULL , " +
                            "\"" + comboMonth + "\" TEXT NOT NULL , " +
                            "PRIMARY KEY (\"" + CONST_DATA_KEY_LOGIN_YEAR + "\", \"corpId\" , \"" + DBAdapter.eventId + "\", \"eventCtgId\", " + "\"" + DBAdapter.eventDate + "\")" +
                            ");";
            // Same columns and key as the table migrate3 creates, so fresh installs and upgraded
            // files end up with identical tblOwnEvent tables.
            db.execSQL(tblCompanyEventCreate);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.v();
            // Case 1 falls through into case 2. A version 1 file therefore runs migrate2, and
            // then, like a version 2 file, reaches migrate3 after the switch. Any other oldVersion
            // throws before migrate3 runs, which makes the opening call fail.
            switch (oldVersion) {
                case 1:
                    migrate2(db, oldVersion, newVersion);
                case 2:
                    break;
                default:
                    throw new IllegalStateException("onUpgrade() with unknown oldVersion " + oldVersion);
            }
            migrate3(db, oldVersion, newVersion);
        }
    }

    /**
     * 1 -> 2: tblEventを作り直す
     */
    private static void migrate2(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table, rather than altering it, discards every stored master row for all
        // years. The table is then recreated empty with the four-column key.
        db.execSQL(
                "DROP TABLE IF EXISTS tblEvent;"
        );

        //版元イベントテーブル
        String tblOwnEventCreate =
                "CREATE TABLE \"" + tblEvent + "\" (" +
                        "\"" + CONST_DATA_KEY_LOGIN_YEAR + "\" TEXT NOT NULL , " +
                        "\"" + eventId + "\" INTEGER NOT NULL , " +
                        "\"" + eventName + "\" TEXT, " +
                        "\"" + eventAreaId + "\" INTEGER NOT NULL , " +
                        "\"" + eventAreaName + "\" TEXT, " +
                        "\"" + eventPrefId + "\" INTEGER, " +
                        "\"" + eventPref + "\" TEXT, " +
                        "\"" + eventPeriod + "\" TEXT, " +
                        "\"" + eventDate + "\" TEXT NOT NULL , " +
                        "\"" + comboDate + "\" TEXT, " +
                        "\"" + comboMonth + "\" TEXT, " +
                        "PRIMARY KEY (\"" + CONST_DATA_KEY_LOGIN_YEAR + "\", \"" + eventId + "\", \"" + eventAreaId + "\", " + "\"" + eventDate + "\")" +
                        ");";
        db.execSQL(tblOwnEventCreate);
    }

    /**
     * 2 -> 3: tblOwnEventを作成
     */
    private static void migrate3(SQLiteDatabase db, int oldVersion, int newVersion) {
        //会社イベントテーブル
        String tblOwnEventCreate =
                "CREATE TABLE \"tblOwnEvent\" (" +
                        "\"" + CONST_DATA_KEY_LOGIN_YEAR + "\" TEXT NOT NULL , " +
                        "\"corpId\" TEXT NOT NULL, " +
                        "\"" + eventId + "\" INTEGER NOT NULL , " +
                        "\"" + DBAdapter.eventName + "\" TEXT NOT NULL , " +
                        "\"eventCtgId\" INTEGER NOT NULL , " +
                        "\"eventCtgName\" TEXT NOT NULL , " +
                        "\"" + DBAdapter.eventPrefId + "\" INTEGER NOT NULL , " +
                        "\"eventPrefName\" TEXT NOT NULL , " +
                        "\"" + DBAdapter.eventPeriod + "\" TEXT NOT NULL , " +
                        "\"" + DBAdapter.eventDate + "\" TEXT NOT NULL , " +
                        "\"" + DBAdapter.comboDate + "\" TEXT NOT NULL , " +
                        "\"" + DBAdapter.comboMonth + "\" TEXT NOT NULL , " +
                        "PRIMARY KEY (\"" + CONST_DATA_KEY_LOGIN_YEAR + "\", \"corpId\" , \"" + DBAdapter.eventId + "\", \"eventCtgId\", " + "\"" + DBAdapter.eventDate + "\")" +
                        ");";
        db.execSQL(tblOwnEventCreate);
    }

    /**
     * Returns this so calls can be chained. Each call asks the helper again; the helper reuses a
     * database that is already open, or opens it and creates or upgrades the file the first time.
     */
    public DBAdapter open(){
        db = dbHelper.getWritableDatabase();

        return this;
    }

    /**
     * Closes the helper's database, which invalidates db for anyone still holding it. Because
     * every method here pairs its own open() with close(), one of these methods called between
     * another's open() and close() would close the database under the outer method.
     */
    public void close() {
        dbHelper.close();
    }

    /*******************
     *　const_valuesテーブル基本処理ラッパー
     *******************/
    //デバッグ用
    public void logConstValues() {
        LogUtil.v();
        LogUtil.d("key value");
        open();
        Cursor cursor = null;
        try {
            // Writes every const row to the debug log as key, tab, value. An empty table logs a
            // warning instead.
            cursor = db.rawQuery("SELECT * FROM const;", null);
            if (cursor.moveToFirst()) {
                do {
                    LogUtil.d(String.format("%s\t%s",
                            cursor.getString(cursor.getColumnIndex(CONST_CST_KEY)),
                            cursor.getString(cursor.getColumnIndex(CONST_CST_VALUE))));
                } while (cursor.moveToNext());
            } else {
                LogUtil.w("Table:const record not found.");
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
    }

    /**
     * Returns cst_value for the key, or null when the key has no row, its value is NULL, or the
     * query throws. The loop keeps the last row read, but the primary key allows only one. It
     * opens and closes the helper itself, so it must not run while another method holds db open.
     */
    private String getConstValue(String key) {
        String value = null;
        open();
        String[] param = {key};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM "+TABLE_CONST+" WHERE " + CONST_CST_KEY + " = ?;", param);
            if (cursor.moveToFirst()) {
                do {
                    value = cursor.getString(cursor.getColumnIndex(CONST_CST_VALUE));
                } while (cursor.moveToNext());
            } else {
                LogUtil.w("Table:const Key:" + key + " not found.");
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return value;
    }

    /**
     * Upserts one const row: INSERT OR REPLACE deletes any row with the same cst_key and then
     * inserts, so the call either creates or overwrites. It returns false only when SQLite raises
     * SQLException.
     */
    private boolean setConstValue(String key, String value) {
        open();
        String[] param = {key, value};
        boolean result = true;
        try {
            db.execSQL("INSERT OR REPLACE INTO "+TABLE_CONST+
                    " (" + CONST_CST_KEY + " ," + CONST_CST_VALUE + ")" +
                    " VALUES (?,?);", param);
        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        }
        close();
        return result;
    }

    /**
     * Removes every key matching a LIKE pattern. Callers pass a prefix followed by %, so announce%
     * removes announce_ plus each stored year in one statement. In LIKE, _ also matches any single
     * character, and ASCII letters match regardless of case.
     */
    private boolean deleteConstValueLike(String key) {
        open();
        String[] param = {key};
        boolean result = true;
        try {
            db.execSQL("DELETE FROM "+TABLE_CONST +
                    " WHERE " + CONST_CST_KEY + " LIKE ?;", param);
        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        }
        close();
        return result;
    }

    //デフォルトパスワード暗号化取得処理
    public String getConstValuePassDefaultEncrypted() {
        LogUtil.v();
        return getConstValue(CONST_DATA_KEY_PASS_DEFAULT);
    }

    //任意パスワード暗号化取得処理
    public String getConstValuePassAnyEncrypted() {
        LogUtil.v();
        return getConstValue(CONST_DATA_KEY_PASS_ANY);
    }

    //任意パスワード設定処理
    public boolean setConstValuePassAny(String value) {
        LogUtil.v();
        // パスワードはログに出さない
        LogUtil.d("value : " + (TextUtils.isEmpty(value) ? "" : "********"));
        return setConstValue(CONST_DATA_KEY_PASS_ANY, value);
    }

    //ログイン情報取得
    public LoginInfo getLoginInfo() {
        // Builds the cache from const on first use. Later calls return the same snapshot until
        // login() or logout() replaces it. Every table method calls this before its own open(),
        // because building LoginInfo runs three getConstValue calls that each open and close the
        // helper.
        if (sLoginInfo == null) {
            sLoginInfo = new LoginInfo();
        }
        return sLoginInfo;
    }

    //ログイン情報更新
    private void updateLoginInfo() {
        // Rebuilds the cache by rereading the rows just written rather than copying the arguments,
        // so it holds exactly what was stored.
        sLoginInfo = new LoginInfo();
    }

    public String getLoginYear() {
        LogUtil.v();
        // Reads the cached year, not the const row; getConstValueLoginYear below reads the row.
        return getLoginInfo().login_year;
    }

    //ログイン年度取得
    public String getConstValueLoginYear() {
        LogUtil.v();
        return getConstValue(CONST_DATA_KEY_LOGIN_YEAR);
    }

    //ログイン企業ID取得
    public String getConstValueLoginCorpId() {
        LogUtil.v();
        return getConstValue(CONST_DATA_KEY_LOGIN_CORPID);
    }

    //ログインスタッフID取得
    public String getConstValueLoginEmpStaffId() {
        LogUtil.v();
        return getConstValue(CONST_DATA_KEY_LOGIN_EMPSTAFFID);
    }

    //ログイン情報設定処理
    private boolean setConstValueLogin(String year, String corpId, String empStaffId) {
        LogUtil.v();
        LogUtil.d("year:" + year + ", corpId:" + corpId + ", empStaffId:" + empStaffId);
        open();
        boolean result = true;
        // One transaction writes all three keys, so a failure cannot leave a half-replaced login.
        // endTransaction rolls back whenever setTransactionSuccessful was not reached.
        db.beginTransaction();
        try {
            String[] param = {CONST_DATA_KEY_LOGIN_YEAR, year};
            db.execSQL("INSERT OR REPLACE INTO "+TABLE_CONST+
                    " (" + CONST_CST_KEY + " ," + CONST_CST_VALUE + ")" +
                    " VALUES (?,?);", param);
            param = new String[]{CONST_DATA_KEY_LOGIN_CORPID, corpId};
            db.execSQL("INSERT OR REPLACE INTO "+TABLE_CONST+
                    " (" + CONST_CST_KEY + " ," + CONST_CST_VALUE + ")" +
                    " VALUES (?,?);", param);
            param = new String[]{CONST_DATA_KEY_LOGIN_EMPSTAFFID, empStaffId};
            db.execSQL("INSERT OR REPLACE INTO "+TABLE_CONST+
                    " (" + CONST_CST_KEY + " ," + CONST_CST_VALUE + ")" +
                    " VALUES (?,?);", param);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        } finally {
            db.endTransaction();
        }
        close();
        return result;
    }


    //ログイン処理
    public boolean login(int year, String corpId, String empStaffId) {
        LogUtil.v();
        boolean result = true;

        // The empty checks short-circuit before the write, so an empty company or staff ID leaves
        // the stored login unchanged and returns false. The year is stored as its decimal text,
        // which is the form the login_year columns are matched against.
        if(TextUtils.isEmpty(corpId) || TextUtils.isEmpty(empStaffId)||
                !setConstValueLogin(String.valueOf(year), corpId, empStaffId)) {
            result = false;
        }

        // The cache is rebuilt only after a successful write, so a failed login keeps the previous
        // LoginInfo.
        if (result) {
            updateLoginInfo();
        }

        return result;
    }

    //ログアウト処理
    public boolean logout() {
        LogUtil.v();

        // Binding nulls stores NULL in all three values while the rows stay. isLogin then reports
        // logged out, and the rebuilt cache holds nulls.
        boolean result = setConstValueLogin(null, null, null);
        if (result) {
            updateLoginInfo();
        }

        return result;
    }

    //ログイン済みか
    public boolean isLogin() {
        //年度とcorpIdとempStaffIdを個別に確認
        String year = getConstValueLoginYear();
        String corpId = getConstValueLoginCorpId();
        String empStaffId = getConstValueLoginEmpStaffId();

        // Reads the const table directly instead of the cache, so it reflects the stored state
        // even before sLoginInfo is built. If any of the three values is null or empty, the result
        // is not logged in.
        if(TextUtils.isEmpty(year) || TextUtils.isEmpty(corpId) || TextUtils.isEmpty(empStaffId)) {
            LogUtil.d("isLogin : false");
            return false;
        }
        LogUtil.d("isLogin : true");
        return true;
    }



    /********************
     * 各種固定値取得・設定処理
     ********************/

    //イベントマスタタイムスタンプ・年度対応
    //キー取得
    public String getConstValueEventMasterTimeStampKey() {
        // Appends the cached year: a year value Y gives evnt_master_timestamp_Y. With no login,
        // Java string concatenation turns the null year into the text null, so that becomes the
        // suffix.
        return CONST_DATA_KEY_EVENT_MASTER_TIMESTAMP + "_" + getLoginInfo().login_year;
    }

    //イベントマスタタイムスタンプ設定処理
    public boolean setConstValueEventMasterTimeStamp(long value) {
        LogUtil.v();
        LogUtil.d("value : " + value);
        // Stored as decimal text and parsed back by the getter below.
        return setConstValue(getConstValueEventMasterTimeStampKey(), String.valueOf(value));
    }

    //イベントマスタタイムスタンプ取得処理
    public long getConstValueEventMasterTimeStamp() {
        LogUtil.v();
        String value = getConstValue(getConstValueEventMasterTimeStampKey());
        // A missing key or a NULL value reads as 0. Stored text that is not a whole number makes
        // Long.valueOf throw NumberFormatException, which nothing here catches.
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            return Long.valueOf(value);
        }
    }

    //イベントマスタタイムスタンプ削除（複数年度対応）処理
    public boolean deleteConstValueEventMasterTimeStamp() {
        LogUtil.v();
        // The prefix delete removes this timestamp for every year, not only the logged-in one.
        return deleteConstValueLike(CONST_DATA_KEY_EVENT_MASTER_TIMESTAMP + "%");
    }

    //年度設定処理
    public boolean setConstValueFiscalYear(String value) {
        LogUtil.v();
        LogUtil.d("value : " + value);
        return setConstValue(CONST_DATA_KEY_FISCAL_YEAR, value);
    }

    //年度取得処理
    public String getConstValueFiscalYear() {
        LogUtil.v();
        return getConstValue(CONST_DATA_KEY_FISCAL_YEAR);
    }

    //お知らせ情報キー取得・年度対応
    public String getConstValueAnnounceKey() {
        // Year-suffixed like the timestamp key, so each year's announcement is read back only
        // while that year is logged in.
        return CONST_DATA_KEY_ANNOUNCE + "_" + getLoginInfo().login_year;
    }

    //お知らせ情報設定処理
    public boolean setConstValueAnnounce(String value) {
        LogUtil.v();
        LogUtil.d("value : " + value);
        return setConstValue(getConstValueAnnounceKey(), value);
    }

    //お知らせ情報取得
    public String getConstValueAnnounce() {
        LogUtil.v();
        return getConstValue(getConstValueAnnounceKey());
    }

    //お知らせ情報削除（複数年度対応）処理
    public boolean deleteConstValueAnnounce() {
        LogUtil.v();
        // Clears the announcements of all years in one statement.
        return deleteConstValueLike(CONST_DATA_KEY_ANNOUNCE + "%");
    }

    //利用規約保存処理
    public boolean setConstValueTerms(String value) {
        LogUtil.v();
        LogUtil.d("value : " + value);
        return setConstValue(CONST_DATA_KEY_TERMS, value);
    }

    //利用規約取得処理
    public String getConstValueTerms() {
        LogUtil.v();
        return getConstValue(CONST_DATA_KEY_TERMS);
    }

    //会社名保存処理
    public boolean setConstValueCompanyName(String value) {
        LogUtil.v();
        LogUtil.d("value : " + value);
        return setConstValue(CONST_DATA_KEY_COMPANY_NAME, value);
    }

    //会社名取得処理
    public String getConstValueCompanyName() {
        LogUtil.v();
        return getConstValue(CONST_DATA_KEY_COMPANY_NAME);
    }

    //会社名削除（複数年度対応）処理
    public boolean deleteConstValueCompanyName() {
        LogUtil.v();
        // The company name key has no year suffix, so this pattern removes that single key and any
        // other key that begins with company.
        return deleteConstValueLike(CONST_DATA_KEY_COMPANY_NAME + "%");
    }

    //リクエスト日保存処理
    public boolean setConstValueRequestDate(String value) {
        LogUtil.v();
        LogUtil.d("value : " + value);
        return setConstValue(CONST_DATA_KEY_REQUEST_DATE, value);
    }

    //リクエスト日取得処理
    public String getConstValueRequestDate() {
        LogUtil.v();
        return getConstValue(CONST_DATA_KEY_REQUEST_DATE);
    }

    //リクエスト日削除（複数年度対応）処理
    public boolean deleteConstValueRequestDate() {
        LogUtil.v();
        // request_date is stored without a suffix, so this prefix delete clears the one stored
        // value.
        return deleteConstValueLike(CONST_DATA_KEY_REQUEST_DATE + "%");
    }

    //指定した年度を除いてイベント関連テーブルのデータを削除
    public boolean deleteDataNotInYears(int[] years) {
        LogUtil.v();
        // An empty array returns false before the database is opened, and no table is touched.
        if(years.length == 0) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        // Builds a quoted, comma-separated list because the login_year columns are TEXT: years {1,
        // 2} become '1', '2'. The values are ints, so only digits and minus signs reach the SQL
        // text.
        for(int year : years) {
            if(sb.length() > 0) {
                sb.append(", ");
            }
            sb.append("'").append(year).append("'");
        }
        String list = sb.toString();
        boolean result = true;
        LogUtil.d("not in (" + list + ")");
        open();
        // All three deletes share one transaction, so the tables are trimmed together or not at
        // all. tblOwnEvent and the const table are left as they are.
        db.beginTransaction();
        try {
            String sql = String.format("DELETE FROM " + tblEvent + " WHERE " + CONST_DATA_KEY_LOGIN_YEAR + " NOT IN (%s);", list);
            db.execSQL(sql);
            sql = String.format("DELETE FROM " + tblUserEvent + " WHERE " + CONST_DATA_KEY_LOGIN_YEAR + " NOT IN (%s);", list);
            db.execSQL(sql);
            sql = String.format("DELETE FROM " + tblEventEntry + " WHERE " + CONST_DATA_KEY_LOGIN_YEAR + " NOT IN (%s);", list);
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
            result = false;
        } finally {
            db.endTransaction();
        }

        close();
        return result;
    }

    /********************
     * tblEventデータベース処理
     ********************/
    //Cursorデータ取得関数
    private UserEvent generateUserEventFromTblEventWithAllColumn(Cursor cursor) {
        // Master rows carry no creation time or entry state, so those two slots get null and the
        // no-entry status.
        return new UserEvent(
                cursor.getInt(cursor.getColumnIndex(eventId)),
                cursor.getString(cursor.getColumnIndex(eventName)),
                cursor.getInt(cursor.getColumnIndex(eventAreaId)),
                cursor.getString(cursor.getColumnIndex(eventAreaName)),
                cursor.getInt(cursor.getColumnIndex(eventPrefId)),
                cursor.getString(cursor.getColumnIndex(eventPref)),
                cursor.getString(cursor.getColumnIndex(eventPeriod)),
                cursor.getString(cursor.getColumnIndex(eventDate)),
                null,
                UserEvent.ENTRY_STATUS_NO_ENTRY
        );
    }

    /**
     * Replaces the logged-in year's master rows from TSV text in one transaction. The old rows are
     * deleted first inside it, so if any line fails, the rollback restores the previous list. Rows
     * of other years are kept, and any exception returns false.
     */
    public boolean eventMasterReplaceFromTsv(String tsv) {
        LogUtil.v();
        LoginInfo loginInfo = getLoginInfo();
        open();
        db.beginTransaction();
        boolean result = true;
        try {
            String[] param;
            param = new String[]{loginInfo.login_year};
            db.execSQL("DELETE FROM tblEvent WHERE login_year = ?;", param);

            String[] eachLine = tsv.split("\n");
            // The first line is skipped as a header, so input without a newline produces an empty
            // master. A trailing newline adds no extra line because split drops trailing empty
            // strings.
            for(String line : Arrays.asList(eachLine).subList(1, eachLine.length)) {
                // The -1 limit keeps trailing empty fields, so a line whose last columns are empty
                // still has indexes up to 6. A line with fewer than seven fields throws and rolls
                // back the whole import.
                String[] rowData = line.split("\t", -1);
                // Column 4 may be quoted and list several days separated by commas, so the quotes
                // are stripped before splitting. One row is written per day, and all of them share
                // the same eventPeriod text.
                String[] eventDates = escapeQuote(rowData[4]).split(",");
                for (String onceADay : eventDates) {
                    // Each day in yyyy/M/d form is rewritten three ways. Month 3, day 5 gives the
                    // year followed by -03-05 in eventDate, 3/5 in comboDate, and the year, a
                    // slash and 3 in comboMonth.
                    String eventDate = Utils.dateStringToString(onceADay, EVENT_PERIOD_FORMAT, EVENT_DATE_FORMAT, Utils.getDefaultLocale());
                    String comboDate = Utils.dateStringToString(onceADay, EVENT_PERIOD_FORMAT, COMBO_DATE_FORMAT, Utils.getDefaultLocale());
                    String comboMonth = Utils.dateStringToString(onceADay, EVENT_PERIOD_FORMAT, COMBO_MONTH_FORMAT, Utils.getDefaultLocale());
                    // TSV column order: 0 id, 1 name, 2 area id, 3 area name, 4 period, 5
                    // prefecture id, 6 prefecture name. The period column is stored unsplit as
                    // eventPeriod. IDs are bound as text, and the INTEGER column affinity stores
                    // numeric text as numbers.
                    param = new String[]{loginInfo.login_year, escapeQuote(rowData[0]),
                            escapeQuote(rowData[1]), escapeQuote(rowData[2]), escapeQuote(rowData[3]),
                            escapeQuote(rowData[5]), escapeQuote(rowData[6]), escapeQuote(rowData[4]),
                            eventDate, comboDate, comboMonth};
                    // OR REPLACE keeps the later row when two lines share year, id, area and day,
                    // instead of failing on the primary key.
                    db.execSQL("INSERT OR REPLACE INTO tblEvent (login_year, eventId ,eventName ,eventAreaId" +
                            " ,eventAreaName ,eventPrefId ,eventPref, eventPeriod, eventDate, comboDate, comboMonth) VALUES (?,?,?,?,?,?,?,?,?,?,?);", param);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
            result = false;
        } finally {
            db.endTransaction();
            close();
        }
        return result;
    }

    /**
     * Undoes CSV-style quoting only when the token both starts and ends with a double quote. The
     * outer pair is removed and each doubled quote collapses to one, so "a""b" becomes a"b. Other
     * tokens are returned unchanged.
     */
    private String escapeQuote(String token) {
        if (token.startsWith("\"") && token.endsWith("\"")) {
            return token.substring(1, token.length() - 1).replaceAll("\"\"", "\"");
        } else {
            return token;
        }
    }

    public ArrayList<UserEvent> eventMasterSelectAll() {
        LogUtil.v();
        ArrayList<UserEvent> result = new ArrayList<>();
        LoginInfo loginInfo = getLoginInfo();
        open();
        String[] param = {loginInfo.login_year};
        Cursor cursor = null;
        try {
            // Returns the logged-in year's master rows ordered by eventDate, one element per
            // event, area and day. The list is empty when there are no rows or the query fails.
            cursor = db.rawQuery("SELECT * FROM tblEvent WHERE login_year = ? ORDER BY " + eventDate + " ASC;", param);
            if (cursor.moveToFirst()) {
                do {
                    result.add(generateUserEventFromTblEventWithAllColumn(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;

    }

    //コンボボックス取得・日程取得・初期化用
    public ArrayList<Pair<Integer, String>> eventMasterGetPlaces() {
        LogUtil.v();
        ArrayList<Pair<Integer, String>> result = new ArrayList<>();
        LoginInfo loginInfo = getLoginInfo();
        open();
        String[] param = {loginInfo.login_year};
        Cursor cursor = null;
        try {
            // First step of the cascading picker: distinct prefecture id and name pairs for the
            // year, sorted by id. The following steps filter by the name, not the id.
            cursor = db.rawQuery("SELECT DISTINCT eventPrefId, eventPref FROM tblEvent WHERE login_year = ? ORDER BY eventPrefId;", param);
            if (cursor.moveToFirst()) {
                do {
                    result.add(new Pair<>(cursor.getInt(cursor.getColumnIndex(eventPrefId)),
                            cursor.getString(cursor.getColumnIndex(eventPref))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    public ArrayList<Pair<String, String>> eventMasterGetMonths(String prefecture) {
        LogUtil.v();
        ArrayList<Pair<String, String>> result = new ArrayList<>();
        String blankString = "";
        LoginInfo loginInfo = getLoginInfo();
        open();
        // Months with events in the chosen prefecture, returned as comboMonth labels with a blank
        // placeholder first element. A null prefecture is bound as the text null, because
        // String.valueOf turns null into that word.
        String[] param = {loginInfo.login_year, String.valueOf(prefecture)};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT DISTINCT comboMonth FROM tblEvent WHERE login_year = ? AND eventPref = ? ORDER BY eventDate;", param);
            if (cursor.moveToFirst()) {
                do {
                  result.add(new Pair<>(blankString,cursor.getString(cursor.getColumnIndex(comboMonth))));
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    public ArrayList<Pair<Integer, String>> eventMasterGetEvents(String prefecture, String month) {
        LogUtil.v();
        ArrayList<Pair<Integer, String>> result = new ArrayList<>();
        LoginInfo loginInfo = getLoginInfo();
        open();
        String[] param = {loginInfo.login_year, String.valueOf(prefecture), String.valueOf(month)};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT DISTINCT eventName FROM tblEvent WHERE login_year = ? AND eventPref = ? " +
                    "AND comboMonth = ? ORDER BY eventDate", param);
            if (cursor.moveToFirst()) {
                do {
                    // Only names are selected, so -1 fills the id slot. The later steps match on
                    // the name.
                    result.add(new Pair<>(-1,cursor.getString(cursor.getColumnIndex(eventName))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    public ArrayList<Pair<String, String>> eventMasterGetDates(String prefecture, String month, String event) {
        LogUtil.v();
        ArrayList<Pair<String, String >> result = new ArrayList<>();
        String blankString = "";

        LoginInfo loginInfo = getLoginInfo();
        open();
        String[] param = {loginInfo.login_year, String.valueOf(prefecture), String.valueOf(month), String.valueOf(event)};
        Cursor cursor = null;
        try {
            // Day labels for the chosen prefecture, month and event name, taken from comboDate so
            // they match the stored picker text exactly.
            cursor = db.rawQuery("SELECT DISTINCT comboDate FROM tblEvent WHERE login_year = ? AND eventPref = ? " +
                    "AND comboMonth=? AND eventName = ? ORDER BY eventDate;", param);
            if (cursor.moveToFirst()) {
                do {
                    result.add(new Pair<>(blankString, cursor.getString(cursor.getColumnIndex(comboDate))));
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    /**
     * Area names for the full chain of choices, ordered by area id. The id slot holds -1, as the
     * note inside explains.
     */
    public ArrayList<Pair<Integer, String>> eventMasterGetAreas(String prefecture, String month, String event, String date) {
        LogUtil.v();
        ArrayList<Pair<Integer, String>> result = new ArrayList<>();
        LoginInfo loginInfo = getLoginInfo();
        open();
        String[] param = {loginInfo.login_year, String.valueOf(prefecture), String.valueOf(month), String.valueOf(event), String.valueOf(date)};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT DISTINCT eventAreaName FROM tblEvent WHERE login_year = ? AND eventPref = ? "
                    + "AND comboMonth = ? AND eventName = ? AND comboDate = ? ORDER BY eventAreaId;", param);
            if (cursor.moveToFirst()) {
                do {
                    //NOTE
                    //エリアIDないので-1に
                    result.add(new Pair<>(-1,cursor.getString(cursor.getColumnIndex(eventAreaName))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    /**
     * Resolves the five picker choices to one master row, returned as a UserEvent, or null when
     * nothing matches or the query throws. On a new cursor, moveToNext lands on the first row, so
     * if names repeat, only the first match is used.
     */
    public UserEvent eventMasterSelectWithSpinner(String prefecture, String month, String event, String date, String area) {
        LogUtil.v();
        UserEvent result = null;
        LoginInfo loginInfo = getLoginInfo();
        open();
        String[] param = {loginInfo.login_year, String.valueOf(prefecture), String.valueOf(month), String.valueOf(event), String.valueOf(date), String.valueOf(area)};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM tblEvent WHERE login_year = ? AND eventPref = ? AND " +
                    "comboMonth = ? AND eventName = ? AND comboDate = ? AND eventAreaName = ?;", param);
            if (cursor.moveToNext()) {
                result = generateUserEventFromTblEventWithAllColumn(cursor);
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    /********************
     * tblUserEventデータベース処理
     ********************/
    public enum UserEventType {
        /**
         * Events dated today or later, in device-local time.
         */
        CURRENT,
        /**
         * Events dated before today; today's events belong to CURRENT, so the two never overlap.
         */
        PAST,
        /**
         * Events dated more than 60 days before today.
         */
        OLD
    }

    //Cursorデータ取得関数
    private UserEvent generateUserEventFromTblUserEventWithAllColumnAndEntryStatus(Cursor cursor) {
        // Reads entryStatus from the computed column that the join in userEventSelectAll and
        // userEventSelect adds. It therefore needs their cursors, not plain tblUserEvent rows.
        return new UserEvent(
                cursor.getInt(cursor.getColumnIndex(eventId)),
                cursor.getString(cursor.getColumnIndex(eventName)),
                cursor.getInt(cursor.getColumnIndex(eventAreaId)),
                cursor.getString(cursor.getColumnIndex(eventAreaName)),
                cursor.getInt(cursor.getColumnIndex(eventPrefId)),
                cursor.getString(cursor.getColumnIndex(eventPref)),
                cursor.getString(cursor.getColumnIndex(eventPeriod)),
                cursor.getString(cursor.getColumnIndex(eventDate)),
                cursor.getString(cursor.getColumnIndex(createDate)),
                cursor.getInt(cursor.getColumnIndex(entryStatus))
        );
    }

    //ユーザーイベント追加処理
    public boolean userEventInsert(UserEvent item) {
        LogUtil.v();
        LoginInfo loginInfo = getLoginInfo();
        open();
        // Every value is bound as text, and String.valueOf turns a null name or period into the
        // word null rather than SQL NULL. createDate is left to its column default.
        String[] param = {loginInfo.login_year, loginInfo.login_corpId,
                loginInfo.login_empStaffId, String .valueOf(item.eventId),
                String .valueOf(item.eventName), String .valueOf(item.eventAreaId),
                String .valueOf(item.eventAreaName), String .valueOf(item.eventPrefId),
                String .valueOf(item.eventPref), String .valueOf(item.eventPeriod),
                String .valueOf(item.eventDate)};
        boolean result = true;
        try {
            // Plain INSERT: saving the same year, company, staff, event, area and day twice
            // violates the primary key, and the call returns false instead of overwriting.
            db.execSQL("INSERT INTO tblUserEvent " +
                    "(login_year, login_corpId, login_empStaffId" +
                    ", eventId, eventName, eventAreaId, eventAreaName" +
                    ", eventPrefId, eventPref, eventPeriod, eventDate" +
                    ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", param);
        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        }
        close();
        return result;
    }

    //ユーザーイベントselect処理
    public ArrayList<UserEvent> userEventSelectAll() {
        LogUtil.v();
        ArrayList<UserEvent> result = new ArrayList<>();
        LoginInfo loginInfo = getLoginInfo();
        open();
        String[] param = {loginInfo.login_year, loginInfo.login_corpId, loginInfo.login_empStaffId};
        Cursor cursor = null;
        try {
            // The subquery reduces each event's entries to their lowest status, and the outer join
            // keeps events that have none, shown as 2. Any unsent entry (0) gives 0, all sent (1)
            // gives 1, and no entries gives 2. No ORDER BY is given.
            cursor = db.rawQuery("SELECT a.*, ifnull(b.entryStatus, 2) AS entryStatus " +
                    "FROM tblUserEvent AS a LEFT OUTER JOIN (SELECT login_year, login_corpId" +
                    ", login_empStaffId, eventId, eventAreaId, eventDate" +
                    ", min(entryStatus) AS entryStatus FROM tblEventEntry GROUP BY login_year" +
                    ", login_corpId, login_empStaffId, eventId, eventAreaId, eventDate) AS b ON a.login_year = b.login_year " +
                    "AND a.login_corpId = b.login_corpId AND a.login_empStaffId = b.login_empStaffId " +
                    "AND a.eventId = b.eventId AND a.eventAreaId = b.eventAreaId " +
                    "AND a.eventDate = b.eventDate " +
                    "WHERE a.login_year = ? " +
                    "AND a.login_corpId = ? " +
                    "AND a.login_empStaffId = ?", param);
            if (cursor.moveToFirst()) {
                do {
                    result.add(generateUserEventFromTblUserEventWithAllColumnAndEntryStatus(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    //ユーザーイベントselect処理
    //  指定した期間でSELECTする
    public ArrayList<UserEvent> userEventSelect(UserEventType userEventType) {
        LogUtil.v();
        ArrayList<UserEvent> ret_value = new ArrayList<>();
        LoginInfo info = getLoginInfo();

        String sql;
        // The cases differ only in the date test and ORDER BY; all reuse the same status join as
        // userEventSelectAll. date('now','localtime') yields zero-padded year-month-day text, so
        // comparing it with eventDate as text follows date order.
        switch (userEventType) {
            case CURRENT:
                //SELECT
                // >下記条件
                // 終了日が現在以降（本日含む）のもの
                // 並び順
                // 開催日が新しい順、その中で登録日が新しい順
                sql = "SELECT a.*, ifnull(b.entryStatus, 2) AS entryStatus " +
                        "FROM tblUserEvent AS a LEFT OUTER JOIN (SELECT login_year, login_corpId" +
                        ", login_empStaffId, eventId, eventAreaId, eventDate" +
                        ", min(entryStatus) AS entryStatus FROM tblEventEntry GROUP BY login_year" +
                        ", login_corpId, login_empStaffId, eventId, eventAreaId, eventDate) AS b ON a.login_year = b.login_year " +
                        "AND a.login_corpId = b.login_corpId AND a.login_empStaffId = b.login_empStaffId " +
                        "AND a.eventId = b.eventId AND a.eventAreaId = b.eventAreaId " +
                        "AND a.eventDate = b.eventDate " +
                        "WHERE a.login_year = ? " +
                        "AND a.login_corpId = ? " +
                        "AND a.login_empStaffId = ? " +
                        "AND a.eventDate >= date('now', 'localtime') " +
                        "ORDER BY a.eventDate DESC, a.createDate DESC";
                break;
            // Ordered newest event first; within one day, the earliest-saved row comes first.
            case PAST:
                //SELECT
                // >下記条件
                // 終了日が昨日以前
                // 並び順
                // 終了日が新しい順、その中で登録日が古い順
                sql = "SELECT a.*, ifnull(b.entryStatus, 2) AS entryStatus " +
                        "FROM tblUserEvent AS a LEFT OUTER JOIN (SELECT login_year, login_corpId" +
                        ", login_empStaffId, eventId, eventAreaId, eventDate" +
                        ", min(entryStatus) AS entryStatus FROM tblEventEntry GROUP BY login_year" +
                        ", login_corpId, login_empStaffId, eventId, eventAreaId, eventDate) AS b ON a.login_year = b.login_year " +
                        "AND a.login_corpId = b.login_corpId AND a.login_empStaffId = b.login_empStaffId " +
                        "AND a.eventId = b.eventId AND a.eventAreaId = b.eventAreaId " +
                        "AND a.eventDate = b.eventDate " +
                        "WHERE a.login_year = ? " +
                        "AND a.login_corpId = ? " +
                        "AND a.login_empStaffId = ? " +
                        "AND a.eventDate < date('now', 'localtime') " +
                        "ORDER BY a.eventDate DESC, a.createDate";
                break;
            // The cutoff is 60 days before today and the comparison is strict, so an event exactly
            // 60 days old is not included. No ordering is applied.
            case OLD:
                //SELECT
                // >下記条件
                // 60日以上前に終了したもの
                sql = "SELECT a.*, ifnull(b.entryStatus, 2) AS entryStatus " +
                        "FROM tblUserEvent AS a LEFT OUTER JOIN (SELECT login_year, login_corpId" +
                        ", login_empStaffId, eventId, eventAreaId, eventDate" +
                        ", min(entryStatus) AS entryStatus FROM tblEventEntry GROUP BY login_year" +
                        ", login_corpId, login_empStaffId, eventId, eventAreaId, eventDate) AS b ON a.login_year = b.login_year " +
                        "AND a.login_corpId = b.login_corpId AND a.login_empStaffId = b.login_empStaffId " +
                        "AND a.eventId = b.eventId AND a.eventAreaId = b.eventAreaId " +
                        "AND a.eventDate = b.eventDate " +
                        "WHERE a.login_year = ? " +
                        "AND a.login_corpId = ? " +
                        "AND a.login_empStaffId = ? " +
                        "AND a.eventDate < date('now', 'localtime', '-60 days')";
                break;
            default:
                sql = "SELECT a.*, ifnull(b.entryStatus, 2) AS entryStatus " +
                        "FROM tblUserEvent AS a LEFT OUTER JOIN (SELECT login_year, login_corpId" +
                        ", login_empStaffId, eventId, eventAreaId, eventDate" +
                        ", min(entryStatus) AS entryStatus FROM tblEventEntry GROUP BY login_year" +
                        ", login_corpId, login_empStaffId, eventId, eventAreaId, eventDate) AS b ON a.login_year = b.login_year " +
                        "AND a.login_corpId = b.login_corpId AND a.login_empStaffId = b.login_empStaffId " +
                        "AND a.eventId = b.eventId AND a.eventAreaId = b.eventAreaId " +
                        "AND a.eventDate = b.eventDate " +
                        "WHERE a.login_year = ? " +
                        "AND a.login_corpId = ? " +
                        "AND a.login_empStaffId = ? " +
                        "AND ";
                break;
        }

        // Login values were read before open(); see getLoginInfo for why that order matters.
        open();
        String[] param = {info.login_year, info.login_corpId, info.login_empStaffId};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, param);
            if (cursor.moveToFirst()) {
                do {
                    ret_value.add(generateUserEventFromTblUserEventWithAllColumnAndEntryStatus(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return ret_value;
    }

    /**
     * Removes one user event and every entry row filed under the same six keys. It runs on the
     * caller's open database and transaction, so both deletes commit together.
     */
    private void userEventDeleteProcess(SQLiteDatabase db, LoginInfo loginInfo, UserEvent item) {
        String[] param;
        // ユーザーイベント削除（すべて）
        param = new String[]{loginInfo.login_year, loginInfo.login_corpId,
                loginInfo.login_empStaffId, String .valueOf(item.eventId),
                String .valueOf(item.eventAreaId), String .valueOf(item.eventDate)};
        db.execSQL("DELETE FROM tblUserEvent "
                + "WHERE login_year = ? AND login_corpId = ? "
                + "AND login_empStaffId = ? AND eventId = ? "
                + "AND eventAreaId = ? AND eventDate = ?;", param);

        // 幹事登録状況削除（すべて）
        param = new String[]{loginInfo.login_year, loginInfo.login_corpId,
                loginInfo.login_empStaffId, String .valueOf(item.eventId),
                String .valueOf(item.eventAreaId), String .valueOf(item.eventDate)};
        db.execSQL("DELETE FROM tblEventEntry "
                + "WHERE login_year = ? AND login_corpId = ? "
                + "AND login_empStaffId = ? AND eventId = ? "
                + "AND eventAreaId = ? AND eventDate = ?;", param);
    }

    // ユーザーイベント削除（複数）
    public boolean userEventDelete(ArrayList<UserEvent> items) {
        LogUtil.v();
        LoginInfo loginInfo = getLoginInfo();
        open();
        // One transaction covers the whole list, so an SQLException on any item also rolls back
        // the deletes of earlier items. Deleting a row that does not exist is not an error.
        db.beginTransaction();
        boolean result = true;
        try {
            for (UserEvent item : items) {
                userEventDeleteProcess(db, loginInfo, item);
            }

            db.setTransactionSuccessful();

        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        } finally {
            db.endTransaction();
            close();
        }
        return result;
    }

    // ユーザーイベント削除（単独）
    public boolean userEventDelete(UserEvent item) {
        LogUtil.v();
        LoginInfo loginInfo = getLoginInfo();
        open();
        // Even a single delete uses a transaction, so the event row and its entries are removed
        // together.
        db.beginTransaction();
        boolean result = true;
        try {
            userEventDeleteProcess(db, loginInfo, item);

            db.setTransactionSuccessful();

        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        } finally {
            db.endTransaction();
            close();
        }
        return result;
    }

    /********************
     * tblEventEntryデータベース処理
     ********************/
    //Cursorデータ取得関数
    private EventEntry generateEventEntryFromCursorWithAllColumn(Cursor cursor) {
        // Expects the full tblEventEntry column set, as the SELECT * in eventEntrySelectUnsent
        // provides.
        return new EventEntry(
                cursor.getInt(cursor.getColumnIndex(eventId)),
                cursor.getInt(cursor.getColumnIndex(eventAreaId)),
                cursor.getString(cursor.getColumnIndex(eventDate)),
                cursor.getString(cursor.getColumnIndex(memberId)),
                cursor.getString(cursor.getColumnIndex(entryDateTime)),
                cursor.getInt(cursor.getColumnIndex(entryStatus))
        );
    }

    //幹事登録追加処理
    private void eventEntryInsertProcess(SQLiteDatabase db, LoginInfo loginInfo, EventEntry item) {
        // INSERT OR REPLACE works on the full eight-column key. Inserting the same member and
        // entry time again overwrites the row, which also resets entryStatus to the item's value.
        String[] param = {loginInfo.login_year, loginInfo.login_corpId,
                loginInfo.login_empStaffId, String .valueOf(item.eventId),
                String .valueOf(item.eventAreaId), String .valueOf(item.eventDate),
                String .valueOf(item.memberId), String .valueOf(item.entryDateTime),
                String .valueOf(item.entryStatus)};
        db.execSQL("INSERT OR REPLACE INTO tblEventEntry " +
                "(login_year, login_corpId, login_empStaffId" +
                ", eventId, eventAreaId, eventDate" +
                ", memberId, entryDateTime, entryStatus" +
                ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?);", param);
    }

    //幹事登録追加処理（複数）
    public boolean eventEntryInsert(List<EventEntry> items) {
        LogUtil.v();
        LoginInfo loginInfo = getLoginInfo();
        open();
        // The batch insert is all-or-nothing through the transaction; a failure on one item drops
        // all of them.
        db.beginTransaction();
        boolean result = true;
        try {
            for (EventEntry item : items) {
                eventEntryInsertProcess(db, loginInfo, item);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        } finally {
            db.endTransaction();
            close();
        }
        return result;
    }

    //幹事登録追加処理（単独）
    public boolean eventEntryInsert(EventEntry item) {
        LogUtil.v();
        LoginInfo loginInfo = getLoginInfo();
        open();
        boolean result = true;
        try {
            // The single insert runs without an explicit transaction, because one statement is
            // atomic on its own.
            eventEntryInsertProcess(db, loginInfo, item);
        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        } finally {
            close();
        }
        return result;
    }


    //応募件数確認処理
    public SparseArrayCompat eventEntryCount(UserEvent item) {
        LogUtil.v();
        SparseArrayCompat result = new SparseArrayCompat();
        LoginInfo loginInfo = getLoginInfo();
        open();
        String[] param = {loginInfo.login_year, loginInfo.login_corpId, loginInfo.login_empStaffId,
                String .valueOf(item.eventId), String .valueOf(item.eventAreaId), String .valueOf(item.eventDate)};
        Cursor cursor = null;
        try {
            // Counts entries per status for one user event and maps status to count. Example: two
            // unsent and three sent entries give {0: 2, 1: 3}. A status with no rows is absent, so
            // get returns null for it.
            cursor = db.rawQuery("SELECT entryStatus, count(entryStatus) AS count FROM tblEventEntry" +
                            " WHERE login_year = ? AND login_corpId = ? AND login_empStaffId = ? AND eventId = ?" +
                            " AND eventAreaId = ? AND eventDate = ?"
                            + " GROUP BY entryStatus;",
                    param);
            if (cursor.moveToFirst()) {
                do {
                    result.put(cursor.getInt(cursor.getColumnIndex(entryStatus)), cursor.getInt(cursor.getColumnIndex("count")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    public ArrayList<EventEntry> eventEntrySelectUnsent(UserEvent item, int limit) {
        LogUtil.v();
        ArrayList<EventEntry> result = new ArrayList<>();
        LoginInfo loginInfo = getLoginInfo();
        open();
        String[] param = {loginInfo.login_year, loginInfo.login_corpId, loginInfo.login_empStaffId,
                String .valueOf(item.eventId), String .valueOf(item.eventAreaId),
                String .valueOf(item.eventDate), String.valueOf(limit)};
        Cursor cursor = null;
        try {
            // Only status 0 rows are returned, at most limit of them. The limit is bound as text,
            // which SQLite converts, and a negative value means no upper bound. No ORDER BY is
            // given.
            cursor = db.rawQuery("SELECT * FROM tblEventEntry WHERE login_year = ? " +
                    "AND login_corpId = ? AND login_empStaffId =  ? " +
                    "AND eventId = ? AND eventAreaId = ?" +
                    " AND eventDate = ?" +
                    " AND entryStatus = 0"
                    + " LIMIT ?;",
                    param);
            if (cursor.moveToFirst()) {
                do {
                    result.add(generateEventEntryFromCursorWithAllColumn(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    public boolean eventEntryUpdateSent(UserEvent userEvent, ArrayList<EventEntry> eventEntryList) {
        LogUtil.v();
        boolean result = true;

        LoginInfo loginInfo = getLoginInfo();

        open();
        db.beginTransaction();
        try {
            for (EventEntry item : eventEntryList) {
                String[] param = {loginInfo.login_year, loginInfo.login_corpId,
                        loginInfo.login_empStaffId, String.valueOf(userEvent.eventId),
                        String.valueOf(userEvent.eventAreaId), String.valueOf(userEvent.eventDate),
                        String.valueOf(item.memberId), String.valueOf(item.entryDateTime)
                };
                // Marks each listed entry as sent (1), matched by the user event's keys plus the
                // entry's memberId and entryDateTime. Entries with no matching row change nothing.
                // All updates share one transaction.
                db.execSQL("UPDATE tblEventEntry" +
                        " SET entryStatus = 1" +
                        " WHERE login_year = ? AND login_corpId = ? AND login_empStaffId = ?" +
                        " AND eventId = ? and eventAreaId = ? and eventDate = ?" +
                        " and memberId = ? and entryDateTime = ?;", param);
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        } finally {
            db.endTransaction();
            close();
        }
        return result;
    }


    /********************
     * tblOwnEventデータベース処理
     ********************/

    //会社のイベント一覧をDBに保存
    public boolean companyEventMasterReplaceFromJson(ApiResponseCompanyEvents apiResponseCompanyEvents) {

        LogUtil.v();
        LoginInfo loginInfo = getLoginInfo();
        open();
        db.beginTransaction();
        boolean result = true;
        try {
            String[] param;
            param = new String[]{loginInfo.login_year};
            // The year's old company rows are deleted inside the same transaction, so a parse or
            // insert failure rolls back to the previous list.
            db.execSQL("DELETE FROM tblOwnEvent WHERE " + CONST_DATA_KEY_LOGIN_YEAR + " = ?;", param);

            //受取ったデータをパースしてDBに保存
            CompanyEvent[] data = apiResponseCompanyEvents.getSuccess().getEventList();


            // API dates arrive as yyyyMMdd and are reformatted into the three stored forms; the
            // raw API text is kept in eventPeriod. Each formatter uses the device default locale.
            SimpleDateFormat sdf_api = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf_eventDate = new SimpleDateFormat(EVENT_DATE_FORMAT);
            SimpleDateFormat sdf_comboDate = new SimpleDateFormat(COMBO_DATE_FORMAT);
            SimpleDateFormat sdf_comboMonth = new SimpleDateFormat(COMBO_MONTH_FORMAT);

            Date date;

            for(CompanyEvent event : data){
                // Text the parser cannot read throws ParseException and aborts the whole import.
                // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls
                // over into a later date instead of failing.
                date = sdf_api.parse(event.getEvent_date());
                // The company ID comes from the login, not from the response.
                param = new String[]{loginInfo.login_year, loginInfo.login_corpId,
                            String.valueOf(event.getEvent_id()), event.getEvent_name(),
                            String.valueOf(event.getEvent_ctg_id()),
                            event.getEvent_ctg_name(), String.valueOf(event.getEvent_pref_id()),
                            event.getEvent_pref_name(), event.getEvent_date(),
                            sdf_eventDate.format(date), sdf_comboDate.format(date),
                            sdf_comboMonth.format(date)};

                db.execSQL("INSERT OR REPLACE INTO tblOwnEvent" +
                                " (login_year, corpId, eventId, eventName, eventCtgId, eventCtgName" +
                                ", eventPrefId, eventPrefName, eventPeriod, eventDate, comboDate, comboMonth)" +
                                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                        param);
            }

            db.setTransactionSuccessful();
        } catch (ParseException e) {
            LogUtil.printStackTrace(e);
            result = false;
        } catch (SQLException e) {
            LogUtil.printStackTrace(e);
            result = false;
        } catch (Exception e) {
            // A null success object or event list ends up here as a NullPointerException, and the
            // method returns false after the rollback.
            LogUtil.printStackTrace(e);
            result = false;
        } finally {
            db.endTransaction();
            close();
        }
        return result;
    }

    //会社のイベント一覧を削除
    public void deleteSavedCompanyEvents() {
        LoginInfo loginInfo = getLoginInfo();
        open();
        db.beginTransaction();
        String[] param;
        param = new String[]{loginInfo.login_year};
        // Deletes only the logged-in year's company rows.
        db.execSQL("DELETE FROM tblOwnEvent WHERE " + CONST_DATA_KEY_LOGIN_YEAR + " = ?;", param);

        db.setTransactionSuccessful();
        db.endTransaction();
        close();
    }

    public boolean checkCompanyEventExist(String from_eventPrefName, String from_eventDate, String from_eventCtgName, String from_eventName) {
        //すべて合致しているデータを探す
        //合致するデータがない（カウント0）場合はtrue
        //合致するデータがある（カウント1以上）場合はfalse
        boolean proposeToSave;
        open();
        // login_year is not part of the filter, so rows from every stored year count toward the
        // match. A query error is treated the same as finding no match.
        String[] param = {from_eventPrefName, from_eventDate, from_eventCtgName, from_eventName};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT("+ eventId + ") AS COUNT FROM tblOwnEvent"
                    + " WHERE eventPrefName = ?"
                    + " AND " + eventDate + " = ?"
                    + " AND eventCtgName = ?"
                    + " AND " + eventName + " = ?",
                    param);
            if (cursor.moveToFirst()) {
                proposeToSave = cursor.getInt(cursor.getColumnIndex("COUNT")) == 0;
            } else {
                proposeToSave = true;
            }

        } catch (Exception e) {
            LogUtil.printStackTrace(e);
            proposeToSave = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return proposeToSave;
    }

    //tblOwnEventが空か確認する
    public boolean checktblOwnEventIsEmpty() {
        // Checks the whole table, across all years and companies. A query error counts as empty.
        boolean result = true;
        open();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM tblOwnEvent", null);
            if (cursor != null) {
                result = !cursor.moveToFirst();
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
            result = true;
        }
        close();
        return result;
    }

    //会社コンボボックスセット用　月
    public ArrayList<Pair<String, String>> companyEventMasterGetMonths() {
        //会社イベント選択時に開催月コンボボックスをセット
        LogUtil.v();
        ArrayList<Pair<String, String>> result = new ArrayList<>();
        LoginInfo loginInfo = getLoginInfo();
        String blankString = "";

        //先月1日以降のイベントのみ対象
        Calendar calendar = Calendar.getInstance();
        // Going back one month and then fixing day 1 at midnight gives the first day of last
        // month. Calendar turns month 1 back into month 12 of the prior year. Example: running
        // during month 5 keeps events from day 1 of month 4 onward.
        calendar.add(Calendar.MONTH, -1);
        Date oneMonthBefore = (new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1)).getTime();

        open();
        String[] param = {loginInfo.login_year};
        Cursor cursor = null;
        try {
            // Selecting the date with the month makes rows distinct per day. The loop below
            // therefore both filters by date and drops repeated months; Pair equality compares
            // both parts, so contains finds a month already added.
            cursor = db.rawQuery("SELECT DISTINCT "
                    +  comboMonth
                    + ", " + eventDate
                    + " FROM tblOwnEvent"
                    + " WHERE " + CONST_DATA_KEY_LOGIN_YEAR + " = ? "
                    + " ORDER BY eventDate", param);
            if (cursor.moveToFirst()) {
                do {
                    // Parsed to local midnight, like the threshold, so an event on the threshold
                    // day compares equal and is kept.
                    SimpleDateFormat sdf_eventDate = new SimpleDateFormat(EVENT_DATE_FORMAT);
                    Date eventDate = sdf_eventDate.parse(cursor.getString(cursor.getColumnIndex(DBAdapter.eventDate)));

                    if (eventDate.compareTo(oneMonthBefore) >= 0
                            && !result.contains(new Pair<>(blankString,cursor.getString(cursor.getColumnIndex(comboMonth))))) {
                        result.add(new Pair<>(blankString, cursor.getString(cursor.getColumnIndex(comboMonth))));
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    //会社コンボボックスセット用　日付
    public ArrayList<Pair<String, String>> companyEventMasterGetDates(String from_comboMonth) {
        //会社イベント選択時に開催日コンボボックスをセット
        LogUtil.v();
        ArrayList<Pair<String, String >> result = new ArrayList<>();
        LoginInfo loginInfo = getLoginInfo();
        String blankString = "";


        open();
        String[] param = {loginInfo.login_year, from_comboMonth};
        Cursor cursor = null;
        try {
            // Day labels for the chosen month, in event-date order.
            cursor = db.rawQuery("SELECT DISTINCT "
                    +  comboDate
                    + " FROM tblOwnEvent"
                    + " WHERE " + CONST_DATA_KEY_LOGIN_YEAR + " = ?"
                    + " AND " + comboMonth + " = ?"
                    + " ORDER BY eventDate", param);
            if (cursor.moveToFirst()) {
                do {
                    result.add(new Pair<>(blankString, cursor.getString(cursor.getColumnIndex(comboDate))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    //会社コンボボックスセット用　カテゴリ
    public ArrayList<Pair<Integer, String>> companyEventMasterGetCategories(String from_comboMonth, String from_comboDate) {
        //会社イベント選択時にカテゴリコンボボックスをセット
        LogUtil.v();
        ArrayList<Pair<Integer, String >> result = new ArrayList<>();
        LoginInfo loginInfo = getLoginInfo();


        open();
        String[] param = {loginInfo.login_year, from_comboMonth, from_comboDate};
        Cursor cursor = null;
        try {
            // Categories on the chosen day, with id and name, sorted by id.
            cursor = db.rawQuery("SELECT DISTINCT "
                    +  "eventCtgId"
                    + ", " + "eventCtgName"
                    + " FROM tblOwnEvent"
                    + " WHERE " + CONST_DATA_KEY_LOGIN_YEAR + " = ?"
                    + " AND " + comboMonth + " = ?"
                    + " AND " + comboDate + " = ?"
                    + " ORDER BY " + "eventCtgId", param);
            if (cursor.moveToFirst()) {
                do {
                    result.add(new Pair<>(cursor.getInt(cursor.getColumnIndex("eventCtgId")), cursor.getString(cursor.getColumnIndex("eventCtgName"))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    //会社コンボボックスセット用　イベント・選択リスナー
    public ArrayList<Pair<String, String>> companyEventMasterGetEvents(String from_comboMonth, String from_comboDate, String from_category) {
        //会社イベント選択時にイベントコンボボックスをセット
        LogUtil.v();
        ArrayList<Pair<String, String >> result = new ArrayList<>();
        LoginInfo loginInfo = getLoginInfo();


        open();
        String[] param = {loginInfo.login_year, from_comboMonth, from_comboDate, from_category};
        Cursor cursor = null;
        try {
            // Filters by category name rather than id, and sorts by event name.
            cursor = db.rawQuery("SELECT DISTINCT "
                    +  eventName
                    //NOTE
                    //textにセットするためのeventIDを抽出
                    + ", " + eventId
                    + " FROM tblOwnEvent"
                    + " WHERE " + CONST_DATA_KEY_LOGIN_YEAR + " = ?"
                    + " AND " + comboMonth + " = ?"
                    + " AND " + comboDate + " = ?"
                    + " AND eventCtgName = ?"
                    + " ORDER BY " + eventName, param);
            if (cursor.moveToFirst()) {
                do {
                    //eventIDと名称を連結してセット
                    result.add(new Pair<>("", cursor.getString(cursor.getColumnIndex(eventId)) + " " + cursor.getString(cursor.getColumnIndex(eventName))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    public String companyEventMasterGetPlaces(String from_eventID) {
        LogUtil.v();
        String result = "";
        LoginInfo loginInfo = getLoginInfo();


        open();
        String[] param = {loginInfo.login_year,from_eventID};
        Cursor cursor = null;
        try {
            // Returns the prefecture name from this event's row with the lowest eventPrefId for
            // the year, or an empty string when nothing matches or the query fails.
            cursor = db.rawQuery("SELECT * FROM tblOwnEvent"
                    + " WHERE " + CONST_DATA_KEY_LOGIN_YEAR + " = ?"
                    + " AND " + DBAdapter.eventId + " = ?"
                    + " ORDER BY " + DBAdapter.eventPrefId, param);
            if (cursor.moveToFirst()) {
                //先頭レコードの地域名のみ返す
                result = cursor.getString(cursor.getColumnIndex("eventPrefName"));
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    //tblOwnEventデータを返す
    private UserEvent generateUserEventFromTblOwnEventWithAllColumn(Cursor cursor) {
        // Category id and name go into the UserEvent slots that master rows use for area id and
        // name. The display name is prefixed with the id and a space, matching the labels from
        // companyEventMasterGetEvents.
        return new UserEvent(
                cursor.getInt(cursor.getColumnIndex(eventId)),
                //名称のみではなく、名称にID番号をつけて表示
                cursor.getString(cursor.getColumnIndex(eventId)) + " " + cursor.getString(cursor.getColumnIndex(eventName)),
                cursor.getInt(cursor.getColumnIndex("eventCtgId")),
                cursor.getString(cursor.getColumnIndex("eventCtgName")),
                cursor.getInt(cursor.getColumnIndex(eventPrefId)),
                cursor.getString(cursor.getColumnIndex("eventPrefName")),
                cursor.getString(cursor.getColumnIndex(eventPeriod)),
                cursor.getString(cursor.getColumnIndex(eventDate)),
                null,
                UserEvent.ENTRY_STATUS_NO_ENTRY
        );
    }

    /**
     * Looks up by event id alone. If an id has several rows for different categories or days,
     * whichever row SQLite returns first is used, since there is no ORDER BY. Returns null when
     * nothing matches.
     */
    public UserEvent companyEventMasterSelectWithSpinner(String eventId) {
        LogUtil.v();
        UserEvent result = null;
        LoginInfo loginInfo = getLoginInfo();
        open();
        String[] param = {loginInfo.login_year, eventId};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM tblOwnEvent"
                    + " WHERE " + CONST_DATA_KEY_LOGIN_YEAR + " = ?"
                    + " AND " + DBAdapter.eventId + " = ?;", param);

            if (cursor.moveToFirst()) {
                result = generateUserEventFromTblOwnEventWithAllColumn(cursor);
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return result;
    }

    /**
     * Builds a dialog with no title, the database-write failure message and an OK button, all
     * taken from string resources through the application context.
     */
    public static SimpleDialogFragment newDialogFailedToWriteDatabase() {
        return SimpleDialogFragment.newInstance(null, MyApplication.getAppContext().getString(R.string.dialog_failed_to_write_database), MyApplication.getAppContext().getString(R.string.dialog_ok));
    }

    /**
     * Builds that dialog and shows it with the given manager under the given tag.
     */
    public static void newDialogFailedToWriteDatabaseShow(FragmentManager manager, String tag) {
        newDialogFailedToWriteDatabase().show(manager, tag);
    }

    /**
     * ログイン情報保持用内部クラス
     */
    public class LoginInfo {
        public String login_year = null;
        public String login_corpId = null;
        public String login_empStaffId = null;

        /**
         * Each field is read from the const table when the object is built, with one open and
         * close per value, so the object is a snapshot. Fields are null when no one is logged in
         * or after logout. As an inner class it reads through the enclosing adapter.
         */
        public LoginInfo() {
            login_year = getConstValueLoginYear();
            login_corpId = getConstValueLoginCorpId();
            login_empStaffId = getConstValueLoginEmpStaffId();
        }
    }
}
