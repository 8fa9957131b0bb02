/*
 * Service period response. The constructor parses a "fiscal_years" array into FiscalYear objects
 * and reads "update_date", and toJsonObject writes both keys back. The query methods build on each
 * other: getActiveFiscalYears filters by FiscalYear.isActive, and both getActiveYears and
 * hasService parse the year strings of those active periods as integers.
 */
package jp.taltanor.android.job.EventAms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.taltanor.android.job.EventAms.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サービス期間取得APIレスポンス
 */
public class ApiResponseFiscalYear {
    /**
     * サービス期間取得APIの本体
     */
    @SerializedName("fiscal_years")
    private FiscalYear[] fiscalYears;

    /**
     * 更新日時
     */
    @SerializedName("update_date")
    private String updateDate;


    public ApiResponseFiscalYear(JSONObject jsonObject) {
        // Starts empty so the loops below run zero times, instead of failing, when jsonObject is
        // null or has no fiscal_years array.
        fiscalYears = new FiscalYear[0];

        // パース
        if (jsonObject == null) {
            return;
        }

        JSONArray jsonArrayFiscalYears = jsonObject.optJSONArray("fiscal_years");
        if (jsonArrayFiscalYears != null) {
            ArrayList<FiscalYear> fiscalYearsTmp = new ArrayList<>();
            for (int i = 0; i < jsonArrayFiscalYears.length(); i++) {
                // Non-object elements become null here and are passed to the FiscalYear
                // constructor as they are.
                JSONObject joFiscalYears = jsonArrayFiscalYears.optJSONObject(i);
                fiscalYearsTmp.add(new FiscalYear(joFiscalYears));
            }

            fiscalYears = fiscalYearsTmp.toArray(new FiscalYear[0]);
        }

        // A missing update_date leaves the field null.
        updateDate = (String) jsonObject.opt("update_date");
    }

    public void setFiscalYears(FiscalYear[] fiscalYears) {
        this.fiscalYears = fiscalYears;
    }

    public FiscalYear[] getFiscalYears() {
        return fiscalYears;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With no periods the fiscal_years key is left out, and parsing that output gives back
            // an empty array.
            if (fiscalYears != null && fiscalYears.length > 0) {
                JSONArray jsonArray = new JSONArray();

                for (FiscalYear fiscalYear : fiscalYears) {
                    jsonArray.put(fiscalYear.toJsonObject());
                }

                jsonObject.put("fiscal_years", jsonArray);
            }

            jsonObject.put("update_date", updateDate);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        return jsonObject;
    }

    /**
     * 有効なサービス期間のリストを取得する
     * @return サービス期間のリスト
     */
    public ArrayList<FiscalYear> getActiveFiscalYears() {
        ArrayList<FiscalYear> activeFiscalYears = new ArrayList<>();

        // Keeps the original order, and with it any duplicates; the list is newly built on each
        // call.
        for (FiscalYear fiscalYear : fiscalYears) {
            if (fiscalYear.isActive()) {
                activeFiscalYears.add(fiscalYear);
            }
        }

        return activeFiscalYears;
    }

    /**
     * 有効なサービス期間の「年度」部分のリストを取得する
     * @return 有効なサービス期間の「年度」部分のリスト
     */
    public int[] getActiveYears() {
        // Years that don't parse as integers are logged and dropped, so the result can be shorter
        // than the active list; for example, active years "5" and "x" give [5].
        ArrayList<Integer> activeYears = new ArrayList<>();
        ArrayList<FiscalYear> activeFiscalYears = getActiveFiscalYears();
        for (FiscalYear fiscalYear : activeFiscalYears) {
            try {
                activeYears.add(Integer.valueOf(fiscalYear.getYear()));
            } catch (NumberFormatException e) {
                LogUtil.printStackTrace(e);
            }
        }

        // Copies the boxed list into a primitive array of the same length and order.
        int[] ret = new int[activeYears.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = activeYears.get(i);
        }
        return ret;
    }

    /**
     * 有効なサービス期間の「年度」リストに指定した年度が含まれているか
     * @param year サービス期間を評価する年度
     * @return yearが有効なサービス期間に存在していればtrue
     */
    public boolean hasService(int year) {
        // Scans every active period without stopping early; one matching parsed year is enough for
        // true, and unparsable years are logged and never match.
        boolean hasService = false;
        ArrayList<FiscalYear> activeFiscalYears = getActiveFiscalYears();
        for (FiscalYear fiscalYear : activeFiscalYears) {
            try {
                if (Integer.parseInt(fiscalYear.getYear()) == year) {
                    hasService = true;
                }
            } catch (NumberFormatException e) {
                LogUtil.printStackTrace(e);
            }
        }

        return hasService;
    }
}
