/*
 * Runs one HTTP call off the main thread and reports the result back on it. For URLs that match a
 * fixed list of endpoints, doInBackground first fetches the maintenance JSON and returns a Bundle
 * with response code -1 if maintenance is on. Otherwise doInBackgroundApi fills the login year
 * into the URL, adds query parameters and headers, and sends a GET or a form-encoded POST. It
 * packs the code, body and error body into a Bundle, which onPostExecute unpacks to call the
 * onApiSuccess, onMaintenance or onApiFailure hook that a subclass overrides. All tasks share one
 * static cookie manager, installed as the process default before each request.
 */
package jp.taltanor.android.job.EventAms.misc;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import jp.taltanor.android.job.EventAms.MyApplication;
import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.model.ApiResponseMaintenance;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.LoginYearUtil;

/**
 * Input and progress types are unused; the result is always handled as a Bundle in onPostExecute.
 */
public class ApiTask extends AsyncTask<Object, Void, Object> {

    /**
     * Static, so every task sends and keeps the same cookies. ACCEPT_ORIGINAL_SERVER stores only
     * cookies whose domain matches the server that set them. It is built on class load from
     * MyApplication's context.
     */
    private static CookieManager mCookieManager = new CookieManager(new PersistentCookieStore(MyApplication.getAppContext()), CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    /**
     * May contain year placeholders such as <yy>; replacePathYear overwrites this field with the
     * filled-in URL before the request.
     */
    private String urlString;

    /**
     * Null means no query string is added; entries are appended in HashMap iteration order, which
     * is unspecified.
     */
    private HashMap<String, String> queryParams;

    /**
     * Null means only the default headers, plus Content-Type for a POST.
     */
    private HashMap<String, String> requestProperties;

    /**
     * A non-empty value selects POST and a null or empty value selects GET, both for the header
     * set-up and for the request method.
     */
    private String postBody;

    /**
     * Sending this value gives a POST with no body: it becomes "" before the write, and the empty
     * check then skips writing.
     */
    public static final String POST_BODY_DUMMY = "dummy";

    /**
     * Only picks the year for the maintenance URL; the main request always takes its year from
     * LoginYearUtil.getLoginYear.
     */
    private Integer year = null;
    /**
     * コンストラクタ GET通信用.
     * @param urlString URL
     */
    public ApiTask(String urlString) {
        LogUtil.d();

        this.urlString = urlString;

        queryParams = null;

        requestProperties = null;
        postBody = null;
    }

    /**
     * コンストラクタ POST通信用.
     * @param urlString URL
     * @param postBody POSTボディの文字列
     */
    public ApiTask(String urlString, String postBody) {
        LogUtil.d();

        this.urlString = urlString;

        queryParams = null;

        requestProperties = null;
        this.postBody = postBody;
    }

    /**
     * コンストラクタ GET通信用・queryParams有り.
     * @param urlString URL
     */
    public ApiTask(String urlString, HashMap<String, String> queryParams) {
        LogUtil.d();

        this.urlString = urlString;

        this.queryParams = queryParams;

        requestProperties = null;
        postBody = null;
    }

    /**
     * コンストラクタ GET/POST通信用・queryParams有り.
     * @param urlString URL
     */
    public ApiTask(String urlString, HashMap<String, String> queryParams, String postBody) {
        LogUtil.d();

        this.urlString = urlString;

        this.queryParams = queryParams;

        requestProperties = null;
        this.postBody = postBody;
    }

    /**
     * コンストラクタ 
     * @param urlString URL
     */
    public ApiTask(String urlString, HashMap<String, String> queryParams, HashMap<String, String> requestProperties) {
        LogUtil.d();

        this.urlString = urlString;

        this.queryParams = queryParams;

        this.requestProperties = requestProperties;

        postBody = null;
    }

    /**
     * コンストラクタ GET/POST通信用・queryParams有り.
     * @param urlString URL
     */
    public ApiTask(String urlString, HashMap<String, String> queryParams, HashMap<String, String> requestProperties, String postBody) {
        LogUtil.d();

        this.urlString = urlString;

        this.queryParams = queryParams;

        this.requestProperties = requestProperties;

        this.postBody = postBody;
    }

    /**
     * コンストラクタ POST通信用・PathYear使用
     * @param urlString
     * @param postBody
     * @param year
     */
    public ApiTask(String urlString, String postBody, Integer year) {
        this(urlString, postBody);
        // Set after the chained POST constructor, which leaves year null.
        this.year = year;
    }

    /**
     * The maintenance check runs inside the same background call, so the real request always waits
     * for it to finish or fail.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        //メンテナンスチェック対象外のAPIはそのまま通信する
        if(!isRequireMaintenanceCheck()){
            return doInBackgroundApi(params);
        }

        //メンテナンスチェック
        boolean isMaintenance = false;
        // Any exception in this block is only logged, and isMaintenance stays false, so a failed
        // check lets the real call go ahead.
        try {
            String url = Constants.API_MAINTENANCE;
            String year = null;
            // An explicit year from the constructor wins over the stored login year; if neither is
            // set, the maintenance URL keeps its placeholder.
            if(this.year != null) {
                year = String.valueOf(this.year);
            } else {
                year = LoginYearUtil.getLoginYear();
            }
            if(!TextUtils.isEmpty(year)) {
                url = LoginYearUtil.replaceApiPathYear(url, year);
            }
            URL mURL = new URL(url);
            HttpURLConnection urlConnection = createHttpURLConnection(mURL);

            //接続設定
            urlConnection.setConnectTimeout(Constants.API_TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(Constants.API_TIMEOUT_MILLIS);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);

            urlConnection.setInstanceFollowRedirects(true);

            urlConnection.connect();

            // レスポンス
            String response = convertToString(urlConnection.getInputStream());
            Gson gson = new Gson();
            ApiResponseMaintenance apiResponseMaintenance = gson.fromJson(response, ApiResponseMaintenance.class);
            // Gson returns null for an empty response, so the call here then throws and is caught
            // by the Throwable branch, counting as not in maintenance.
            isMaintenance = apiResponseMaintenance.isMaintenance();

        } catch (MalformedURLException e) {
            LogUtil.e("maintenance URL malformed error", e);
        } catch (IOException e) {
            LogUtil.e("maintenance IO error", e);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            LogUtil.e("maintenance connection security error", e);
        }catch (JsonSyntaxException e){
            LogUtil.e("maintenance json syntax error", e);
        }catch (Throwable e){
            LogUtil.e("maintenance json unknown error", e);
        }

        // -1 is the value onPostExecute maps to onMaintenance; a real HTTP status is never
        // negative. No responseData or errorStream is set, so both read back as null.
        if (isMaintenance) {
            Bundle ret = new Bundle();
            ret.putInt("responseCode", -1);
            return ret;
        }

        return doInBackgroundApi(params);
    }

    /**
     * メンテナンス判定用リストにAPIのurlが含まれているとtrueを返す.
     * @return
     */
    private boolean isRequireMaintenanceCheck() {

        // Matching is by URL path with the year segment removed, so it works whether or not the
        // year is already filled in.
        String[] MAINTENANCE_CHECK_API_LIST= new String[]{
                Constants.API_LOGIN
                , Constants.API_LOGOUT
                , Constants.API_ENTRY
                , Constants.API_COMPANY
                , Constants.API_REGIST_EVENT
                , Constants.API_COMPANY_EVENTMASTER
                , Constants.API_SEMINAR_LIST
                , Constants.API_QR_CODE_IMAGE};

        return  Stream.of(MAINTENANCE_CHECK_API_LIST).anyMatch(api -> {
            Uri uri = Uri.parse(api);
            String apiPath = uri.getPath();
            if(apiPath == null) {
                return false;
            } else {
                // The regex drops one "<", one or more "y", ">" and "/". For example
                // "/<yy>/csa/corp/login/" becomes "/csa/corp/login/", which is contained in both
                // the raw and the year-filled login URL.
                apiPath = apiPath.replaceAll("<y+>/","");
            }
            return urlString.contains(apiPath);
        });
    }

    /**
     * Does the actual request and always ends in a Bundle with responseCode, responseData and
     * errorStream, unless connection creation throws a security exception.
     */
    protected Object doInBackgroundApi(Object[] params) {

        LogUtil.d();
        LogUtil.d( "urlString       :" + urlString );
        LogUtil.d( "queryParams     :" + new Gson().toJson(queryParams) );
        LogUtil.d( "requestProperties :" + new Gson().toJson(requestProperties) );

        // Stays 0 when an IOException happens before a status is read; onPostExecute then calls
        // onApiFailure with code 0 and an empty error body.
        int responseCode = 0;

        String responseData = "";
        String errorStream = "";

        //パスyear情報を置き換える
        replacePathYear();

        // The year must be filled in before the URI is built below, or the placeholder would be
        // sent as part of the path.
        HttpURLConnection urlConnection = null;
        // Installs the shared cookie manager before the connection opens, so stored cookies go out
        // with this request and new ones are saved.
        cookieSetup();

        try {
            // 接続準備
            Uri.Builder builder = Uri.parse(urlString).buildUpon();

            // appendQueryParameter percent-encodes each key and value.
            if (queryParams != null) {
                for (String key : queryParams.keySet()) {
                    builder = builder.appendQueryParameter(key, queryParams.get(key));
                }
            }

            URL mURL = new URL(builder.toString());
            try {
                urlConnection = createHttpURLConnection(mURL);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.printStackTrace(e);
                return "";
            } catch (KeyManagementException e) {
                LogUtil.printStackTrace(e);
                return "";
            }

            //接続設定
            urlConnection.setConnectTimeout(Constants.API_TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(Constants.API_TIMEOUT_MILLIS);

            if(!TextUtils.isEmpty(postBody)) {
                // Added before the caller's properties, so a Content-Type in requestProperties
                // replaces it.
                urlConnection.addRequestProperty("Content-Type", Constants.API_REQUEST_CONTENT_TYPE);
            }

            if (requestProperties != null) {
                for (String key : requestProperties.keySet()) {
                    urlConnection.setRequestProperty(key, requestProperties.get(key));
                }
            }

            LogUtil.d( "urlConnection.getRequestProperties : " + new Gson().toJson(urlConnection.getRequestProperties()) );

            // Method and streams are set only after the headers, because a POST needs output
            // enabled before connect.
            if(!TextUtils.isEmpty(postBody)) {
                if(POST_BODY_DUMMY.equals(postBody)){
                    postBody = "";
                }
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
            } else {
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.setDoInput(true);
            }

            urlConnection.setInstanceFollowRedirects(true);

            urlConnection.connect();

            //ストリーム
            if(!TextUtils.isEmpty(postBody)) {
                OutputStream out = urlConnection.getOutputStream();
                PrintStream ps = new PrintStream(urlConnection.getOutputStream());

                // The body goes out as a single form field named json, URL-encoded in UTF-8; for
                // example {"a":1} is sent as json=%7B%22a%22%3A1%7D.
                ps.print("json="+URLEncoder.encode(postBody, Constants.API_REQUEST_BODY_CHARSET));
                ps.close();
                out.close();
            }

            // Reading the code finishes the request; the later getResponseCode call returns the
            // same cached value.
            responseCode = urlConnection.getResponseCode();
            LogUtil.d( "responseCode :" + responseCode );

            // レスポンス
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Only 200 counts as success; other 2xx codes go to the error branch and
                // onApiFailure.
                responseData = convertToString(urlConnection.getInputStream());

                LogUtil.d( "responseData :" + responseData );
            } else {
                // A code below 400, or an error without a body, has no error stream.
                InputStream error = urlConnection.getErrorStream();
                if (error != null) {
                    errorStream = convertToString(error);
                }

                LogUtil.e( "errorStream  :" + errorStream );
            }

        } catch (IOException e) {
            LogUtil.printStackTrace(e);
        } finally {
            // Runs on every path, including the early security-error returns, so no connection
            // stays open.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // These keys are the contract with onPostExecute; the maintenance Bundle uses the same
        // responseCode key.
        Bundle ret = new Bundle();
        ret.putInt("responseCode", responseCode);
        ret.putString("responseData", responseData);
        ret.putString("errorStream", errorStream);
        return ret;
    }

    /**
     * Empty hooks for subclasses; onPostExecute calls them on the main thread, so they may touch
     * views.
     */
    protected void onApiSuccess(int responseCode, String responseData){
    }

    protected void onApiFailure(int responseCode, String errorStream) {
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The cast relies on doInBackground having returned a Bundle.
        Bundle ret = (Bundle) result;

        int responseCode = ret.getInt("responseCode");
        String responseData = ret.getString("responseData");
        String errorStream = ret.getString("errorStream");

        // Order matters: 200 means success, -1 means maintenance, and any other code, including 0
        // from a network error, means failure.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            onApiSuccess(responseCode, responseData);
        } else if (responseCode == -1) {
            onMaintenance();
        } else {
            onApiFailure(responseCode, errorStream);
        }

    }

    protected void onMaintenance() {
    }

    /**
     * replace path year
     */
    private void replacePathYear(){

        // Uses the stored login year; if it is empty, the URL is left with its placeholders.
        String year = LoginYearUtil.getLoginYear();
        if(!TextUtils.isEmpty(year)) {

            // In the test environment with login year 2019, "<yy>p" is turned into "<yy>" before
            // filling. With ENV_MODE set to release in Constants, this branch is not taken.
            if(Constants.ENV_MODE == Constants.ENV_MODE_TEST
                    && ("2019").equals(year)) {
                // 試験環境かつログイン年度2019の時は、<yy>pではなく<yy>にしてやる
                urlString = urlString.replaceAll("<yy>p", "<yy>");
            }

            urlString = LoginYearUtil.replaceApiPathYear(urlString, year);
        }
    }


    /**
     * 入力ストリームを文字列化.
     * @return 文字列
     * @throws IOException 入出力例外
     */
    private String convertToString(InputStream is) throws IOException {
        // Joins lines with "\n", so "\r\n" endings become "\n" and the final newline is dropped.
        // Because the separator is added only once the buffer is non-empty, leading blank lines
        // are dropped too: "\n\nx" gives "x". The text is always decoded as UTF-8, whatever the
        // response header says.
        StringBuffer sb = new StringBuffer();
        String line;
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        while ((line = br.readLine()) != null) {
            if(!TextUtils.isEmpty(sb.toString())) {
                sb.append("\n");
            }
            sb.append(line);
        }
        try {
            // A failure while closing is only logged, so the text already read is still returned.
            is.close();
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        return sb.toString();
    }

    /**
     * Every connection in this class is opened here; the cast holds for the http and https URLs in
     * Constants.
     */
    private HttpURLConnection createHttpURLConnection(URL url) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Shows a one-button OK dialog with the network-failure text and logs the same message as a
     * warning.
     */
    public static void apiDialogFailedToNetwork(final Context context, final FragmentManager fragmentManager) {
        String message = context.getString(R.string.dialog_failed_to_network);
        SimpleDialogFragment.newInstance(null, message, context.getString(R.string.dialog_ok)).show(fragmentManager, null);
        LogUtil.w(message);
    }

    /**
     * Same pattern as the network dialog, with the JSON-parse failure text.
     */
    public static void apiDialogFailedToJsonParse(final Context context, final FragmentManager fragmentManager) {
        String message = context.getString(R.string.dialog_failed_to_json_parse);
        SimpleDialogFragment.newInstance(null, message, context.getString(R.string.dialog_ok)).show(fragmentManager, null);
        LogUtil.w(message);
    }

    public static void apiDialogUnderMaintenance(final Context context, final FragmentManager fragmentManager) {
        // Without a follow-up action, dismissing the dialog does nothing more.
        apiDialogUnderMaintenance(context, fragmentManager, null);
    }

    public static void apiDialogUnderMaintenance(final Context context, final FragmentManager fragmentManager, final Runnable onPositive) {
        String message = context.getString(R.string.dialog_under_maintenance);
        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(null, message, context.getString(R.string.dialog_ok), null, new SimpleDialogFragment.Callbacks() {
            @Override
            public void onPositive(SimpleDialogFragment dialog, DialogInterface d, int id) {
            }

            @Override
            public void onNegative(SimpleDialogFragment dialog, DialogInterface d, int id) {
                if (onPositive != null) {
                    onPositive.run();
                }
            }
        });
        // Not cancelable, so back and outside taps cannot close the maintenance notice; only its
        // button can.
        dialog.setCancelable(false);
        dialog.show(fragmentManager, null);
        LogUtil.w(message);
    }

    // クッキーを使用するための初期化処理
    private void cookieSetup() {
        // CookieHandler.setDefault is process-wide, so every URLConnection in the app uses this
        // manager after the first request.
        CookieHandler.setDefault(mCookieManager);
    }

    // HttpURLConnectionのレスポンスヘッダからクッキーを確認して表示
    private void cookieCheckResponse(URLConnection connection) {
        // Logging only: dumps all response headers and the Set-Cookie values.
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        LogUtil.d("=== headerFields : " + new Gson().toJson(headerFields));
        List<String> cookiesHeader = headerFields.get("Set-Cookie");
        LogUtil.d("=== Set-Cookie : " + new Gson().toJson(cookiesHeader));
    }

    // CookieManagerからクッキーの状態を確認
    private void cookieLog(String title) {
        // Logging only: lists each stored cookie, or notes that the store is empty.
        if(null != mCookieManager && null != mCookieManager.getCookieStore()){
            if(mCookieManager.getCookieStore().getCookies().size() > 0) {
                LogUtil.d("Cookies " + title + " : " + mCookieManager.getCookieStore().getCookies());

                for(HttpCookie cookie : mCookieManager.getCookieStore().getCookies()){
                    LogUtil.d(" cookie:" + new Gson().toJson(cookie));
                }
            } else {
                LogUtil.d("Cookies " + title + " : empty");
            }
        }else{
            LogUtil.w("Cookies " + title + " : CookieManager or CookieStore is null");
        }
    }
}
