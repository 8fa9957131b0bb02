/*
 * Year-dependent helpers. They read the login year from DBAdapter, pick header colours and contact
 * text by whether the year is even or odd, and substitute the year into API URL templates.
 */
package jp.taltanor.android.job.EventAms.utils;

import androidx.core.content.ContextCompat;

import jp.taltanor.android.job.EventAms.MyApplication;
import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;

public class LoginYearUtil {

    public static String getLoginYear() {
        return DBAdapter.getInstance().getLoginYear();
    }


    public static int getBarBackColor(int year) {
        // Even years get the _even colour and odd years the _odd one, so 10 is even and 11 is odd.
        // A negative odd year leaves remainder -1 and also counts as odd.
        return year % 2 == 0 ? ContextCompat.getColor(
                MyApplication.getAppContext(), R.color.my_header_background_even)
                : ContextCompat.getColor(
                MyApplication.getAppContext(), R.color.my_header_background_odd);
    }

    public static int getBarTitleColor(int year) {
        return year % 2 == 0 ? ContextCompat.getColor(
                MyApplication.getAppContext(), R.color.my_header_title_even)
                : ContextCompat.getColor(
                MyApplication.getAppContext(), R.color.my_header_title_odd);

    }

    public static int getBarButtonColor(int year) {
        return year % 2 == 0 ? ContextCompat.getColor(
                MyApplication.getAppContext(), R.color.my_header_button_even)
                : ContextCompat.getColor(
                MyApplication.getAppContext(), R.color.my_header_button_odd);

    }


    public static String replaceApiPathYear(String urlString, String year) {

        String retUrl;

        // Without "<yyyy>" or "<yy>" the URL is returned unchanged and year is never read.
        if (urlString.contains("<yyyy>") || urlString.contains("<yy>")) {

            if (year.length() >= 2) {
                // "<yyyy>" takes the whole year string and "<yy>" its last two characters, so
                // "/api/<yyyy>/<yy>" with "2024" becomes "/api/2024/24".
                retUrl = urlString
                        .replaceAll("<yyyy>", year)
                        .replaceAll("<yy>", year.substring(year.length() - 2, year.length()));

                LogUtil.d("urlString.year  :" + retUrl);

            } else {
                // 年度不正
                LogUtil.w("urlString.year  : replace year failed!");
                // A year shorter than two characters cannot fill "<yy>", so the template comes
                // back unreplaced.
                return urlString;
            }
        } else {
            return urlString;
        }

        return retUrl;
    }

    public static String getContact(int year) {

        String contactFmt = MyApplication.getAppContext().getString(R.string.login_contact_body_format);
        String contactEven = MyApplication.getAppContext().getString(R.string.login_contact_email_even);
        String contactOdd = MyApplication.getAppContext().getString(R.string.login_contact_email_odd);

        String yearStr = String.format(MyApplication.getAppContext().getString(R.string.login_year_format), year);

        // The contact format is filled with the email for the year's parity first and the
        // formatted year second.
        return year % 2 == 0 ? String.format(contactFmt, contactEven, yearStr) : String.format(contactFmt, contactOdd, yearStr);
    }


}
