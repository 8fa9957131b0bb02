/*
 * Carries one public title string, set through the constructor.
 */
package jp.taltanor.android.job.EventAms.model;

public class ListEmptyData {
    public String title;

    public ListEmptyData(String title) {
        this.title = title;
    }
}
