/*
 * Login request holding the company ID, staff ID and password as public fields set once by the
 * constructor.
 */
package jp.taltanor.android.job.EventAms.model;

public class ApiRequestLogin {

    public String corpId;
    public String empStaffId;
    public String password;

    public ApiRequestLogin(String _corpId, String _empStaffId, String _password) {
        corpId = _corpId;
        empStaffId = _empStaffId;
        password = _password;
    }
}
