/*
 * Holds a single public title string passed to the constructor.
 */
package jp.taltanor.android.job.EventAms.model;

public class ListSectionData {
    public String title;

    public ListSectionData(String title) {
        this.title = title;
    }
}
