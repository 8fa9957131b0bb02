/*
 * Runs four login-time checks one after another on a single shared instance: app version, end of
 * the login fiscal year, removal of old unsent events, and a terms update. startMultiCheck begins
 * step 1 only when a user is logged in. Each start* helper stores the callback that launches the
 * next step and then runs its own step, and each step finishes by invoking that stored callback.
 * The chain ends early without further callbacks when an update dialog is shown, when step 3 finds
 * no login, or when a deleted old event leads to the home screen. Otherwise it ends in the
 * OnCallBackMultiCheckResult, which the caller must set, together with any pushed user event,
 * before calling startMultiCheck.
 */
package jp.taltanor.android.job.EventAms.utils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.ApiResponse;
import jp.taltanor.android.job.EventAms.model.ApiResponseAppVersion;
import jp.taltanor.android.job.EventAms.model.ApiResponseFiscalYear;
import jp.taltanor.android.job.EventAms.model.ApiResponseTerms;
import jp.taltanor.android.job.EventAms.model.FiscalYear;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.UpdateDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.ui.lock.LockTermsActivity;
import jp.taltanor.android.job.EventAms.ui.mainmenu.HomeActivity;
import jp.taltanor.android.job.EventAms.ui.mainmenu.HomeActivityFragment;

/**
 * 4つの連続確認処理をまとめたクラスです。
 *  1：アプリバージョンの更新確認
 *  2：前年度ログインユーザーの年度終了確認
 *  3：未送信の過去イベントの確認
 *  4：利用規約情報の更新確認
 */
public class MultiCheckUtils {

    // final
    private static final int ERROR_NUMBER = -1;

    /**
     * Format of a fiscal year's end date in the stored fiscal year JSON; with no time zone set it
     * is parsed in the device's default zone.
     */
    private static final String SERVICE_END_PATTERN = "yyyy-MM-dd HH:mm:ss";

    // RequestCode
    private static final int REQUESTCODE_DIALOG_UPDATE = 0x1110;
    private static final int REQUESTCODE_LOGIN = 0x1111;
    /**
     * Request code for the terms lock screen, under which the host fragment receives its result.
     */
    private static final int REQUESTCODE_LOCKTERMS = 0x1112;

    /**
     * One instance holds every callback field, so each run of the chain replaces the callbacks
     * left by the previous run.
     */
    private static final MultiCheckUtils instance = new MultiCheckUtils();

    /**
     * Event handed to step 3 to decide whether deleting old events should send the user home; null
     * means no specific event.
     */
    private UserEvent mUserEvent;

    /**
     * Continuations run when a step finishes; the start* helpers set the first four, and the
     * caller sets the final result callback.
     */
    private OnCallBackApiTerms onCallBackApiTerms;
    private OnCallBackDeleteOldList onCallBackDeleteOldList;
    private OnCallBackAppVersion onCallBackAppVersion;
    private OnCallBackLogoutServiceEnd onCallBackLogoutServiceEnd;
    private OnCallBackMultiCheckResult onCallBackMultiCheckResult;

    public static MultiCheckUtils getInstance() {
        return instance;
    }

    public void setOnCallBackApiTerms(OnCallBackApiTerms onCallBackApiTerms) {
        this.onCallBackApiTerms = onCallBackApiTerms;
    }

    public void setOnCallBackDeleteOldList(OnCallBackDeleteOldList onCallBackDeleteOldList) {
        this.onCallBackDeleteOldList = onCallBackDeleteOldList;
    }

    public void setOnCallBackApiVersion(OnCallBackAppVersion onCallBackAppVersion) {
        this.onCallBackAppVersion = onCallBackAppVersion;
    }

    public void setOnCallBackLogoutServiceEnd(OnCallBackLogoutServiceEnd onCallBackLogoutServiceEnd) {
        this.onCallBackLogoutServiceEnd = onCallBackLogoutServiceEnd;
    }

    public void setOnCallBackMultiCheckResult(OnCallBackMultiCheckResult onCallBackMultiCheckResult) {
        this.onCallBackMultiCheckResult = onCallBackMultiCheckResult;
    }

    /**
     * アプリバージョンの更新確認処理
     * ●NG：バージョン更新のダイアログ表示
     * ●OK：2）前年度ログインユーザーの年度終了確認処理へ移行
     */
    public void requestApiAppVersion(final DefaultFragment fragment) {
        LogUtil.d("Multi check No1 APP VERSION");

        // An empty endpoint returns silently, so no callback fires and the chain stops at this
        // step.
        String url = Constants.API_APP_VERSION;
        if (TextUtils.isEmpty(url)) {
            LogUtil.w("API url is empty!");
            return;
        }

        ApiTask t = new ApiTask(url) {

            // Stays null unless onApiSuccess parsed the body; null makes needUpdate return false,
            // so an empty or malformed body does not block the chain.
            private ApiResponseAppVersion apiResponse = null;

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // When an update is required the dialog is shown and the next step is never
                // called.
                if (needUpdate(fragment, apiResponse)) {
                    return;
                }

                onCallBackAppVersion.callBackAppVersion();
            }

            @Override
            public void onApiSuccess(int statusCode, String responseData) {
                super.onApiSuccess(statusCode, responseData);

                try {
                    // An empty body is sent through the same parse-error dialog as malformed JSON.
                    if (TextUtils.isEmpty(responseData)) {
                        throw new JsonSyntaxException("responseData is empty!");
                    }

                    Gson gson = new Gson();
                    apiResponse = gson.fromJson(responseData, ApiResponseAppVersion.class);
                } catch (JsonSyntaxException e) {
                    LogUtil.printStackTrace(e);
                    ApiTask.apiDialogFailedToJsonParse(fragment.getActivity(), fragment.getFragmentManager());
                }
            }

            @Override
            protected void onApiFailure(int statusCode, String responseData) {
                super.onApiFailure(statusCode, responseData);
            }
        };
        t.execute();
    }

    /**
     * アプリバージョンチェック
     */
    private boolean needUpdate(DefaultFragment fragment, ApiResponseAppVersion apiResponse) {
        try {
            // A NumberFormatException thrown while checking the response is reported as a parse
            // error and counts as no update needed.
            if (null != apiResponse && apiResponse.needUpdate()) {
                // alert update
                UpdateDialogFragment.showDialog(fragment, REQUESTCODE_DIALOG_UPDATE);
                return true;
            }
        } catch (NumberFormatException e) {
            LogUtil.printStackTrace(e);
            ApiTask.apiDialogFailedToJsonParse(fragment.getActivity(), fragment.getFragmentManager());
        }
        return false;
    }

    /**
     * NOT SEND提出データ削除
     * ●過去の未送信データを削除し、対象イベントが含まれていればHOME画面へ遷移
     * ●それ以外：4）利用規約情報の更新確認処理へ移行
     */
    public void deleteNotSendOldList(DefaultFragment fragment, UserEvent userEvent) {
        LogUtil.d("Multi check No3 NOT SEND");

        // Without a login this step returns without calling its callback, so the chain stops here.
        if (!DBAdapter.getInstance().isLogin()) {
            return;
        }

        // Every old event is deleted in one call; the home screen follows only when
        // isMatchUserEvent accepts the pushed event.
        ArrayList<UserEvent> oldEvents = DBAdapter.getInstance().userEventSelect(DBAdapter.UserEventType.OLD);
        if (oldEvents.size() > 0) {
            DBAdapter.getInstance().userEventDelete(oldEvents);

            // With no pushed event (null) any deletion sends the user home; with one, home is
            // shown only if an old event has the same id, area id and date.
            if (isMatchUserEvent(oldEvents, userEvent)) {
                startHomeActivity(fragment);
                return;
            }
        }

        onCallBackDeleteOldList.callBackDeleteOldList();
    }

    /**
     * プッシュ通知からの遷移でユーザーイベントが存在する場合にチェックする
     */
    private boolean isMatchUserEvent(ArrayList<UserEvent> oldEvents, UserEvent userEvent) {
        // A missing pushed event counts as a match, so deleting any old event is enough to go
        // home.
        if (null == userEvent) {
            return true;
        }
        for (UserEvent oEvent : oldEvents) {
            // Id, area id and date must all be equal within the same old event; the first such
            // event ends the search.
            if (userEvent.eventId.equals(oEvent.eventId)) {
                if (userEvent.eventAreaId.equals(oEvent.eventAreaId)) {
                    if (userEvent.eventDate.equals(oEvent.eventDate)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 利用規約更新チェック処理
     * ●NG：規約同意画面へ遷移
     * ●OK：通常通り遷移
     */
    public void requestApiTerms(final DefaultFragment fragment) {
        LogUtil.d("Multi check No4 TERMS");

        String url = Constants.API_TERMS;
        if (TextUtils.isEmpty(url)) {
            LogUtil.w("API url is empty!");
            return;
        }

        ApiTask t = new ApiTask(url) {
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The lock screen is started when acceptance is needed, yet the next callback
                // still runs straight after, so the chain's result is reported either way.
                checkTermsAccept(fragment);

                onCallBackApiTerms.callBackApiTerms();
            }

            @Override
            public void onApiSuccess(int statusCode, String responseData) {
                super.onApiSuccess(statusCode, responseData);

                ApiResponseTerms responseTerms;
                try {
                    // On empty or malformed JSON the stored terms stay unchanged, and the
                    // acceptance check that follows uses them.
                    if (TextUtils.isEmpty(responseData)) {
                        throw new JsonSyntaxException("responseData is empty!");
                    }

                    Gson gson = new Gson();
                    responseTerms = gson.fromJson(responseData, ApiResponseTerms.class);
                } catch (JsonSyntaxException e) {
                    LogUtil.printStackTrace(e);
                    ApiTask.apiDialogFailedToJsonParse(fragment.getContext(), fragment.getFragmentManager());
                    return;
                }
                // The stored terms are what TermsUtil.needAccept compares against the user's
                // accepted version.
                TermsUtil.saveTerms(responseTerms);
            }
        };
        t.execute();
    }

    private void checkTermsAccept(DefaultFragment fragment) {
        if (TermsUtil.needAccept()) {
            Intent intent = new Intent(fragment.getActivity(), LockTermsActivity.class);
            fragment.startActivityForResult(intent, REQUESTCODE_LOCKTERMS);
        }
    }


    /**
     * 前年度ログインユーザーの年度終了確認
     * ●年度終了：ログイン情報を削除し、ログアウトしてHOME画面へ遷移
     * ●いずれの場合も：3）NOT SEND提出データ削除処理へ移行
     */
    public void logoutServiceEnd(DefaultFragment fragment) {
        LogUtil.d("Multi check No2 SERVICE END");
        // ログイン情報取得
        if (!DBAdapter.getInstance().isLogin()) {
            // No login means no year to end, so control passes straight to step 3.
            onCallBackLogoutServiceEnd.callBackLogoutServiceEnd();
            return;
        }

        String loginYear = DBAdapter.getInstance().getConstValueLoginYear();
        // A missing or unparsable stored value gives an empty list, which skips the end-of-year
        // check.
        ArrayList<FiscalYear> fiscalYears = parseFiscalYearJson(DBAdapter.getInstance().getConstValueFiscalYear());

        // ログイン中の年度が存在するかチェック
        if (fiscalYears.size() > 0) {
            // Index of the first fiscal year whose year string equals the login year; ERROR_NUMBER
            // (-1) means none matched.
            int index = compareYear(loginYear, fiscalYears);
            if (index > ERROR_NUMBER) {
                // 同じ年度のEndDateを比較
                if (compareEndDate(fiscalYears, index)) {

                    // ログイン情報削除
                    deleteLoginData(fragment);
                    // 無効年度データ削除
                    deleteInvalidDatas();
                    // ログアウトAPICall
                    requestLogout(Integer.valueOf(loginYear), null, null);
                    // HOME画面へ遷移
                    startHomeActivity(fragment);
                    // The next step is still called after the home screen is started; the logout
                    // request was given no completion actions, so nothing waits for it.
                    onCallBackLogoutServiceEnd.callBackLogoutServiceEnd();
                } else {
                    onCallBackLogoutServiceEnd.callBackLogoutServiceEnd();
                    return;
                }
            } else {
                onCallBackLogoutServiceEnd.callBackLogoutServiceEnd();
                return;
            }
        } else {
            onCallBackLogoutServiceEnd.callBackLogoutServiceEnd();
        }
    }

    /**
     * 自動年度ログアウト処理
     */
    public void logoutAutoKiyaku(DefaultFragment fragment) {
        // Stays 0 if the stored login year cannot be parsed, and that 0 is still passed to the
        // logout request.
        int loginYear = 0;
        try {
            loginYear = Integer.parseInt(LoginYearUtil.getLoginYear());
        } catch (Throwable e) {
            LogUtil.e("login year error.", e);
        }

        // ログイン情報削除
        deleteLoginData(fragment);
        // 無効年度データ削除
        deleteInvalidDatas();

        // Login data is cleared before the request, and home is shown whether the request
        // completes (success or failure) or reports maintenance.
        requestLogout(loginYear,
                () -> {
                    // HOME画面へ遷移
                    startHomeActivity(fragment);
                },
                () -> {
                    // HOME画面へ遷移
                    startHomeActivity(fragment);
                });
    }

    /**
     * JSONファイルパーサー
     */
    private ArrayList<FiscalYear> parseFiscalYearJson(String apiResponseFiscalYear) {
        // Always returns a list, empty on empty input or any exception, so callers test its size
        // rather than null.
        ArrayList<FiscalYear> fiscalYears = new ArrayList<>();

        try {
            if (TextUtils.isEmpty(apiResponseFiscalYear)) {
                throw new JsonSyntaxException("responseData is empty!");
            }
            Gson gson = new Gson();
            ApiResponseFiscalYear api = gson.fromJson(apiResponseFiscalYear, ApiResponseFiscalYear.class);
            fiscalYears.addAll(Arrays.asList(api.getFiscalYears()));
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

        return fiscalYears;
    }

    /**
     * 年度データ比較処理
     *
     * @return 一致した年度のインデックス、無ければ ERROR_NUMBER
     */
    private int compareYear(String year, ArrayList<FiscalYear> fiscalYears) {
        for (int index = 0; index < fiscalYears.size(); index++) {
            if (fiscalYears.get(index).getYear().equals(year)) {
                return index;
            }
        }
        return ERROR_NUMBER;
    }

    /**
     * ログイン中年度のend_date比較処理
     *
     * @return true：end_dateを過ぎている ／ false：過ぎていない、または解析失敗
     */
    @SuppressLint("SimpleDateFormat")
    private boolean compareEndDate(ArrayList<FiscalYear> fiscalYears, int index) {
        String endDate = fiscalYears.get(index).getEndDate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SERVICE_END_PATTERN);
        Date date = new Date();
        try {
            // True only when the end date lies strictly before the current time; a string that
            // does not fit the pattern is logged and treated as not ended.
            return simpleDateFormat.parse(endDate).before(date);
        } catch (ParseException e) {
            LogUtil.printStackTrace(e);
        }
        return false;
    }

    /**
     * ログイン情報削除処理
     */
    private void deleteLoginData(DefaultFragment fragment) {
        // データベースを論理削除
        if (!DBAdapter.getInstance().logout()) {
            // A failed logout is only logged; callers go on to delete data and call the logout API
            // anyway.
            LogUtil.e("logout failed.");
        }
    }

    /**
     * 無効年度データ削除処理
     */
    private void deleteInvalidDatas() {
        // Records for every year missing from the saved response's active years are removed for
        // good.
        ApiResponseFiscalYear fiscalYear = FiscalYearUtil.loadFiscalYear();
        int[] years = fiscalYear.getActiveYears();

        // 指定した年度以外のデータを完全削除
        DBAdapter.getInstance().deleteDataNotInYears(years);
    }

    /**
     * ログアウトAPI|実行処理
     */
    private void requestLogout(Integer pLoginYear, Runnable onComplete, Runnable onMaintenance) {
        String url = Constants.API_LOGOUT;
        // Returning here skips both onComplete and onMaintenance, so no follow-up screen is
        // opened.
        if (TextUtils.isEmpty(url)) {
            LogUtil.e("API url is empty!");
            return;
        }

        // The login is already cleared, so the year is put into the path here rather than by ApiTask.
        if (pLoginYear != null) url = LoginYearUtil.replaceApiPathYear(url, String.valueOf(pLoginYear));
        ApiTask t = new ApiTask(url, null, pLoginYear) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }

            @Override
            public void onApiSuccess(int statusCode, String responseData) {
                super.onApiSuccess(statusCode, responseData);

                LogUtil.d("responseEntry : " + statusCode + ", " + responseData);
                try {
                    Gson gson = new Gson();
                    ApiResponse response = gson.fromJson(responseData, ApiResponse.class);
                } catch (JsonSyntaxException e) {
                    LogUtil.printStackTrace(e);
                }

                // Success and failure both run onComplete; only maintenance runs onMaintenance,
                // and either may be null.
                if (null != onComplete) onComplete.run();
            }

            @Override
            public void onApiFailure(int statusCode, String responseData) {
                super.onApiFailure(statusCode, responseData);
                LogUtil.d("responseEntry : " + statusCode + ", " + responseData);

                if (null != onComplete) onComplete.run();
            }

            @Override
            protected void onMaintenance() {
                super.onMaintenance();
                if (null != onMaintenance) onMaintenance.run();
            }
        };
        t.execute();
    }

    /**
     * HOME画面へ遷移処理
     */
    private void startHomeActivity(DefaultFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), HomeActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity already in the task, so home becomes the
        // only screen and back does not return to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(HomeActivityFragment.EXTRA_KEY_IS_LAUNCH, true);
        fragment.startActivity(intent);
    }

    /**
     * マルチチェック開始処理
     */
    public void startMultiCheck(final DefaultFragment fragment) {
        // Logged-out users skip all four checks and receive the result callback at once.
        if (!DBAdapter.getInstance().isLogin()) {
            onCallBackMultiCheckResult.callbackMultiCheckResult();
            return;
        }

        startRequestApiAppVersion(fragment);
    }

    private void startRequestApiAppVersion(final DefaultFragment fragment) {
        // 1）アプリ更新確認処理
        MultiCheckUtils.getInstance().setOnCallBackApiVersion(new OnCallBackAppVersion() {
            @Override
            public void callBackAppVersion() {
                startLogoutServiceEnd(fragment);
            }
        });
        MultiCheckUtils.getInstance().requestApiAppVersion(fragment);
    }

    private void startLogoutServiceEnd(final DefaultFragment fragment) {
        // 2）前年度ログインユーザーの年度終了確認処理
        MultiCheckUtils.getInstance().setOnCallBackLogoutServiceEnd(new OnCallBackLogoutServiceEnd() {
            @Override
            public void callBackLogoutServiceEnd() {
                startDeleteNotSendOldList(fragment);
            }
        });
        MultiCheckUtils.getInstance().logoutServiceEnd(fragment);
    }

    private void startDeleteNotSendOldList(final DefaultFragment fragment) {
        // 3）NOT SEND提出データ削除処理
        MultiCheckUtils.getInstance().setOnCallBackDeleteOldList(new OnCallBackDeleteOldList() {
            @Override
            public void callBackDeleteOldList() {
                startRequestApiTerms(fragment);
            }
        });
        // Reads the event set through setUserEvent, so it has to be set before the chain reaches
        // this step.
        MultiCheckUtils.getInstance().deleteNotSendOldList(fragment, getUserEvent());
    }

    public UserEvent getUserEvent() {
        return mUserEvent;
    }

    public void setUserEvent(UserEvent userEvent) {
        this.mUserEvent = userEvent;
    }

    private void startRequestApiTerms(DefaultFragment fragment) {
        // 4）利用規約情報の更新確認処理
        MultiCheckUtils.getInstance().setOnCallBackApiTerms(new OnCallBackApiTerms() {
            @Override
            public void callBackApiTerms() {
                // End of the chain: the caller's result callback, which must be set before
                // startMultiCheck.
                onCallBackMultiCheckResult.callbackMultiCheckResult();
            }
        });
        MultiCheckUtils.getInstance().requestApiTerms(fragment);
    }


    public interface OnCallBackApiTerms {
        void callBackApiTerms();
    }

    public interface OnCallBackDeleteOldList {
        void callBackDeleteOldList();
    }

    public interface OnCallBackAppVersion {
        void callBackAppVersion();
    }

    public interface OnCallBackLogoutServiceEnd {
        void callBackLogoutServiceEnd();
    }

    public interface OnCallBackMultiCheckResult {
        void callbackMultiCheckResult();
    }
}
