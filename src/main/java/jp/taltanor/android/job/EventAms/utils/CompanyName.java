/*
 * Keeps the company name for the logged-in account in memory, mirrored in the database together
 * with the time it was fetched. The single instance loads both values from DBAdapter when the
 * class is first used. getOrRequestCompanyName answers from the cache while the fetch time falls
 * on today's calendar date. Otherwise it calls the company API, saves the name and a new timestamp
 * only on a SUCCESS status, and then answers the receiver with whatever is cached.
 * deleteCompanyData wipes both copies, which forces the next request to fetch again.
 */
package jp.taltanor.android.job.EventAms.utils;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.CompanyNameData;

/**
 * 企業名取得／保持／アクセス用ユーティリティ
 */
public class CompanyName {

    /**
     * Created eagerly when the class initialises, so DBAdapter.getInstance must be usable before
     * the first call to getInstance.
     */
    private static final CompanyName sInstance = new CompanyName();

    private String mCompanyName;
    /**
     * Fetch time as text in REQUEST_DATE_PATTERN. A null or empty value makes isExpired report
     * true.
     */
    private String mRequestDate;

    private static final String COMPANY_NAME_DEFAULT = "";
    /**
     * Minute-precision year-month-day-hour:minute text. createRequestDateStr writes it and
     * convertRequestDate reads it back, so both depend on this one pattern.
     */
    private static final String REQUEST_DATE_PATTERN = "yyyy-MM-dd-HH:mm";

    private CompanyName(){

        mCompanyName = DBAdapter.getInstance().getConstValueCompanyName();
        mRequestDate = DBAdapter.getInstance().getConstValueRequestDate();

    }

    public static CompanyName getInstance(){
        return sInstance;
    }

    /**
     * 企業名を返す。APIリクエストは行わない。
     */
    public String getCompanyName() {
        // Reads only the in-memory copy, and both null and empty give COMPANY_NAME_DEFAULT.
        if (TextUtils.isEmpty(mCompanyName)) {

            // TODO デフォルト企業名の検討
            return COMPANY_NAME_DEFAULT;
        } else {
            return mCompanyName;
        }
    }


    /**
     * 企業名を取得する。
     *
     * 有効期限切れの際はAPIリクエストを行う。
     * APIリクエストが行われない場合は即座にreceiverに返答する。
     * APIリクエストが行われた場合は、APIリクエストが終了してからreceiverに返答する。
     */
    public void getOrRequestCompanyName(OnCallBackCompanyName receiver) {

        // 有効期限。
        if (isExpired()) {
            // APIリクエスト
            requestCompanyName(receiver);
        } else {
            // 即座にコールバック
            receiver.onGetCompanyName(getCompanyName());
        }

    }

    private void requestCompanyName(final OnCallBackCompanyName receiver) {
        String urlString = Constants.API_COMPANY;

        // With no URL configured, the receiver is answered at once with the cached or default
        // name, so the caller still gets its callback.
        if (TextUtils.isEmpty(urlString)) {
            LogUtil.e("API url is empty!");
            receiver.onGetCompanyName(getCompanyName());
            return;
        }

        new ApiTask(urlString, "dummy") {


            @Override
            public void onApiSuccess(int statusCode, String responseEntry) {
                super.onApiSuccess(statusCode, responseEntry);

                LogUtil.d("response : " + statusCode + ", \n" + responseEntry);
                try {
                    // A parse error, or a missing nested field such as the success object, is
                    // caught here, so nothing is saved. A status other than SUCCESS also saves
                    // nothing. In both cases the old timestamp stays, so the next call requests
                    // again.
                    CompanyNameData companyNameData = new Gson().fromJson(responseEntry, CompanyNameData.class);

                    // 成功の場合のみ企業名を保存する
                    if("SUCCESS".equals(companyNameData.getStatus())) {
                        saveCompanyData(companyNameData.getSuccess().getCorpName());
                    }

                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                    return;
                }


            }

            @Override
            public void onApiFailure(int statusCode, String responseEntry) {
                super.onApiFailure(statusCode, responseEntry);

                LogUtil.d("response : " + statusCode + ", " + responseEntry);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // The receiver is answered here rather than in the success or failure callbacks.
                // After a successful fetch it gets the newly saved name, and otherwise the
                // previous or default one.
                receiver.onGetCompanyName(getCompanyName());

            }
        }.execute();
    }

    public void deleteCompanyData() {
        DBAdapter.getInstance().deleteConstValueCompanyName();
        DBAdapter.getInstance().deleteConstValueRequestDate();
        // With mRequestDate null, isExpired returns true, so the next getOrRequestCompanyName goes
        // to the API.
        mRequestDate = null;
        mCompanyName = null;
    }

    private void saveCompanyData(String companyName) {
        DBAdapter.getInstance().setConstValueCompanyName(companyName);
        DBAdapter.getInstance().setConstValueRequestDate(createRequestDateStr());
        // The values are read back from DBAdapter so the in-memory copy matches what was actually
        // stored.
        mCompanyName = DBAdapter.getInstance().getConstValueCompanyName();
        mRequestDate = DBAdapter.getInstance().getConstValueRequestDate();
    }

    private static String createRequestDateStr() {
        final CharSequence date = DateFormat.format(REQUEST_DATE_PATTERN, System.currentTimeMillis());
        final String dateStr = (String) date;
        return dateStr;
    }

    private boolean isExpired() {
        // 有効期限でfalseを返す。
        if (!TextUtils.isEmpty(mRequestDate)) {
            // A fetch time on today's date means not expired, so the name is refreshed at most
            // once per calendar day.
            return isDifferentDate(convertRequestDate(mRequestDate));
        } else {
            return true;
        }
    }

    private static Date convertRequestDate(String date) {
        final SimpleDateFormat sdf = new SimpleDateFormat(REQUEST_DATE_PATTERN, Locale.JAPAN);
        Date requestDate = null;
        try {
            requestDate = sdf.parse(date);
        } catch (ParseException e) {
        }
        return requestDate;
    }

    /**
     * 現在値とcompareから、日付で判定する。<br>
     * 判定方式：現在値と比較値の、12時（深夜）をまたいだ場合trueを返す。<br>
     *
     * @param compare 比較対象となる時刻値。
     * @return 前日から当日や、当日から翌日などをまたいだ場合にtrueを返す。
     */
    private static boolean isDifferentDate(Date compare) {
        // Compares the calendar year, then the day of year, in the default time zone. Fetched at
        // 09:00 and checked at 21:00 the same day gives false, while fetched at 23:50 and checked
        // at 00:10 gives true. The year check is needed because the same day of year in two
        // different years would otherwise match.
        final Calendar now = Calendar.getInstance();
        final Calendar compCompareTime = Calendar.getInstance();
        compCompareTime.setTime(compare);

        // 年が異なる
        if (now.get(Calendar.YEAR) - compCompareTime.get(Calendar.YEAR) != 0) {
            return true;
        }
        // 日が異なる
        if (now.get(Calendar.DAY_OF_YEAR) - compCompareTime.get(Calendar.DAY_OF_YEAR) != 0) {
            return true;
        }

        return false;
    }

    /**
     * Receives the company name, possibly empty, once getOrRequestCompanyName has an answer.
     */
    public interface OnCallBackCompanyName {
        public void onGetCompanyName(String companyName);
    }
}
