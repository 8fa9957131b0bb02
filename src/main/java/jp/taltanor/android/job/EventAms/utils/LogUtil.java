/*
 * Thin wrappers over android.util.Log for the verbose, debug, info, warn and error levels, plus
 * stack-trace and native-heap output. Each level has four forms: no-argument (logs the caller's
 * class, method and line), plain message, String.format, and concatenation. Error also has a form
 * that takes a Throwable. Every output is gated by isDebug. The tag is built from the stack frame
 * of the code that called the public method.
 */
package jp.taltanor.android.job.EventAms.utils;

import android.os.Debug;
import android.util.Log;

import jp.taltanor.android.job.EventAms.MyApplication;

public class LogUtil {

    /**
     * Appends each argument's string form with no separator, and a null argument appears as
     * "null". ("id=", 5, null) gives "id=5null".
     */
    private final static String stringFromArgs(Object... args) {
        StringBuffer sb = new StringBuffer();
        for (Object arg : args) {
            sb.append(arg);
        }
        return sb.toString();
    }


    private static String getTag() {
        // Index 4 is read as the caller's frame. That holds only while getTag is called directly
        // from the public LogUtil method in use, and an extra helper in between would tag the
        // wrong method.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String pkgName = MyApplication.getAppContext().getPackageName();
        // Keeps the text after the last dot, or the whole name when there is no dot. A listener
        // class inside SettingActivityFragment shows as SettingActivityFragment$1.
        String className = element.getClassName().substring(element.getClassName().lastIndexOf(".") + 1);
        String methodName = element.getMethodName();
        // A call from CompanyName.requestCompanyName gives "#pkg#CompanyName#requestCompanyName".
        String tag = "#pkg#" + className + "#" + methodName;
        return tag;
    }

    private static String getMetaInfo() {
        // Uses the same frame depth as getTag, so this too must be called directly from a public
        // logging method.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        return getMetaInfo(element);
    }

    public static String getMetaInfo(StackTraceElement element) {
        String className = element.getClassName().substring(element.getClassName().lastIndexOf(".") + 1);
        String methodName = element.getMethodName();
        // Produces "[Class#method:line]", and StackTraceElement reports a negative line when the
        // line is unknown.
        String metaInfo = "[" + className + "#" + methodName + ":" + element.getLineNumber() + "]";
        return metaInfo;
    }

    /**
     * VERBOSE log（デバッグビルドで無い場合は何もしない）
     */
    public static void v() {
        // isDebug is checked before getTag, so no stack walk happens when output is off.
        if (isDebug()) {
            Log.v(getTag(), getMetaInfo());
        }
    }


    /**
     * VERBOSE log（デバッグビルドで無い場合は何もしない）
     *
     * @param message ログメッセージ
     */
    public static final void v(final String message) {
        // A call with only a string picks this overload over the varargs one. The message is
        // logged as is, and a "%" in it is not read as a format.
        if (isDebug()) {
            Log.v(getTag(), message);
        }
    }

    /**
     * VERBOSE log（デバッグビルドで無い場合は何もしない）<br>
     * 文字列でのフォーマットを行う
     *
     * @param format ログの書式文字列
     * @param args   書式文字列のフォーマットに対応する引数
     */
    public static final void v(final String format, Object... args) {
        if (isDebug()) {
            // String.format throws if the format and arguments do not match, but only when output
            // is on.
            Log.v(getTag(), String.format(format, args));
        }
    }

    /**
     * VERBOSE log（デバッグビルドで無い場合は何もしない）<br>
     * 任意のオブジェクトを受け取って文字列で連結して表示する
     *
     * @param args 任意のオブジェクト
     */
    public static final void vv(Object... args) {
        if (isDebug()) {
            Log.v(getTag(), stringFromArgs(args));
        }
    }

    /**
     * DEBUG log（デバッグビルドで無い場合は何もしない）
     */
    public static void d() {
        if (isDebug()) {
            Log.d(getTag(), getMetaInfo());
        }
    }

    /**
     * DEBUG log（デバッグビルドで無い場合は何もしない）
     *
     * @param message ログメッセージ
     */
    public static final void d(final String message) {
        if (isDebug()) {
            Log.d(getTag(), message);
        }
    }

    /**
     * DEBUG log（デバッグビルドで無い場合は何もしない）<br>
     * 文字列でのフォーマットを行う
     *
     * @param format ログの書式文字列
     * @param args   書式文字列のフォーマットに対応する引数
     */
    public static final void d(final String format, Object... args) {
        if (isDebug()) {
            Log.d(getTag(), String.format(format, args));
        }
    }

    /**
     * DEBUG log（デバッグビルドで無い場合は何もしない）<br>
     * 任意のオブジェクトを受け取って文字列で連結して表示する
     *
     * @param args 任意のオブジェクト
     */
    public static final void dd(Object... args) {
        if (isDebug()) {
            Log.d(getTag(), stringFromArgs(args));
        }
    }

    /**
     * ERROR log（デバッグビルドで無い場合は何もしない）
     */
    public static void e() {
        if (isDebug()) {
            Log.e(getTag(), getMetaInfo());
        }
    }

    /**
     * ERROR log（デバッグビルドで無い場合は何もしない）
     *
     * @param message ログメッセージ
     */
    public static final void e(final String message) {
        if (isDebug()) {
            Log.e(getTag(), message);
        }
    }

    /**
     * ERROR log（デバッグビルドで無い場合は何もしない）
     *
     * @param message ログメッセージ
     * @param tr      例外。スタックトレースが表示される。
     */
    public static final void e(final String message, final Throwable tr) {
        if (isDebug()) {
            // Passing the Throwable to Log.e appends its stack trace to the message.
            Log.e(getTag(), message, tr);
        }
    }

    /**
     * ERROR log（デバッグビルドで無い場合は何もしない）<br>
     * 文字列でのフォーマットを行う
     *
     * @param format ログの書式文字列
     * @param args   書式文字列のフォーマットに対応する引数
     */
    public static final void e(final String format, Object... args) {
        if (isDebug()) {
            Log.e(getTag(), String.format(format, args));
        }
    }

    /**
     * ERROR log（デバッグビルドで無い場合は何もしない）<br>
     * 任意のオブジェクトを受け取って文字列で連結して表示する
     *
     * @param args 任意のオブジェクト
     */
    public static final void ee(Object... args) {
        if (isDebug()) {
            Log.e(getTag(), stringFromArgs(args));
        }
    }

    /**
     * INFO log（デバッグビルドで無い場合は何もしない）
     */
    public static void i() {
        if (isDebug()) {
            Log.i(getTag(), getMetaInfo());
        }
    }

    /**
     * INFO log（デバッグビルドで無い場合は何もしない）
     *
     * @param message ログメッセージ
     */
    public static final void i(final String message) {
        if (isDebug()) {
            Log.i(getTag(), message);
        }
    }

    /**
     * INFO log（デバッグビルドで無い場合は何もしない）<br>
     * 文字列でのフォーマットを行う
     *
     * @param format ログの書式文字列
     * @param args   書式文字列のフォーマットに対応する引数
     */
    public static final void i(final String format, Object... args) {
        if (isDebug()) {
            Log.i(getTag(), String.format(format, args));
        }
    }

    /**
     * INFO log（デバッグビルドで無い場合は何もしない）<br>
     * 任意のオブジェクトを受け取って文字列で連結して表示する
     *
     * @param args 任意のオブジェクト
     */
    public static final void ii(Object... args) {
        if (isDebug()) {
            Log.i(getTag(), stringFromArgs(args));
        }
    }

    /**
     * WARN log（デバッグビルドで無い場合は何もしない）
     */
    public static void w() {
        if (isDebug()) {
            Log.w(getTag(), getMetaInfo());
        }
    }

    /**
     * WARN log（デバッグビルドで無い場合は何もしない）
     *
     * @param message ログメッセージ
     */
    public static final void w(final String message) {
        if (isDebug()) {
            Log.w(getTag(), message);
        }
    }

    /**
     * WARN log（デバッグビルドで無い場合は何もしない）<br>
     * 文字列でのフォーマットを行う
     *
     * @param format ログの書式文字列
     * @param args   書式文字列のフォーマットに対応する引数
     */
    public static final void w(final String format, Object... args) {
        if (isDebug()) {
            Log.w(getTag(), String.format(format, args));
        }
    }

    /**
     * WARN log（デバッグビルドで無い場合は何もしない）<br>
     * 任意のオブジェクトを受け取って文字列で連結して表示する
     *
     * @param args 任意のオブジェクト
     */
    public static final void ww(Object... args) {
        if (isDebug()) {
            Log.w(getTag(), stringFromArgs(args));
        }
    }


    /**
     * StackTrace出力（デバッグビルドで無い場合は何もしない）<br>
     *
     * @param t 出力する例外インスタンス
     */
    public static final void printStackTrace(final Throwable t) {
        if (isDebug()) {
            // Writes through Throwable.printStackTrace, not through Log.
            t.printStackTrace();
        }
    }

    /**
     * メモリ状態出力（デバッグビルドで無い場合は何もしない）<br>
     */
    public static final void heap() {
        // getTag runs here, one call deep like in the other public methods, before heap(String)
        // checks isDebug.
        heap(getTag());
    }

    /**
     * メモリ状態出力（デバッグビルドで無い場合は何もしない）<br>
     *
     * @param label ログにつける識別記号
     */
    public static final void heap(final String label) {
        if (isDebug()) {
            // Sizes are divided by 1024 with integer division, so 3,145,728 bytes shows as 3072kb
            // and remainders are dropped.
            Log.v(label, "heap : Free=" + Long.toString(Debug.getNativeHeapFreeSize() / 1024) + "kb, Allocated=" + Long.toString(Debug.getNativeHeapAllocatedSize() / 1024) + "kb, Size=" + Long.toString(Debug.getNativeHeapSize() / 1024) + "kb");
        }
    }

    /**
     * Returns false, so every method in this class produces no output.
     */
    private static boolean isDebug() {
        return false;
    }
}
