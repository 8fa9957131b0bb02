/*
 * Holds a single title string, set once through the constructor.
 */
package jp.taltanor.android.job.EventAms.model;

public class SeminarHeaderData {
    public String title;

    public SeminarHeaderData(String title){
        this.title = title;
    }
}
