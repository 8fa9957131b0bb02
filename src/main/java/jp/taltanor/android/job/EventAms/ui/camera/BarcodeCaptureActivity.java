/*
 * Reads QR codes from the camera preview and, for each code that passes the checks, inserts a
 * not-yet-sent entry row for the current event into the database. Frames go from CameraSource
 * through a BarcodeDetector and MultiProcessor to per-barcode trackers. The tracker's
 * new-detection callback hands displayValue to parseData, which checks the year prefix and member
 * id format and then calls parseSuccess or parseFailure. Both of those play a sound, vibrate,
 * update the status views and start RedirectAsyncTask. That task clears the shared volatile
 * mCanDecode flag for about 0.7 seconds, so detections in that window are dropped, then sets it
 * again and shows the waiting status. Setup and teardown come in pairs: onCreate builds the sound
 * pool and camera source, onResume starts the preview, onPause stops it and onDestroy releases
 * everything.
 */
package jp.taltanor.android.job.EventAms.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Pattern;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.model.EventEntry;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.common.activity.EventDataBaseActivity;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.utils.CompanyName;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.LoginYearUtil;
import jp.taltanor.android.job.EventAms.utils.Utils;

/**
 * カメラでQRコードを読み取り、イベントへの参加を登録するActivity.
 * 検出中はバーコードの位置を示すオーバーレイを描画する.
 */
public class BarcodeCaptureActivity extends EventDataBaseActivity
        implements CameraSource.CameraSourceInterface {

    /**
     * Intent extra keys, read in onCreateForCamera and again in onRequestPermissionsResult; when
     * an extra is absent, the matching CAMERA_DEFAULT_* value below is used.
     */
    public final static String AutoFocus = "AutoFocus";
    public final static String UseFlash = "UseFlash";
    public final static String UseFront = "UseFront";

    private final static boolean CAMERA_DEFAULT_AUTO_FOCUS = true;
    private final static boolean CAMERA_DEFAULT_USE_FLASH = false;
    private final static boolean CAMERA_DEFAULT_USE_FRONT = false;

    /**
     * Request code for the camera permission request; onRequestPermissionsResult passes results
     * with any other code to the superclass unchanged.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Sound effects play on the music stream, and initInteraction points the hardware volume keys
     * at that same stream while this screen is shown.
     */
    private static final int SE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    /**
     * Full volume on both channels for each effect, with a 100 ms vibration alongside.
     */
    private static final float SE_VOLUME_RATE = 1.0F;
    private static final int SE_VIBRATE_DURATION = 100;

    /**
     * Bundle key under which only mScanCount survives recreation; savedata and the status views
     * start fresh.
     */
    private static final String STATE_KEY_SCAN_COUNT = "STATE_KEY_SCAN_COUNT";
    private static final int COMPANY_NAME_MAX_LINES = 2;
    // QRコードフォーマット判定用
    private static final int QR_MEMBER_ID_LENGTH = 22;
    /**
     * Matches four digits and a comma at the very start, such as "2020,"; parseData detects the
     * prefix with find() and strips it with replaceFirst on this same pattern text, and the caret
     * limits removal to the leading prefix.
     */
    private static final Pattern QR_PATTERN_prefix_year = Pattern.compile("^[0-9]{4},");
    // 英数字・ハイフン・アンダースコアのみ
    private static final Pattern QR_PATTERN_AZaz09_hu = Pattern.compile("^[A-Za-z0-9-_]*$");


    /**
     * These ids are exactly 22 characters long (3 letters, 4 digits, a hyphen, 6 characters, a
     * hyphen, 7 characters) and use only allowed characters, so they pass the length and character
     * checks; parseData rejects them explicitly with matches().
     */
    private static final Pattern QR_PATTERN_ihk =
            Pattern.compile("^ihk[0-9]{4}-[a-z0-9]{6}-[a-z0-9]{7}$");
    private static final Pattern QR_PATTERN_sbw =
            Pattern.compile("^sbw[0-9]{4}-[a-z0-9]{6}-[a-z0-9]{7}$");

    /**
     * The literal is 22 letters long, so it too would pass the length and character checks;
     * parseData rejects an exact match.
     */
    private static final Pattern QR_PATTERN_abc =
            Pattern.compile("^abcdefghijklmnopqrstuv$");


    /**
     * Created in initInteraction and nulled in releaseInteraction; interactSuccess and
     * interactFailure use them without a null check, so they may only run between those two calls.
     */
    private Vibrator mVibrator;
    private SoundPool mSoundPool;
    /**
     * Sample ids returned by SoundPool.load, used both to play and to unload the samples.
     */
    private int mSoundPoolIdSuccess;
    private int mSoundPoolIdFailure;

    /**
     * mPreview hosts the camera surface; mGraphicOverlay is handed to the tracker factory so each
     * tracked barcode can draw its BarcodeGraphic over the preview.
     */
    private CameraSourcePreview mPreview;
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    /**
     * Parent of the preview, resized by adjustPreviewContainer so the camera image keeps its
     * aspect ratio while covering the screen.
     */
    private FrameLayout mPreviewContainer;

    private TextView mTextViewScanCount;
    private TextView mTextViewScanStatusLoading;
    private TextView mTextViewScanStatusSuccess;
    private TextView mTextViewScanStatusFailure;
    private TextView mTextViewScanFailureDescription;

    /**
     * Loaded once in onCreate; when null, the event text views stay unfilled and every scan that
     * passes the format checks still ends in parseFailure.
     */
    private UserEvent mUserEvent;

    /**
     * Number of successful inserts in this screen; raised only in parseData after an insert, shown
     * by showScanStatus and kept across recreation.
     */
    private int mScanCount = 0;

    /**
     * Read once in onCreate, then used for the year prefix check and the year failure text;
     * setupHeader and setupCompany read LoginYearUtil again on their own.
     */
    private String mLoginYear;

    // helper object for detecting taps.
    private GestureDetector gestureDetector;

    /**
     * Stays null until the camera permission is granted and createCameraSource runs, and is reset
     * to null if the preview fails to start.
     */
    private CameraSource mCameraSource;

    /**
     * Each value except CLEAR makes exactly one of the three status text views visible; CLEAR
     * hides all three.
     */
    private enum ScanStatus {
        CLEAR, // クリア
        LOADING, // QRコードをかざせ
        SUCCESS, // 読込成功
        FAILURE, // 読込エラー
    }

    /**
     * YEAR shows the description text formatted with mLoginYear; CLEAR hides and empties it.
     */
    private enum ScanFailureType {
        CLEAR, // クリア
        YEAR, // 年度エラー
    }

    /**
     * Header state kept by the setters below and applied to the views by setupHeader on each
     * resume.
     */
    protected String mHeaderTitle;

    protected boolean mHeaderIsShowDetail;

    /**
     * -1 means the detail button keeps its layout text; only positive resource ids are applied.
     */
    protected int mHeaderIsShowDetailRes = -1;

    protected View.OnClickListener mHeaderOnClickDetailListener;

    /**
     * 前回読み取ったQRデータ（同じQRデータを読んだらリターンする）
     */
    private String savedata = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The counter is the only state written here; onCreate reads it back with 0 as the
        // default.
        outState.putInt(STATE_KEY_SCAN_COUNT, mScanCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the login year must be read before the title that formats it, and the
        // sound pool and views must exist before the camera pipeline can deliver scans.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode_capture);

        this.mLoginYear = LoginYearUtil.getLoginYear();

        // 保存状態の復元
        if (savedInstanceState != null) {
            mScanCount = savedInstanceState.getInt(STATE_KEY_SCAN_COUNT, 0);
        }

        // The title is only stored here; setupHeader puts it on screen in onResume.
        setHeaderTitle(getString(R.string.title_activity_barcode_capture, this.mLoginYear));

        initInteraction();

        mTextViewScanCount = (TextView) this.findViewById(R.id.textView_camera_scan_count);
        mTextViewScanStatusLoading = (TextView) this.findViewById(R.id.textView_camera_scan_status_loading);
        mTextViewScanStatusSuccess = (TextView) this.findViewById(R.id.textView_camera_scan_status_success);
        mTextViewScanStatusFailure = (TextView) this.findViewById(R.id.textView_camera_scan_status_failure);
        mTextViewScanFailureDescription = (TextView) this.findViewById(R.id.view_camera_scan_failure_description);

        // Boldフォント
        int[] textIds = new int[]{R.id.text1, R.id.text2, R.id.text3};
        // text1 to text3 must exist in this layout, because this loop dereferences each lookup
        // without the null checks that setupContents uses.
        for (int textId : textIds) {
            TextView v = (TextView) this.findViewById(textId);
            v.setTypeface(v.getTypeface(), Typeface.BOLD);
        }

        onCreateForCamera();



        // A missing event is only logged; the screen stays open, and parseData fails every scan
        // while the event is null.
        mUserEvent = getEventData();
        if (mUserEvent == null) {
            LogUtil.e("UserEvent data not found!");
        }
        setupContents();
    }

    /**
     * Fills the date, name and area views from mUserEvent, skipping any view the layout lacks; the
     * event date is parsed as yyyy-MM-dd and reformatted with the localized format resource.
     */
    private void setupContents() {
        UserEvent evt = mUserEvent;
        if (evt == null) {
            // データが無いので何もせずに終了！
            return;
        }

        final String DATE_FORMAT = this.getString(R.string.home_list_date_format);

        // イベント日付
        if (findViewById(R.id.text1) != null) {
            String eventDate = Utils.dateStringToString(
                    evt.eventDate, "yyyy-MM-dd",
                    DATE_FORMAT, Utils.getDefaultLocale());
            ((TextView)findViewById(R.id.text1)).setText(eventDate);
            ((TextView)findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0, R.drawable.icon_no_entry, 0);
        }

        // イベント名
        if (findViewById(R.id.text2) != null) {
            ((TextView)findViewById(R.id.text2)).setText(evt.eventName);
        }

        // イベントエリア
        if (findViewById(R.id.text3) != null) {
            ((TextView)findViewById(R.id.text3)).setText(evt.eventAreaName);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The superclass runs first, then the camera preview is released, then the sounds and
        // vibrator.
        onDestroyForCamera();

        releaseInteraction();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume restarts the preview, reapplies the header, resets the status to LOADING and
        // asks CompanyName for the name; setupCompany runs when the callback fires.
        onResumeForCamera();

        setupHeader(mHeaderTitle);

        showScanStatus(ScanStatus.LOADING);

        CompanyName.getInstance().getOrRequestCompanyName(new CompanyName.OnCallBackCompanyName() {
            @Override
            public void onGetCompanyName(String companyName) {
                setupCompany(companyName);
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops the preview, then dismisses any open dialog with dismissAllowingStateLoss, because
        // state may already be saved at this point.
        super.onPause();

        onPauseForCamera();

        SimpleDialogFragment dialog = (SimpleDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
        // A dialog tagged "dialog" is one of the error dialogs whose OK button only finishes the
        // screen, so leaving the screen finishes it at once; the "request" rationale dialog is
        // dismissed and the screen stays open.
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
            finish();
        } else {
            dialog = (SimpleDialogFragment) getSupportFragmentManager().findFragmentByTag("request");
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Only stores the title; it is shown on the next setupHeader call.
     */
    protected void setHeaderTitle(String title) {
        mHeaderTitle = title;
    }

    /**
     * Stores the detail button state, text resource and click listener for the next setupHeader
     * call.
     */
    protected void setHeaderIsShowDetail(boolean isShowDetail, int detailResources, View.OnClickListener listener) {
        mHeaderIsShowDetail = isShowDetail;
        mHeaderIsShowDetailRes = detailResources;
        mHeaderOnClickDetailListener = listener;
    }

    /**
     * Applies the stored header state; the left button becomes INVISIBLE rather than GONE when the
     * detail button shows, so it keeps its space in the layout.
     */
    protected void setupHeader(String title) {
        TextView tv = ((TextView)this.findViewById(R.id.textView_header_title));
        tv.setText(title);

        ((ImageButton)this.findViewById(R.id.imageButton_header_left)).setVisibility(
                mHeaderIsShowDetail ? View.INVISIBLE : View.GONE);

        Button b = ((Button)this.findViewById(R.id.imageButton_header_detail));
        b.setVisibility(
                mHeaderIsShowDetail ? View.VISIBLE : View.GONE);
        // Only positive resource ids replace the button text, so the -1 default keeps the layout
        // text.
        if (mHeaderIsShowDetailRes > 0) {
            b.setText(mHeaderIsShowDetailRes);
        }
        b.setOnClickListener(mHeaderOnClickDetailListener);

        // 色変更
        String loginYear = LoginYearUtil.getLoginYear();
        if (loginYear != null) {
            // loginYear must be numeric whenever it is non-null, or Integer.valueOf throws
            // NumberFormatException. The same rule applies in setupCompany.
            int loginYearInt = Integer.valueOf(loginYear);
            this.findViewById(R.id.layout_header).setBackgroundColor(LoginYearUtil.getBarBackColor(loginYearInt));
            tv.setTextColor(LoginYearUtil.getBarTitleColor(loginYearInt));
            b.setTextColor(LoginYearUtil.getBarButtonColor(loginYearInt));
        }
    }

    /**
     * Shows the company name on at most two lines, colored with the title color for the login year
     * when a year is set.
     */
    protected void setupCompany(String companyName) {
        TextView tv = ((TextView)this.findViewById(R.id.textView_company_name));
        tv.setVisibility(View.VISIBLE);
        String loginYear = LoginYearUtil.getLoginYear();
        if (loginYear != null) {
            int loginYearInt = Integer.valueOf(loginYear);
            tv.setTextColor(LoginYearUtil.getBarTitleColor(loginYearInt));
        }
        tv.setMaxLines(COMPANY_NAME_MAX_LINES);
        tv.setText(companyName);
    }

    /**
     * ScanStatus の状態にあわせ、ViewVisibilityを変更する.
     * @param status ScanStatus
     */
    private void showScanStatus(final ScanStatus status) {
        // The runnable goes through runOnUiThread so callers on any thread, including the
        // detection callback, can use it; it also redraws the scan counter on every call.
        LogUtil.v();
        LogUtil.d("ScanStatus : " + status);
        runOnUiThread(new Runnable() {
            public void run() {
                // スキャン回数カウンタの表示書き換え
                String text = getString(R.string.camera_scan_count_format);
                // The format resource receives mScanCount as its only argument.
                mTextViewScanCount.setText(String.format(text, mScanCount));

                switch (status) {
                    case LOADING:
                        mTextViewScanStatusLoading.setVisibility(View.VISIBLE);
                        mTextViewScanStatusSuccess.setVisibility(View.GONE);
                        mTextViewScanStatusFailure.setVisibility(View.GONE);
                        break;
                    case SUCCESS:
                        mTextViewScanStatusLoading.setVisibility(View.GONE);
                        mTextViewScanStatusSuccess.setVisibility(View.VISIBLE);
                        mTextViewScanStatusFailure.setVisibility(View.GONE);
                        break;
                    case FAILURE:
                        mTextViewScanStatusLoading.setVisibility(View.GONE);
                        mTextViewScanStatusSuccess.setVisibility(View.GONE);
                        mTextViewScanStatusFailure.setVisibility(View.VISIBLE);
                        break;
                    default: // CLEAR
                        mTextViewScanStatusLoading.setVisibility(View.GONE);
                        mTextViewScanStatusSuccess.setVisibility(View.GONE);
                        mTextViewScanStatusFailure.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * Also posted to the UI thread; parseData clears this text at the start of every new scan, and
     * RedirectAsyncTask leaves it untouched.
     */
    private void showScanFailureDescription(final ScanFailureType type) {
        LogUtil.v();
        LogUtil.d("ScanFailureType : " + type);
        runOnUiThread(new Runnable() {
            public void run() {
                switch (type) {

                    case YEAR:
                        mTextViewScanFailureDescription.setVisibility(View.VISIBLE);
                        mTextViewScanFailureDescription.setText(
                                String.format(
                                        getString(R.string.camera_scan_failure_description_year),
                                        mLoginYear));
                        break;
                    default: // CLEAR
                        mTextViewScanFailureDescription.setVisibility(View.GONE);
                        mTextViewScanFailureDescription.setText("");
                        break;
                }
            }
        });
    }

    private void initInteraction() {
        LogUtil.v();

        // Ties the volume keys to the music stream used by both effects.
        setVolumeControlStream(SE_STREAM_TYPE);
        // Up to two effects can play at once, on the music stream.
        mSoundPool = new SoundPool(2, SE_STREAM_TYPE, 0);
        mSoundPoolIdSuccess = mSoundPool.load(this, R.raw.button02, 1);
        mSoundPoolIdFailure = mSoundPool.load(this, R.raw.button24, 1);

        mVibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * Unloads both samples, releases the pool and nulls the fields, so a second call does nothing.
     */
    private void releaseInteraction() {
        LogUtil.v();
        if (mSoundPool != null) {
            mSoundPool.unload(mSoundPoolIdSuccess);
            mSoundPool.unload(mSoundPoolIdFailure);
            mSoundPool.release();
            mSoundPool = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    /**
     * Plays the success sample once at normal rate with no loop and vibrates for 100 ms.
     */
    private void interactSuccess() {
        LogUtil.v();
        mSoundPool.play(mSoundPoolIdSuccess, SE_VOLUME_RATE, SE_VOLUME_RATE, 0, 0, 1);
        mVibrator.vibrate(SE_VIBRATE_DURATION);
    }

    /**
     * Same as interactSuccess but with the failure sample.
     */
    private void interactFailure() {
        LogUtil.v();
        mSoundPool.play(mSoundPoolIdFailure, SE_VOLUME_RATE, SE_VOLUME_RATE, 0, 0, 1);
        mVibrator.vibrate(SE_VIBRATE_DURATION);
    }

    /**
     * 読み取ったQRデータを判定し、正しければ参加情報を登録する.
     * @param data 読み取ったQRデータ
     */
    private void parseData(final String data) {
        // parseData and the calls that follow run only while mCanDecode is true, through the
        // detection listener.
        LogUtil.v();


        // 前回と同じ内容は無視する
        if (TextUtils.equals(this.savedata, data)) {
            // 前回と同じQRデータは帰るだけ
            LogUtil.w("前回QRデータと同じならリターン");
            // savedata is set by both parseSuccess and parseFailure, so holding the same code in
            // view, valid or not, produces one result until a different code is read; for example,
            // scanning the same valid code twice inserts one entry.
            return;
        }


        // 表示クリア
        showScanFailureDescription(ScanFailureType.CLEAR);

        // 取得したMemberID
        String memberId = null;

        // For this one login year the year prefix is optional: "2019," plus a 22-character id is
        // stripped and accepted, a bare 22-character id is accepted as is, and a different
        // four-digit prefix fails with the year description.
        if ("2019".equals(this.mLoginYear)) {
            // 先頭が4桁の数字の場合は年チェック

            String memberid = data;
            // substring(0, 4) below is within bounds because a match guarantees at least five
            // characters.
            if (QR_PATTERN_prefix_year.matcher(memberid).find()) {
                if (!memberid.substring(0, 4).equals(this.mLoginYear)) {
                    // 年が異なる場合はエラー
                    showScanFailureDescription(ScanFailureType.YEAR);
                    // そのまま返す
                    memberid = data;
                    // スキャン失敗処理
                    parseFailure(memberid);
                    return;
                }
                // ログイン年でマッチした場合は先頭の数値情報を消す
                memberid = memberid.replaceFirst(QR_PATTERN_prefix_year.pattern(), "");
            }
            // A member id must be exactly 22 characters from A-Z, a-z, 0-9, hyphen and underscore,
            // and must not match any of the three rejected forms; on failure the raw data, prefix
            // included, goes to parseFailure and is kept in savedata.
            if (QR_MEMBER_ID_LENGTH != memberid.length() ||
                    !QR_PATTERN_AZaz09_hu.matcher(memberid).find() ||
                    QR_PATTERN_ihk.matcher(memberid).matches() ||
                    QR_PATTERN_sbw.matcher(memberid).matches() ||
                    QR_PATTERN_abc.matcher(memberid).matches()) {

                // 想定外のQRコードフォーマット
                // スキャン失敗処理
                parseFailure(data);
                // メンバーコード22桁以外は異常
                return;
            }

            // The stripped id is what gets stored; the year prefix is not saved with the entry.
            memberId = memberid;
        } else {

            // For any other login year, a matching four-digit prefix is required; for example,
            // with login year "2021", "2021," plus 22 valid characters is accepted, while "2020,"
            // plus anything fails with the year description.
            if (QR_PATTERN_prefix_year.matcher(data).find()) {
                // YYYY,memberId
                if (!data.substring(0, 4).equals(this.mLoginYear)) {
                    // 年が異なる場合はエラー
                    showScanFailureDescription(ScanFailureType.YEAR);
                    // そのまま返す
                    memberId = data;
                    // スキャン失敗処理
                    parseFailure(memberId);
                    return;
                }

                // YYYY,memberId → memberId
                String id = data.replaceFirst(QR_PATTERN_prefix_year.pattern(), "");
                // The same member id rules as the other branch, applied to the text after the
                // prefix.
                if (QR_MEMBER_ID_LENGTH != id.length() || !QR_PATTERN_AZaz09_hu.matcher(id)
                        .find() ||
                        QR_PATTERN_ihk.matcher(id).matches() ||
                        QR_PATTERN_sbw.matcher(id).matches() ||
                        QR_PATTERN_abc.matcher(id).matches()) {

                    // 想定外のQRコードフォーマット
                    // スキャン失敗処理
                    parseFailure(data);
                    // メンバーコード22桁以外は異常
                    return;
                }

                // memberIdをセット
                memberId = id;
            } else {
                // 年の付かない memberId のみは受け付けない
                if (QR_MEMBER_ID_LENGTH == data.length() &&
                        QR_PATTERN_AZaz09_hu.matcher(data).find() &&
                        !QR_PATTERN_ihk.matcher(data).matches() &&
                        !QR_PATTERN_sbw.matcher(data).matches() &&
                        !QR_PATTERN_abc.matcher(data).matches()) {
                    // member_id
                    showScanFailureDescription(ScanFailureType.YEAR);
                    // A bare id that would be valid with a prefix also gets the year description;
                    // any other unprefixed code fails without one. Both paths end the scan with no
                    // insert.
                    parseFailure(data);
                } else {
                    // スキャン失敗処理
                    parseFailure(data);
                }

                return;
            }


        }

        // Without the event there is nothing to store the entry under, so the scan fails.
        if (mUserEvent == null) {
            parseFailure(data);
            return;
        }

        // The entry takes the event, area and date of the loaded event, the checked member id and
        // the current time, with the not-sent status.
        Date now = new Date(System.currentTimeMillis());
        EventEntry entry = new EventEntry(
                mUserEvent.eventId,
                mUserEvent.eventAreaId,
                mUserEvent.eventDate,
                memberId,
                EventEntry.createEntryDateTimeString(now),
                EventEntry.ENTRY_STATUS_NOT_SEND);
        DBAdapter.getInstance().eventEntryInsert(entry);

        // Raised after the insert and before parseSuccess, so the counter that showScanStatus
        // draws already includes this scan.
        ++ mScanCount;

        // スキャン成功処理
        parseSuccess(data);
    }

    /**
     * Gives failure feedback, records the raw data so an immediate repeat is ignored, and starts
     * the pause before the next scan is read.
     */
    private void parseFailure(String data) {
        interactFailure();
        this.savedata = data;
        showScanStatus(ScanStatus.FAILURE);

        new RedirectAsyncTask().execute();
    }

    /**
     * Same flow as parseFailure, with the success sound and status.
     */
    private void parseSuccess(String data) {
        interactSuccess();
        this.savedata = data;
        showScanStatus(ScanStatus.SUCCESS);
        new RedirectAsyncTask().execute();
    }

    /**
     * Returns the default display size in pixels from Display.getSize; it serves both as the
     * requested camera preview size and as the target that adjustPreviewContainer fills.
     */
    private Size calcRequestPreviewSize() {
        LogUtil.v();
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return new Size(size.x, size.y);
    }

    /**
     * Any orientation other than portrait or landscape is treated as landscape.
     */
    private boolean isPortraitMode() {
        final int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        LogUtil.d("isPortraitMode returning false by default");
        return false;
    }

    /**
     * Called by CameraSource through its listener once a preview size is chosen; registered in
     * createCameraSource.
     */
    @Override
    public void onSelectPreviewSize(Size size) {
        adjustPreviewContainer(size);
    }

    /**
     * Scales the camera frame up until it covers the screen in both directions; using the larger
     * ratio means one side can extend past the screen.
     */
    private void adjustPreviewContainer(Size cameraPreview) {
        Size requestPreview = calcRequestPreviewSize();
        Size resizedCameraPreview;
        Size resizedRequestPreview;

        // Sorting each size into short and long sides makes width the short side in portrait and
        // the long side in landscape, whatever order the camera or display reports.
        if (isPortraitMode()) {
            // Swap width and height sizes when in portrait,
            // since it will be rotated 90 degrees
            resizedCameraPreview = new Size(Math.min(cameraPreview.getWidth(),cameraPreview.getHeight()), Math.max(cameraPreview.getWidth(), cameraPreview.getHeight()));
            resizedRequestPreview = new Size(Math.min(requestPreview.getWidth(),requestPreview.getHeight()), Math.max(requestPreview.getWidth(), requestPreview.getHeight()));
        } else {
            resizedCameraPreview = new Size(Math.max(cameraPreview.getWidth(),cameraPreview.getHeight()), Math.min(cameraPreview.getWidth(), cameraPreview.getHeight()));
            resizedRequestPreview = new Size(Math.max(requestPreview.getWidth(),requestPreview.getHeight()), Math.min(requestPreview.getWidth(), requestPreview.getHeight()));
        }

        // Example in portrait: screen 1080x2160 and camera 1280x720 become 1080x2160 and 720x1280.
        // widthRatio = 1080/720 = 1.5 and heightRatio = 2160/1280 ≈ 1.69, so scaleRatio is about
        // 1.69 and the container becomes 1215x2160.
        float widthRatio = (float)resizedRequestPreview.getWidth()/resizedCameraPreview.getWidth();
        float heightRatio = (float)resizedRequestPreview.getHeight()/resizedCameraPreview.getHeight();
        float scaleRatio = Math.max(widthRatio, heightRatio);
        ViewGroup.LayoutParams layoutParams = mPreviewContainer.getLayoutParams();
        // The float products are cast to int, which drops any fraction.
        layoutParams.width = (int)(resizedCameraPreview.getWidth() * scaleRatio);
        layoutParams.height = (int)(resizedCameraPreview.getHeight() * scaleRatio);
        mPreviewContainer.setLayoutParams(layoutParams);
    }

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    private void onCreateForCamera() {
        mPreviewContainer = (FrameLayout) findViewById(R.id.preview_container);
        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        // The overlay is cast without a type check to the BarcodeGraphic overlay type that the
        // tracker factory expects.
        mGraphicOverlay = (GraphicOverlay) findViewById(R.id.graphicOverlay);

        // read parameters from the intent used to launch the activity.
        boolean autoFocus = getIntent().getBooleanExtra(AutoFocus, CAMERA_DEFAULT_AUTO_FOCUS);
        boolean useFlash = getIntent().getBooleanExtra(UseFlash, CAMERA_DEFAULT_USE_FLASH);
        boolean useFront = getIntent().getBooleanExtra(UseFront, CAMERA_DEFAULT_USE_FRONT);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without permission the source is built later in onRequestPermissionsResult; until then
        // mCameraSource is null, so startCameraSource does not start the preview.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(autoFocus, useFlash, useFront);
        } else {
            requestCameraPermission();
        }

        // For detecting tap
        gestureDetector = new GestureDetector(this, new CaptureGestureListener());
    }

    protected void onResumeForCamera() {
        // Runs on every resume, including the first.
        startCameraSource();
    }

    protected void onPauseForCamera() {
        if (mPreview != null) {
            // The null check covers calls made before onCreateForCamera has found the view.
            mPreview.stop();
        }
    }

    protected void onDestroyForCamera() {
        if (mPreview != null) {
            // The preview releases the camera source it was started with.
            mPreview.release();
        }
    }

    /**
     * Handles the requesting of the camera permission.  This includes
     * showing a dialog message of why the permission is needed then
     * sending the request.
     */
    private void requestCameraPermission() {
        // When no rationale is needed, the system request is sent at once; otherwise a
        // non-cancelable dialog tagged "request" explains the need, and only its OK button sends
        // the request.
        LogUtil.w("Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        // The anonymous callback needs the activity itself, not the callback object, to pass to
        // requestPermissions.
        final Activity thisActivity = this;

        SimpleDialogFragment frag = SimpleDialogFragment.newInstance(
                null,
                getString(R.string.dialog_camera_permission_camera_rationale),
                null,
                getString(R.string.dialog_ok),
                new SimpleDialogFragment.Callbacks() {
                    @Override
                    public void onPositive(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {
                        ActivityCompat.requestPermissions(thisActivity, permissions, RC_HANDLE_CAMERA_PERM);
                    }
                    @Override
                    public void onNegative(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {}
                });
        frag.setCancelable(false);
        frag.show(getSupportFragmentManager(), "request");
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touches go to the gesture detector first; the superclass handles them when the detector
        // does not consume them.
        return gestureDetector.onTouchEvent(e) || super.onTouchEvent(e);
    }

    /**
     * Sets up the processors which will be used to analyze the camera frames.
     * <p/>
     * If the device lacks barcode detector dependencies and storage is low, a dialog
     * is shown and the activity is closed when it is confirmed.
     *
     * @param autoFocus indicates whether we should enable the auto focus / focus mode on the camera source
     * @param useFlash  indicates whether we should use flash by default
     * @param useFront  indicates whether we should use the front camera
     */
    private void createCameraSource(boolean autoFocus, boolean useFlash, boolean useFront) {

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        Context context = getApplicationContext();
        // Detector, tracker factory and multi-processor are wired together here, before the camera
        // source is built around the detector.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay,
                new BarcodeGraphicTracker.NewDetectionListener() {
                    @Override
                    public void onNewDetection(Barcode barcode) {
                        LogUtil.d("Barcode detected! - barcode.displayValue:" + barcode.displayValue);

                        // Barcode 解読中はキュー溜め込まないように
                        if (mCanDecode) {
                            // While RedirectAsyncTask holds mCanDecode false, detections are
                            // discarded, not queued, so only codes seen after the pause are
                            // parsed.
                            parseData(barcode.displayValue);
                        }
                    }
                });
        // The multi-processor creates one tracker per barcode from the factory, and each tracker
        // reports through the listener above.
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

        // A detector that is not ready yet is still used to build the camera source; only the
        // low-storage case adds a dialog.
        if (!barcodeDetector.isOperational()) {
            // isOperational() can be used to check if the required native libraries are currently
            // available.
            LogUtil.w("Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the sticky storage-low broadcast if one is
            // current, so a non-null result means storage is low.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                SimpleDialogFragment frag = SimpleDialogFragment.newInstance(
                        null,
                        getString(R.string.dialog_camera_low_storage_error),
                        null,
                        getString(R.string.dialog_ok),
                        new SimpleDialogFragment.Callbacks() {
                            @Override
                            public void onPositive(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {
                                finish();
                            }
                            @Override
                            public void onNegative(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {}
                        });
                frag.setCancelable(false);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Added through a transaction committed with state loss allowed, so it works even
                // after state is saved; the "dialog" tag makes onPause dismiss it and finish the
                // screen.
                fragmentTransaction.add(frag, "dialog");
                fragmentTransaction.commitAllowingStateLoss();
                LogUtil.w(getString(R.string.dialog_camera_low_storage_error));
            }
        }

        // Creates the camera source.
        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setRequestedFps(15.0f);

        // 画面サイズをプレビューサイズとして要求する
        Size requestSize = calcRequestPreviewSize();
        LogUtil.d("request previewSize : " + requestSize.getWidth() + "," + requestSize.getHeight());
        // The display size is requested as the camera preview size; the size actually chosen comes
        // back through onSelectPreviewSize.
        builder.setRequestedPreviewSize(requestSize.getWidth(), requestSize.getHeight());

        // The back camera is the default; the front camera is used only when the UseFront extra is
        // true.
        builder.setFacing(useFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        // Continuous picture focus is set only when autoFocus is true, and onTap skips its manual
        // focus in that mode.
        builder.setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        // The torch is set only when useFlash is true; otherwise null is passed.
        builder.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);
        // Registers this activity so onSelectPreviewSize can resize the preview container.
        builder.setListener(this);
        mCameraSource = builder.build();
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only results for the camera request code are handled here.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            LogUtil.d("Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty results array counts as a denial, as does any first result other than granted.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            boolean autoFocus = getIntent().getBooleanExtra(AutoFocus, CAMERA_DEFAULT_AUTO_FOCUS);
            boolean useFlash = getIntent().getBooleanExtra(UseFlash, CAMERA_DEFAULT_USE_FLASH);
            boolean useFront = getIntent().getBooleanExtra(UseFront, CAMERA_DEFAULT_USE_FRONT);
            // The source is built from the same intent extras that onCreateForCamera reads.
            createCameraSource(autoFocus, useFlash, useFront);
            return;
        }

        LogUtil.e("Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // A denial shows a non-cancelable dialog whose OK button finishes the screen; it uses the
        // "dialog" tag so onPause also closes the screen.
        SimpleDialogFragment frag = SimpleDialogFragment.newInstance(
                null,
                getString(R.string.dialog_camera_no_camera_permission),
                null,
                getString(R.string.dialog_ok),
                new SimpleDialogFragment.Callbacks() {
                    @Override
                    public void onPositive(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {
                        finish();
                    }
                    @Override
                    public void onNegative(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {}
                });
        frag.setCancelable(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(frag, "dialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // When Play services are unavailable an error dialog is added, but the preview start below
        // is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            LogUtil.e("Google PLay Service is not available. code:" + code);
            SimpleDialogFragment frag = SimpleDialogFragment.newInstance(
                    null,
                    getString(R.string.dialog_camera_google_play_service_error),
                    null,
                    getString(R.string.dialog_ok),
                    new SimpleDialogFragment.Callbacks() {
                        @Override
                        public void onPositive(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {
                            finish();
                        }
                        @Override
                        public void onNegative(SimpleDialogFragment dialog, DialogInterface dialogInterface, int which) {}
                    });
            frag.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(frag, "dialog");
            fragmentTransaction.commitAllowingStateLoss();
        }

        // A null source, before permission or after an earlier failure, skips the start silently.
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                LogUtil.e("Unable to start camera source.", e);
                // On failure the source is released and nulled, so later resumes and taps do
                // nothing until it is built again.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * タップ時、連続フォーカスでなければオートフォーカスを行う.
     */
    private boolean onTap(float rawX, float rawY) {
        // A tap triggers a one-time autofocus only when the source exists and is not already in
        // continuous picture mode; the callback only logs the result.
        if (mCameraSource != null) {
            LogUtil.d("mCameraSource.getFocusMode() : " + mCameraSource.getFocusMode());
            if (!mCameraSource.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mCameraSource.autoFocus(new CameraSource.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success) {
                        LogUtil.d("*** CameraSource.AutoFocusCallback.onAutoFocus ***");
                    }
                });
            }
        }

        // Always returns false, so the tap is never reported as consumed.
        return false;
    }

    /**
     * Listens for a tap.
     */
    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap goes to onTap with raw screen coordinates.
            return onTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }

    }

    /**
     * 一定時間デコードを止め、その後スキャン状態を読込待ちに戻す.
     */
    private class RedirectAsyncTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] params) {
            LogUtil.v();
            // 0.7秒スレッドスリープ
            try {
                // Sleeps on the background thread so the UI thread stays free; an interrupt only
                // shortens the pause.
                Thread.sleep(700L);
            } catch (InterruptedException e) {
                LogUtil.printStackTrace(e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            LogUtil.v();
            super.onPreExecute();

            // onPreExecute runs on the UI thread before the background work, so decoding stops as
            // soon as execute() is called.
            mCanDecode = false;

        }
        @Override
        protected void onPostExecute(Object result) {
            LogUtil.v();
            super.onPostExecute(result);

            // Decoding resumes and the status returns to LOADING; the failure description stays
            // until the next parseData clears it.
            mCanDecode = true;

            showScanStatus(ScanStatus.LOADING);
        }

    }
    /**
     * Volatile, so the writes from RedirectAsyncTask on the UI thread are seen by whatever thread
     * runs the detection callback.
     */
    private volatile boolean mCanDecode = true;
}
