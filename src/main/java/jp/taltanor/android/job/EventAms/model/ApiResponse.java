/*
 * Common response shape: a success string, a status string and a list of field-level errors, plus
 * the status codes as string constants. ApiResponseLogin extends it with login-specific targets.
 */
package jp.taltanor.android.job.EventAms.model;

import java.util.ArrayList;

public class ApiResponse {
    /**
     * Status codes as plain strings; nothing in this class compares them against status.
     */
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";
    public static final String BAD_REQUEST = "BAD_REQUEST";
    public static final String VALIDATION_ERROR = "VALIDATION_ERROR";
    public static final String BAD_JSON_REQUEST = "BAD_JSON_REQUEST";
    public static final String NOT_FOUND = "NOT_FOUND";
    public static final String UNAUTHORIZED = "UNAUTHORIZED";
    public static final String AUTHORIZATION_FAILED = "AUTHORIZATION_FAILED";
    public static final String FIRST_TIME_LOGIN_FAILED = "FIRST_TIME_LOGIN_FAILED";
    public static final String TMP_PASSWD_AUTHORIZATION_FAILED = "TMP_PASSWD_AUTHORIZATION_FAILED";
    public static final String DB_REGIST_ERROR = "DB_REGIST_ERROR";
    public static final String INVALID_SERVICE_PERIOD = "INVALID_SERVICE_PERIOD";
    public static final String SESSION_TIMEOUT = "SESSION_TIMEOUT";
    public static final String INVALID_EVENT_ENTRY_PERIOD = "INVALID_EVENT_ENTRY_PERIOD";
    public static final String MEMBER_LIST_OVER_ERROR = "MEMBER_LIST_OVER_ERROR";
    public static final String MEMBER_LIST_ZERO_ERROR = "MEMBER_LIST_ZERO_ERROR";
    public String success;
    public String status;
    /**
     * Each Error names the rejected target, the detail code and the value that was sent.
     */
    public ArrayList<Error> error;

    /**
     * A non-static inner class, so creating an Error needs an ApiResponse instance.
     */
    public class Error {
        public String detail;
        public String target;
        public String value;

        public Error(String detail, String target, String value) {
            this.detail = detail;
            this.target = target;
            this.value = value;
        }
    }
}
