/*
 * Holds the build's settings: environment mode codes, network timeout, POST encoding and every
 * endpoint URL. The URLs are assigned once in the static block when the class loads. Placeholders
 * such as <yy> and <yyyy> in them are filled with the login year by ApiTask through LoginYearUtil
 * before a request. ApiTask also uses the api.example paths to decide which calls need a
 * maintenance check first.
 */
package jp.taltanor.android.job.EventAms.misc;

import jp.taltanor.android.job.EventAms.utils.LogUtil;

public class Constants {

    public static final int ENV_MODE_DEBUG = -1;
    public static final int ENV_MODE_RELEASE = 0;
    public static final int ENV_MODE_TEST = 1;
    public static final int ENV_MODE_DEVELOP = 2;

    /** API通信待ち時間 */
    public static final int API_TIMEOUT_MILLIS = 3000;

    /** POSTするデータのcontent-type */
    public static final String API_REQUEST_CONTENT_TYPE = "application/x-www-form-urlencoded;";
    /**
     * Charset passed to URLEncoder when ApiTask encodes the json form field.
     */
    public static final String API_REQUEST_BODY_CHARSET = "UTF-8";

    /** 実行環境 */
    public static final int ENV_MODE = ENV_MODE_RELEASE;

    public static final Integer[] ENV_MODE_LIST_FOR_BYPASS_SSL = new Integer[] {};

    /** API：ログイン */
    public static String API_LOGIN;

    /** API：ログアウト */
    public static String API_LOGOUT;

    /** API：予約処理 */
    public static String API_ENTRY;

    /** API：企業情報取得 */
    public static String API_COMPANY;

    /** API：イベント情報登録 */
    public static String API_REGIST_EVENT;

    /** API：イベント情報取得 */
    public static String API_COMPANY_EVENTMASTER;

    /** API：説明会一覧情報取得 */
    public static String API_SEMINAR_LIST;

    /** API：QRコードイメージ取得 */
    public static String API_QR_CODE_IMAGE;

    /**
     * Has a <yyyy> placeholder and is not in ApiTask's maintenance-check list.
     */
    public static String API_EVENTMASTER;

    /** API：アプリバージョン */
    public static String API_APP_VERSION;

    /** API：お知らせ */
    public static String API_ANNOUNCE;

    public static String API_TERMS;

    /**
     * Has no year placeholder, so it is reachable before any login year is known.
     */
    public static String API_FISCAL_YEAR;

    public static String API_EVENT_CATEGORY;

    /** API：メンテナンス */
    public static String API_MAINTENANCE;

    static {
        // 本番環境
        LogUtil.d("========== ENV_MODE : ENV_MODE_RELEASE ==========");

        // The eight <yy> URLs from here down to the QR code one make up ApiTask's
        // maintenance-check list, so each call to them first fetches the maintenance JSON.
        API_LOGIN = "https://api.example/<yy>/csa/corp/login/";
        API_LOGOUT = "https://api.example/<yy>/csa/corp/logout/";

        API_ENTRY = "https://api.example/<yy>/csa/entry/registEventEntry/";
        API_COMPANY = "https://api.example/<yy>/csa/corp/getRecruiterInfo/";

        API_REGIST_EVENT = "https://api.example/<yy>/csa/master/registEvent/";
        API_COMPANY_EVENTMASTER = "https://api.example/<yy>/csa/master/getEventList/";

        API_SEMINAR_LIST = "https://api.example/<yy>/csa/seminar/getSeminarInfoList/";

        API_QR_CODE_IMAGE = "https://api.example/<yy>/csa/corp/createQrCode/";

        API_EVENTMASTER = "https://api.example/eventapp/<yyyy>/eventlist.tsv";

        API_APP_VERSION = "https://config.example/v1/android_app_version.json";

        API_ANNOUNCE = "https://config.example/v1/notifications_release_<yyyy>.json";

        API_TERMS = "https://config.example/v1/terms.json";

        API_FISCAL_YEAR = "https://config.example/v1/fiscal_years.json";

        API_EVENT_CATEGORY = "https://config.example/v1/event_category_<yyyy>.json";

        // Fetched by ApiTask before each call in its check list; its <yyyy> is filled with the
        // task's year or the login year.
        API_MAINTENANCE = "https://config.example/v1/maintenance_<yyyy>.json";
    }
}
