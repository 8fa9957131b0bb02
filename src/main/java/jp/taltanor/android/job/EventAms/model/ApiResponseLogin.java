/*
 * Login response that extends ApiResponse with the field names and detail codes the login API can
 * report in its errors, and maps an error target to the string resource that names that field in a
 * dialog.
 */
package jp.taltanor.android.job.EventAms.model;

import jp.taltanor.android.job.EventAms.R;

public class ApiResponseLogin extends ApiResponse {
    public static final String TARGET_corpId = "corpId";
    public static final String TARGET_empStaffId = "empStaffId";
    public static final String TARGET_password = "password";

    /**
     * Detail codes that can show up in Error.detail for a login validation error.
     */
    public static final String VARIDATION_ERROR_DETAIL_REQUIRED = "required";
    public static final String VARIDATION_ERROR_DETAIL_MAX_LENGTH = "max_length";
    public static final String VARIDATION_ERROR_DETAIL_NUMBER_TYPE_CHECK = "number_type_check";
    public static final String VARIDATION_ERROR_DETAIL_HANKAKU_CHECK = "hankaku_check";
    public static final String VARIDATION_ERROR_DETAIL_ALPHANUMBER_CHECK = "alphanumber_check";

    /**
     * Returns the resource for the corpId, empStaffId or password label; any other target, and
     * null, give the unknown-target text.
     */
    public static int getTargetTextResId(String target) {
        // A switch on a null String throws NullPointerException, so null must be handled before
        // the switch.
        if (target == null) {
            return R.string.dialog_login_api_target_unknown;
        }

        switch (target) {
            case TARGET_corpId:
                return R.string.dialog_login_api_target_corpId;
            case TARGET_empStaffId:
                return R.string.dialog_login_api_target_empStaffId;
            case TARGET_password:
                return R.string.dialog_login_api_target_password;
            default:
                return R.string.dialog_login_api_target_unknown;
        }
    }
}
