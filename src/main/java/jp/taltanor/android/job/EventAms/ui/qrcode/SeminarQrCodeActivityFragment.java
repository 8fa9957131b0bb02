/*
 * Shows a QR code image for one seminar entry. The opt number, title and URL arrive as intent
 * extras and are wrapped into an ApiRequestQrCode. That request is sent as JSON through ApiTask,
 * and setViews decodes the Base64 image from a SUCCESS response into the ImageView. The parsed
 * response is kept in mImageQrCode, which setViews reads, so setViews only works after a
 * successful parse. A session-timeout or unauthorized status opens LoginActivity, and
 * onActivityResult resends the same request once login returns RESULT_OK. The window is forced to
 * full brightness, and two buttons open the seminar URL or return to MainActivity.
 */
package jp.taltanor.android.job.EventAms.ui.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.taltanor.android.job.EventAms.MainActivity;
import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.ApiRequestQrCode;
import jp.taltanor.android.job.EventAms.model.ApiResponseQrCode;
import jp.taltanor.android.job.EventAms.ui.common.dialogfragment.SimpleDialogFragment;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.ui.first.LoginActivity;
import jp.taltanor.android.job.EventAms.ui.mainmenu.HomeActivityFragment;
import jp.taltanor.android.job.EventAms.utils.CompanyName;
import jp.taltanor.android.job.EventAms.utils.LogUtil;

public class SeminarQrCodeActivityFragment extends DefaultFragment {

    ImageView mQrCodeImage;
    /**
     * Request model built once in onCreateView and reused unchanged for the retry after login.
     */
    ApiRequestQrCode mQrCodeUrl;
    /**
     * Last parsed API response; it stays null until the first parse in onApiSuccess succeeds, and
     * setViews dereferences it.
     */
    ApiResponseQrCode mImageQrCode;
    private Button mStudentButton;
    private Button mBackHome;
    private TextView mTitleTextView;
    private String mTitleText;
    private String mOptNo;
    private String mSeminarUrl;
    /**
     * Request code that onActivityResult checks to recognize the return from LoginActivity.
     */
    private static final int REQUESTCODE_LOGIN = 0x1111;
    /**
     * Extra keys shared with SeminarListActivityFragment, which fills them when it starts this
     * screen; for the list header row the opt number is an empty string.
     */
    public static final String EXTRA_KEY_SEMINARLIST_OPT_NO = "EXTRA_KEY_SEMINARLIST_OPT_NO";
    public static final String EXTRA_KEY_SEMINARLIST_URL = "EXTRA_KEY_SEMINARLIST_URL";
    public static final String EXTRA_KEY_SEMINARLIST_TEXT = "EXTRA_KEY_SEMINARLIST_TEXT";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qrcode, container, false);
        mQrCodeImage = (ImageView) rootView.findViewById(R.id.image_qr_code);
        Intent intent = getActivity().getIntent();
        // getStringExtra yields null for a missing extra, and that null is passed into the request
        // model as is.
        mOptNo = intent.getStringExtra(EXTRA_KEY_SEMINARLIST_OPT_NO);
        mTitleText = intent.getStringExtra(EXTRA_KEY_SEMINARLIST_TEXT);
        mSeminarUrl = intent.getStringExtra(EXTRA_KEY_SEMINARLIST_URL);
        setRootView(rootView);
        mTitleTextView = (TextView) rootView.findViewById(R.id.textView_seminar_title);
        mQrCodeUrl = new ApiRequestQrCode(mSeminarUrl, mOptNo);
        mStudentButton = (Button) rootView.findViewById(R.id.students);
        mBackHome = (Button) rootView.findViewById(R.id.backhome);
        mStudentButton.setOnClickListener(onClickStudentListener);
        mBackHome.setOnClickListener(onClickHomeListener);
        setupCompany(CompanyName.getInstance().getCompanyName());
        setHeaderTitle(getString(R.string.title_activity_qrcode));
        // The response is handled in the ApiTask callbacks of requestApiQrCodeUrl, which use the
        // title and image views bound above, so those lookups must come first.
        requestApiQrCodeUrl(new Gson().toJson(mQrCodeUrl));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_FULL only takes effect once the modified attributes are set back on
        // the window in the next step.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getActivity().getWindow().setAttributes(lp);
        return rootView;
    }

    private View.OnClickListener onClickStudentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uri.parse throws on null, so this click relies on the EXTRA_KEY_SEMINARLIST_URL
            // extra having been supplied; the URL opens in whatever app handles ACTION_VIEW for
            // it.
            Uri uri = Uri.parse(mSeminarUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    private View.OnClickListener onClickHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes the screens above an existing MainActivity in the
            // task instead of stacking a new home on top of them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(HomeActivityFragment.EXTRA_KEY_IS_LAUNCH, true);
            startActivity(intent);
        }
    };


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * QRコード画像url取得API の呼び出し
     * @param requestJson リクエスト(JSON)
     */
    private void requestApiQrCodeUrl(String requestJson) {
        // An empty endpoint constant ends the call with only a log entry; no dialog is shown and
        // the image stays blank.
        String url = Constants.API_QR_CODE_IMAGE;
        if(TextUtils.isEmpty(url)) {
            LogUtil.e("API url is empty!");
            return;
        }

        // ApiTask sends requestJson to url and reports back through exactly one of the three
        // overridden callbacks below.
        ApiTask task = new ApiTask(url,requestJson) {
            @Override
            protected void onApiSuccess(int httpCode, String responseData) {
                super.onApiSuccess(httpCode, responseData);
                LogUtil.d("ResponseCode:");
                try {
                    // Gson returns null for empty input, which would make the status checks below
                    // throw, so an empty body is turned into a parse error and shares the
                    // JSON-failure dialog.
                    if (TextUtils.isEmpty(responseData)) {
                        throw new JsonSyntaxException("responseData is empty!");
                    }
                    mImageQrCode = new Gson().fromJson(responseData,ApiResponseQrCode.class);
                }
                catch (Exception e) {
                    LogUtil.printStackTrace(e);
                    apiDialogFailedToJsonParse(getActivity(),getFragmentManager());
                    return;
                }

                // ステータスチェック
                // セッションチェック
                if("SUCCESS".equals(mImageQrCode.getStatus())) {
                    // 成功

                    // QRコード表示
                    setViews();
                }
                else if("SESSION_TIMEOUT".equals(mImageQrCode.getStatus()) ||
                        "UNAUTHORIZED".equals(mImageQrCode.getStatus()) ) {

                    // セッション切れ・認証エラー
                    final Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // The same request is sent again from onActivityResult when LoginActivity
                    // returns RESULT_OK; any other result leaves the screen without an image.
                    startActivityForResult(intent, REQUESTCODE_LOGIN);
                }
                else if ("QR_CODE_CREATE_ERROR".equals(mImageQrCode.getStatus()) ) {
                    // QRコード作成エラー
                    SimpleDialogFragment
                            .newInstance(
                                    null,
                                    getString(R.string.dialog_qr_code_error),
                                    getString(R.string.dialog_ok)
                            )
                            .show(getFragmentManager(), null);
                } else {
                    // その他の想定外エラー
                    SimpleDialogFragment
                            .newInstance(
                                    null,
                                    getString(R.string.dialog_qr_code_error),
                                    getString(R.string.dialog_ok)
                            )
                            .show(getFragmentManager(), null);
                }
            }

            @Override
            protected void onApiFailure(int httpCode, String responseData) {
                super.onApiFailure(httpCode, responseData);
                // 通信エラー
                // 共通エラーダイアログ表示
                apiDialogFailedToNetwork(getActivity(),getFragmentManager());
            }

            @Override
            protected void onMaintenance() {
                // The lambda handed to the maintenance dialog helper finishes the host activity,
                // closing this screen.
                super.onMaintenance();
                // メンテナンス実施中
                apiDialogUnderMaintenance(
                        getActivity(),
                        getFragmentManager(),
                        () -> getActivity().finish());
            }
        };
        // A new ApiTask is created on every call, so the retry after login runs on a fresh task.
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the login started from onApiSuccess is handled here; other request codes get just
        // the superclass handling.
        if(requestCode != REQUESTCODE_LOGIN) {
            return;
        }
        if(resultCode != LoginActivity.RESULT_OK) {
            return;
        }
        // Re-serializes the unchanged mQrCodeUrl, so the retry asks for the same seminar entry.
        requestApiQrCodeUrl(new Gson().toJson(mQrCodeUrl));
    }

    /**
     * QRコードの文字列とセミナー名等を表示します
     *
     */

    public void setViews() {
        // The title is set only here, so it appears only after a SUCCESS response.
        mTitleTextView.setText(mTitleText);

        try {
            // A null success object or image string, and bad Base64 padding, all throw here and
            // fall into the catch below.
            byte[] bytes = Base64.decode(mImageQrCode.getSuccess().getQrCodeImage(), Base64.DEFAULT);
            Bitmap bitmap =  BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            mQrCodeImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            // Every failure in this block shows the same QR error dialog that the
            // QR_CODE_CREATE_ERROR status uses.
            SimpleDialogFragment.newInstance(
                    null,
                    getString(R.string.dialog_qr_code_error),
                    getString(R.string.dialog_ok)
            ).show(getFragmentManager(), null);
        }
    }
}
