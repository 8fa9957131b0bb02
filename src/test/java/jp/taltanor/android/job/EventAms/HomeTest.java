/*
 * Drives the logged-in home screen under Robolectric against the test HTTP server behind `stub`,
 * whose served JSON files the tests rewrite between resumes. The tests cover the header, the event
 * list, notices, the version and terms checks, the end of a login year, and the settings screens.
 * Each test starts from launchAndLogin, seeds the database through DBAdapter with insertEvent and
 * insertEntry, then resumes the activity so the screen reflects that state. startNext then takes
 * the activity the previous step launched. Dates are built relative to today with day and format,
 * so expected rows are computed the same way instead of being fixed. The helpers at the end
 * flatten view trees into strings so a whole list can be compared in one assertion.
 */
package jp.taltanor.android.job.EventAms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.model.ApiResponseFiscalYear;
import jp.taltanor.android.job.EventAms.model.EventEntry;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.announce.AnnounceDetailActivity;
import jp.taltanor.android.job.EventAms.ui.event.EventMenuActivity;
import jp.taltanor.android.job.EventAms.ui.event.EventTypeSelectActivity;
import jp.taltanor.android.job.EventAms.ui.first.KiyakuActivity;
import jp.taltanor.android.job.EventAms.ui.first.TutrialActivity;
import jp.taltanor.android.job.EventAms.ui.license.LicenseActivity;
import jp.taltanor.android.job.EventAms.ui.lock.LockActivity;
import jp.taltanor.android.job.EventAms.ui.lock.LockTermsActivity;
import jp.taltanor.android.job.EventAms.ui.mainmenu.HomeActivity;
import jp.taltanor.android.job.EventAms.ui.seminar.SeminarListActivity;
import jp.taltanor.android.job.EventAms.ui.setting.SettingActivity;
import jp.taltanor.android.job.EventAms.utils.FiscalYearUtil;
import jp.taltanor.android.job.EventAms.utils.PreferencesUtil;

/**
 * Inherits launchAndLogin, startNext, click, resume, dialogText, copyData, fillLogin, the
 * controllers list, stub, and the CORP_ID, STAFF_ID and PASSWORD constants from AppTestCase.
 */
public class HomeTest extends AppTestCase {

    @Test
    public void homeShowsYearCompanyAndEvents() throws Exception {
        MainActivity main = launchAndLogin();
        // Events 5 and 3 days ahead are current and the one 10 days back is past; event 2 gets no
        // entry, so its row is expected to read "No entries".
        insertEvent(1, "Autumn fair", 5);
        insertEvent(2, "Winter fair", 3);
        insertEvent(3, "Summer fair", -10);
        insertEntry(1, 5, EventEntry.ENTRY_STATUS_NOT_SEND);
        insertEntry(3, -10, EventEntry.ENTRY_STATUS_SEND);
        // The inserts come after Home was first shown, so the rows are only expected once this
        // resume has run.
        resume(main);

        // 2026 is even, so the header is expected in the even background colour; the odd colour is
        // checked with 2025 in the settings test.
        assertEquals("Recruiting 2026", text(main, R.id.textView_header_title));
        assertEquals(main.getColor(R.color.my_header_background_even), headerColor(main));
        assertEquals("Test Corp", text(main, R.id.textView_company_name));
        // listDate formats the same day offsets the inserts used. The texts within each row are
        // joined by spaces, and the rows by " | ". The section rows appear as entries of their
        // own.
        assertEquals("Current events | " + listDate(5) + " Autumn fair Tokyo Not sent | " + listDate(3) + " Winter fair Tokyo No entries"
                + " | Past events | " + listDate(-10) + " Summer fair Tokyo Sent", rows(main));

        // Position 1 is the section row (0 is the notice header); only event rows open the menu.
        ListView list = main.findViewById(R.id.listView_event_list);
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Position 2 is the first event, Autumn fair, and its JSON is expected in the menu's
        // EXTRA_KEY_EVENT_DATA_JSON extra.
        list.performItemClick(null, 2, 0);
        EventMenuActivity menu = startNext(main, EventMenuActivity.class);
        assertTrue(menu.getIntent().getStringExtra("EXTRA_KEY_EVENT_DATA_JSON").contains("Autumn fair"));

        // Both home buttons are expected to open their screens directly, each checked by startNext
        // against the given class.
        click(main, R.id.button_home_event);
        startNext(main, EventTypeSelectActivity.class);
        click(main, R.id.button_seminar);
        startNext(main, SeminarListActivity.class);
    }

    @Test
    public void higherAppVersionShowsTheUpdateDialogAndStopsTheChecks() throws Exception {
        // copyData returns the folder the server answers from; files written under its v1
        // subfolder change the next answers.
        Path data = copyData();
        MainActivity main = launchAndLogin();
        // With 5.7.0 as the minimum, no update dialog is expected.
        write(data, "android_app_version.json", "{\"min_version\": \"5.7.0\"}");
        resume(main);
        assertNull(dialogText());

        // Terms that would be asked for next show that the chain stops at the update dialog.
        write(data, "terms.json", "{\"body\": \"New terms\", \"version\": \"2.0.0\"}");
        // 5.10.0 differs from 5.7.0 only in the second part, where 10 beats 7 as a number but not
        // as text, so the dialog here expects a numeric comparison.
        write(data, "android_app_version.json", "{\"min_version\": \"5.10.0\"}");
        resume(main);
        assertEquals(main.getString(R.string.dialog_update_message), dialogText());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The positive button is expected to open the store page for this app's package name.
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void endedLoginYearLogsOutClearsItsDataAndLocks() throws Exception {
        MainActivity main = launchAndLogin();
        insertEvent(1, "Autumn fair", 5);
        // The SID is read before the logout so that assertLoggedOut can later check that this very
        // session no longer answers.
        String sid = sid();
        // The fiscal years stored at the lock's last fetch now say that 2026 has ended.
        String ended = DBAdapter.getInstance().getConstValueFiscalYear()
                .replace("\"end_date\":\"2030-03-31 23:59:59\"", "\"end_date\":\"" + date(-1, "yyyy-MM-dd HH:mm:ss") + "\"");
        // The replace only changes anything if the stored JSON holds that exact end_date string.
        // Once it does, the saved 2026 year ends yesterday.
        FiscalYearUtil.saveFiscalYear(new Gson().fromJson(ended, ApiResponseFiscalYear.class));
        // Resuming with an ended year is expected to log out, clear the year's data, and restart
        // Home, which opens the logout lock.
        resume(main);

        assertLoggedOut(sid);
        HomeActivity home = startNext(main, HomeActivity.class);
        LockActivity lock = logoutLock(home);
        // Logging in to 2026 again (the stand-in still serves it) finds the year's events gone.
        fillLogin(lock, 2026, CORP_ID, STAFF_ID, PASSWORD);
        click(lock, R.id.button_login_enter);
        resume(home);
        // Autumn fair was inserted before the logout, so both sections now show only their empty
        // rows.
        assertEquals("Current events | No current events | Past events | No past events", rows(home));
    }

    @Test
    public void oldEventsAreRemovedAndHomeRestarts() throws Exception {
        MainActivity main = launchAndLogin();
        // Of -60 and -61 days, only the older event is expected to be removed, so the cut-off lies
        // between 60 and 61 days back.
        insertEvent(1, "Spring fair", -60);
        insertEvent(2, "Winter fair", -61);
        resume(main);

        // Removing old events is expected to start a new HomeActivity, which startNext picks up.
        HomeActivity home = startNext(main, HomeActivity.class);
        assertEquals("Current events | No current events | Past events | " + listDate(-60) + " Spring fair Tokyo No entries", rows(home));
    }

    @Test
    public void agreedTermsAreAskedAgainOnlyForAHigherMajorVersion() throws Exception {
        Path data = copyData();
        // The false argument leaves the terms unagreed, so Home is expected to start
        // LockTermsActivity next.
        MainActivity main = launchAndLogin(false);
        LockTermsActivity terms = startNext(main, LockTermsActivity.class);
        assertTrue(text(terms, R.id.textView_kiyaku).endsWith("Version 1.0.0"));
        // Back must not close the terms screen; only the agree button finishes it.
        terms.onBackPressed();
        assertFalse(terms.isFinishing());
        click(terms, R.id.button_kiyaku_agree);
        assertTrue(terms.isFinishing());

        // 1.9.0 keeps major version 1, so nothing is started. 2.0.0 raises it to 2, and the terms
        // are asked for again.
        write(data, "terms.json", "{\"body\": \"Minor change\", \"version\": \"1.9.0\"}");
        resume(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        write(data, "terms.json", "{\"body\": \"New terms\", \"version\": \"2.0.0\"}");
        resume(main);
        terms = startNext(main, LockTermsActivity.class);
        assertTrue(text(terms, R.id.textView_kiyaku).startsWith("New terms"));
    }

    @Test
    public void refusingTheTermsLogsOut() throws Exception {
        MainActivity main = launchAndLogin(false);
        String sid = sid();
        LockTermsActivity terms = startNext(main, LockTermsActivity.class);
        // Disagreeing is expected to clear the login, end the session on the server, and start
        // Home with the logout lock.
        click(terms, R.id.button_kiyaku_disagree);

        assertLoggedOut(sid);
        logoutLock(startNext(terms, HomeActivity.class));
    }

    @Test
    public void noticesAreFetchedOnResumeAndOpenTheirDetail() throws Exception {
        Path data = copyData();
        MainActivity main = launchAndLogin();
        // Both notices come from the copied data; texts joins the notice items with " | ".
        assertEquals("Service maintenance on January 10 | Winter job fairs are open", texts(main.findViewById(R.id.view_home_notif_items)));

        // The unpublished notice must be filtered out, so only the published one remains after the
        // resume.
        write(data, "notifications_release_2026.json", "{\"notifications\": [{\"title\": \"New notice\", \"body\": \"Read me\","
                + " \"publish\": true}, {\"title\": \"Hidden\", \"publish\": false}]}");
        resume(main);
        assertEquals("New notice", texts(main.findViewById(R.id.view_home_notif_items)));

        ((ViewGroup) main.findViewById(R.id.view_home_notif_items)).getChildAt(0).performClick();
        AnnounceDetailActivity detail = startNext(main, AnnounceDetailActivity.class);
        assertEquals("New notice", text(detail, R.id.announce_detail_title));
        assertEquals("Read me", text(detail, R.id.announce_detail_text));
    }

    @Test
    public void leavingBeforeTheNoticesArriveDropsThem() throws Exception {
        launchAndLogin();
        // Index 0 of controllers is taken as Home's controller.
        ActivityController<?> home = controllers.get(0);
        home.pause();
        // The pause lets the next resume fetch the notices again while that request is held, so
        // leaveThenAnswer can leave Home before the answer comes back.
        stub.hold("notifications_release");
        home.resume();
        awaitHeld();
        leaveThenAnswer(home);
    }

    @Test
    public void settingsShowTheLoginAndLogOutAfterAsking() throws Exception {
        MainActivity main = launchAndLogin();
        String sid = sid();
        click(main, R.id.imageButton_header_detail);
        SettingActivity setting = startNext(main, SettingActivity.class);
        assertEquals("Year: 2026", text(setting, R.id.textView_setting_year));
        assertEquals("Corporate ID: 123456", text(setting, R.id.textView_setting_corpId));
        assertEquals("Staff ID: staff01", text(setting, R.id.textView_setting_empStaffId));
        assertEquals("Company: Test Corp", text(setting, R.id.textView_setting_company_name));

        // The first logout is cancelled with the negative button: the login must remain and the
        // settings screen must stay open.
        click(setting, R.id.button_setting_logout);
        assertEquals("Log out?", dialogText());
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(DBAdapter.getInstance().isLogin());
        assertFalse(setting.isFinishing());

        click(setting, R.id.button_setting_logout);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertLoggedOut(sid);
        assertTrue(setting.isFinishing());
        // Back on Home after the logout, the resume is expected to start the logout lock.
        resume(main);
        LockActivity lock = logoutLock(main);
        // An odd login year gives the header the other colours.
        fillLogin(lock, 2025, CORP_ID, STAFF_ID, PASSWORD);
        click(lock, R.id.button_login_enter);
        resume(main);
        assertEquals("Recruiting 2025", text(main, R.id.textView_header_title));
        assertEquals(main.getColor(R.color.my_header_background_odd), headerColor(main));
    }

    @Test
    public void settingsOpenTermsTutorialAndLicences() throws Exception {
        MainActivity main = launchAndLogin();
        click(main, R.id.imageButton_header_detail);
        SettingActivity setting = startNext(main, SettingActivity.class);

        click(setting, R.id.button_setting_kiyaku);
        KiyakuActivity kiyaku = startNext(setting, KiyakuActivity.class);
        assertTrue(text(kiyaku, R.id.textView_kiyaku).startsWith("Terms of use"));
        // Opened from settings, the terms screen hides its agree and disagree buttons.
        assertEquals(View.GONE, kiyaku.findViewById(R.id.layout_kiyaku_buttons).getVisibility());

        click(setting, R.id.button_setting_tutrial);
        TutrialActivity tutrial = startNext(setting, TutrialActivity.class);
        click(tutrial, R.id.button_tutrial_next);
        click(tutrial, R.id.button_tutrial_next);
        // After two presses the tutorial is still unread; only the press that finishes it records
        // it as read.
        assertFalse(PreferencesUtil.getReadTutrial(tutrial));
        click(tutrial, R.id.button_tutrial_next);
        assertTrue(tutrial.isFinishing());
        assertTrue(PreferencesUtil.getReadTutrial(tutrial));

        click(setting, R.id.button_setting_license);
        LicenseActivity license = startNext(setting, LicenseActivity.class);
        assertTrue(text(license, R.id.textView_license).contains("Gson"));
    }

    /**
     * Overwrites one served file; the name is resolved inside the v1 subfolder of the copied data.
     */
    private void write(Path data, String name, String json) throws Exception {
        Files.writeString(data.resolve("v1").resolve(name), json);
    }

    /**
     * The header background must be a ColorDrawable; any other drawable throws ClassCastException
     * here.
     */
    private int headerColor(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.layout_header).getBackground()).getColor();
    }

    /**
     * Checks that the lock was opened for a logout rather than a launch, and returns it for a
     * further login.
     */
    private LockActivity logoutLock(Activity home) throws Exception {
        LockActivity lock = startNext(home, LockActivity.class);
        assertTrue(lock.getIntent().getBooleanExtra(LockActivity.EXTRA_KEY_IS_LOGOUT, false));
        return lock;
    }

    /** The session cookie that the app keeps from its login. */
    private String sid() {
        // The default handler must be a CookieManager. get() throws NoSuchElementException when no
        // SID cookie is stored.
        return ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().stream()
                .filter(c -> c.getName().equals("SID")).findFirst().get().getValue();
    }

    /** The login is cleared, and the stand-in got the logout: the session no longer answers. */
    private void assertLoggedOut(String sid) throws Exception {
        assertFalse(DBAdapter.getInstance().isLogin());
        // A new HttpClient has no cookie handler of its own, so only the Cookie header built here
        // is sent. An UNAUTHORIZED body therefore shows that the server dropped exactly this SID.
        HttpRequest request = HttpRequest.newBuilder(URI.create(stub.baseUrl() + "/26/csa/corp/getRecruiterInfo/"))
                .header("Cookie", "SID=" + sid).POST(HttpRequest.BodyPublishers.noBody()).build();
        assertEquals("{\"status\":\"UNAUTHORIZED\"}", HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    private void insertEvent(int id, String name, int days) {
        // The value 10 + id is shared with insertEntry, so an entry inserted with the same id and
        // days lines up with its event; the other fields are fixed.
        DBAdapter.getInstance().userEventInsert(new UserEvent(id, name, 10 + id, "Tokyo", 13, "Tokyo",
                null, date(days, "yyyy-MM-dd"), null, null));
    }

    private void insertEntry(int id, int days, int status) {
        // The entry's date is the event's day, and its second timestamp is the current time at day
        // 0.
        DBAdapter.getInstance().eventEntryInsert(new EventEntry(id, 10 + id, date(days, "yyyy-MM-dd"), "M" + id,
                date(0, "yyyy-MM-dd HH:mm:ss"), status));
    }

    /**
     * Formats the day lying the given number of days from today; for example, -1 with yyyy-MM-dd
     * gives yesterday's date.
     */
    private static String date(int days, String pattern) {
        return format(day(days), pattern);
    }

    private static String listDate(int days) {
        // Single-digit months and days print without a leading zero, matching the list rows.
        return date(days, "yyyy/M/d");
    }

    /** The event list's rows below the notice header, separated by " | ". */
    private String rows(Activity home) {
        ListView list = home.findViewById(R.id.listView_event_list);
        List<String> rows = new ArrayList<>();
        // Starting at getHeaderViewsCount skips the notice header. getView with a null convertView
        // builds each row afresh.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list), " "));
        }
        return String.join(" | ", rows);
    }

    /** The texts of the view's children, separated by " | ", and of their children by spaces. */
    private static String texts(View view) {
        return texts(view, " | ");
    }

    private static String texts(View view, String separator) {
        // A TextView ends the recursion with its text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        // The instanceof check in the condition makes a plain non-text View yield an empty string.
        // Nested children are always joined by spaces, whatever separator the top level uses.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.add(texts(((ViewGroup) view).getChildAt(i), " "));
        }
        return String.join(separator, texts);
    }
}
