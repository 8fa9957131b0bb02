/*
 * Small shared helpers: date formatting and reformatting with an explicit locale, and building a
 * non-cancelable full-screen loading dialog. Each date call creates its own SimpleDateFormat.
 */
package jp.taltanor.android.job.EventAms.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.taltanor.android.job.EventAms.R;

public class Utils {

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    public static String dateToString(Date date, String pattern, Locale locale) {
        // The pattern follows SimpleDateFormat syntax and is applied with the given locale.
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public static String dateStringToString(String data, String dataPattern, String format, Locale locale) {
        Date date;
        try {
            // Parses with dataPattern and prints with format, e.g. "yyyy-MM-dd" to "MM/dd" keeps
            // the same day in a shorter form.
            date = new SimpleDateFormat(dataPattern, locale).parse(data);
        } catch (ParseException e) {
            LogUtil.printStackTrace(e);
            // Null signals input that did not match dataPattern, so callers must handle it.
            return null;
        }
        return new SimpleDateFormat(format, locale).format(date);
    }

    @SuppressWarnings("unused")
    private static String byteToHexString(byte[] input) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < input.length; i++) {
            int j = (input[i] < 0) ? input[i] + 256 : input[i];
            if (j < 16)
                sb.append("0");
            sb.append(Integer.toString(j, 16));
        }
        return sb.toString();
    }

    // ローディング表示用のダイアログ取得
    public static Dialog getDialog(Activity activity) {
        Dialog loadingDialog = new Dialog(activity);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent ColorDrawable lets only the progress layout be drawn.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setContentView(R.layout.view_loading_progress);

        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        // With dim amount 0 the FLAG_DIM_BEHIND added below darkens nothing, leaving the screen
        // behind fully visible.
        params.dimAmount = 0.0f;
        loadingDialog.getWindow().setAttributes(params);
        loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back presses and outside taps cannot close it, so the caller must dismiss it.
        loadingDialog.setCancelable(false);
        return loadingDialog;
    }

}
