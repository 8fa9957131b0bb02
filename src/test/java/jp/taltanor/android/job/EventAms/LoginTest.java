/*
 * Tests the login lock and the re-login screen under Robolectric against the server behind `stub`,
 * rewriting its served JSON files or holding its answers to steer each case. Many tests drive the
 * lifecycle by hand through controllers, pausing Home while the lock covers it and restarting Home
 * after the lock finishes, because starting an activity here does not move the one below.
 * assertNotStarted and opened drain the application's queue of started intents to judge which
 * screens were opened. settle follows each hand-driven step so pending work finishes before the
 * assertions.
 */
package jp.taltanor.android.job.EventAms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.ui.announce.AnnounceDetailActivity;
import jp.taltanor.android.job.EventAms.ui.first.LoginActivity;
import jp.taltanor.android.job.EventAms.ui.lock.LockActivity;
import jp.taltanor.android.job.EventAms.ui.seminar.SeminarListActivity;

/** Issue 4: the launch lock, first login, unlock, re-login, notices and maintenance. */
public class LoginTest extends AppTestCase {

    private LockActivity launchLock() throws Exception {
        // Starts MainActivity with an empty Intent and returns the lock it opens, as at a launch
        // without a login.
        return startNext(start(MainActivity.class, new Intent()), LockActivity.class);
    }

    /**
     * Returns the text of the dialog shown after pressing enter, so each check reads as one call.
     */
    private String enterAndGetDialog(Activity lock, int year, String corpId, String staffId, String password) {
        fillLogin(lock, year, corpId, staffId, password);
        click(lock, R.id.button_login_enter);
        return dialogText();
    }

    private boolean shown(Activity activity, int id) {
        // isShown is false when the view or any ancestor is not visible, so hidden parent layouts
        // count too.
        return activity.findViewById(id).isShown();
    }

    /** Whether the stand-in knows a session for the cookies the app holds. */
    private boolean stubHasSession() throws Exception {
        // HttpURLConnection uses the default CookieHandler, so the app's stored cookies go with
        // this request.
        HttpURLConnection c = (HttpURLConnection) new URL(stub.baseUrl() + "/26/csa/corp/getRecruiterInfo/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("json={}".getBytes(StandardCharsets.UTF_8));
        return !new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("UNAUTHORIZED");
    }

    private static String date(int addDays) {
        // Full timestamps relative to today, as the fiscal-year and notice files expect.
        return format(day(addDays), "yyyy-MM-dd HH:mm:ss");
    }

    @Test
    public void firstLoginClosesTheLockOntoHome() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        LockActivity lock = startNext(main, LockActivity.class);
        Spinner years = lock.findViewById(R.id.spinner_login_year);
        // Three entries: the placeholder at position 0 and two years, with 2026 at position 2
        // labelled through login_year_format.
        assertEquals(3, years.getCount());
        assertEquals(lock.getString(R.string.login_year_format, 2026), ((androidx.core.util.Pair<?, ?>) years.getItemAtPosition(2)).second);

        controllers.get(0).pause().stop(); // the lock covers Home
        fillLogin(lock, 2026, CORP_ID, STAFF_ID, PASSWORD);
        click(lock, R.id.button_login_enter);

        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("2026", DBAdapter.getInstance().getConstValueLoginYear());
        assertEquals(STAFF_ID, DBAdapter.getInstance().getConstValueLoginEmpStaffId());
        // Index 1 is the lock. Stopping it and restarting Home repeats what the system does when
        // the lock closes.
        controllers.get(1).pause().stop();
        controllers.get(0).restart().start().resume();
        settle();
        assertEquals(main.getString(R.string.title_activity_home_format, "2026"), text(main, R.id.textView_header_title));
        assertNotStarted(LockActivity.class);
    }

    private void assertNotStarted(Class<?> activityClass) {
        // Checks every recorded start until the queue is empty, so none of them may be a lock.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), activityClass.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void loginChecksAnswerWithTheirDialogs() throws Exception {
        LockActivity lock = launchLock();

        // Year 0 is the placeholder choice and is refused before any other check.
        assertEquals(lock.getString(R.string.login_year_dialog_message), enterAndGetDialog(lock, 0, CORP_ID, STAFF_ID, PASSWORD));
        // All field errors come together in one dialog, split by blank lines: the empty corporate
        // ID, a staff ID with a hyphen, and the empty password.
        assertEquals("Corporate ID is required.\n\nStaff ID must be letters and digits.\n\nPassword is required.",
                enterAndGetDialog(lock, 2026, "", "staff-01", ""));
        // A wrong password passes local checks and fails at the server with the authorization
        // message.
        assertEquals(lock.getString(R.string.dialog_login_api_authorization_faild), enterAndGetDialog(lock, 2026, CORP_ID, STAFF_ID, "wrong"));
        assertFalse(lock.isFinishing());
        assertFalse(DBAdapter.getInstance().isLogin());
    }

    @Test
    public void dummyCorpIdsAreRefusedIn2022Only() throws Exception {
        Path data = copyData();
        // Both years run from yesterday to tomorrow, so either can be chosen.
        Files.writeString(data.resolve("v1/fiscal_years.json"), "{\"fiscal_years\": ["
                + "{\"year\": \"2022\", \"start_date\": \"" + date(-1) + "\", \"end_date\": \"" + date(1) + "\"},"
                + "{\"year\": \"2026\", \"start_date\": \"" + date(-1) + "\", \"end_date\": \"" + date(1) + "\"}]}");
        LockActivity lock = launchLock();
        String dummy = lock.getString(R.string.dummy_corpId_login_dialog_message);
        String refused = lock.getString(R.string.dialog_login_api_authorization_faild);

        // In 2022, 3011999 and 3017000 get the dummy message, while 3012000 reaches the server and
        // fails authorization. In 2026 the same 3011999 also reaches the server.
        assertEquals(dummy, enterAndGetDialog(lock, 2022, "3011999", STAFF_ID, PASSWORD));
        assertEquals(dummy, enterAndGetDialog(lock, 2022, "3017000", STAFF_ID, PASSWORD));
        assertEquals(refused, enterAndGetDialog(lock, 2022, "3012000", STAFF_ID, PASSWORD));
        assertEquals(refused, enterAndGetDialog(lock, 2026, "3011999", STAFF_ID, PASSWORD));
    }

    @Test
    public void failedFiscalYearFetchDisablesTheFormUntilRetried() throws Exception {
        // The bytes are kept so the file can be restored; deleting it makes the year fetch fail at
        // launch.
        Path file = copyData().resolve("v1/fiscal_years.json");
        byte[] years = Files.readAllBytes(file);
        Files.delete(file);
        LockActivity lock = launchLock();

        assertEquals(lock.getString(R.string.dialog_login_fiscal_year_message), dialogText());
        // The resource entry name in the message tells which view was still enabled.
        for (int id : new int[] {R.id.spinner_login_year, R.id.editText_login_corpId, R.id.editText_login_password, R.id.button_login_enter}) {
            assertFalse(lock.getResources().getResourceEntryName(id), lock.findViewById(id).isEnabled());
        }

        Files.write(file, years);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(dialogText());
        assertTrue(lock.findViewById(R.id.button_login_enter).isEnabled());
        assertEquals(3, ((Spinner) lock.findViewById(R.id.spinner_login_year)).getCount());
    }

    @Test
    public void fiscalYearAnswerWithoutABodyAsksToRetry() throws Exception {
        HttpServer noContent = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        noContent.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        noContent.start();
        try {
            // Pointing the fiscal-year URL at this server makes the lock's fetch get the empty
            // answer.
            Constants.API_FISCAL_YEAR = "http://127.0.0.1:" + noContent.getAddress().getPort() + "/v1/fiscal_years.json";
            LockActivity lock = launchLock();
            assertEquals(lock.getString(R.string.dialog_login_fiscal_year_message), dialogText());
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            noContent.stop(0);
        }
    }

    @Test
    public void destroyingTheLockDuringTheYearFetchClosesItsProgress() throws Exception {
        // The fiscal_years answer is held, so the lock is open with its progress dialog still
        // showing.
        ActivityController<? extends Activity> lock = openWhileHeld(start(MainActivity.class, new Intent()), "fiscal_years");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The lock is left before the held answer returns, and its progress dialog must be
        // dismissed rather than left showing.
        leaveThenAnswer(lock);
        assertFalse(progress.isShowing());
    }

    @Test
    public void slowNoticesDoNotHoldTheFormAndShowWhenTheyArrive() throws Exception {
        ActivityController<? extends Activity> lock = openWhileHeld(start(MainActivity.class, new Intent()), "notifications_release");
        controllers.add(lock);
        // The form is enabled while the notice answer is still held.
        assertTrue(lock.get().findViewById(R.id.spinner_login_year).isEnabled());
        stub.release();
        settle();
        assertEquals(1, ((ViewGroup) lock.get().findViewById(R.id.view_home_notif_items)).getChildCount());
    }

    @Test
    public void loggedInUserUnlocksWithPasswordAtLaunchAndAfterBackground() throws Exception {
        launchAndLogin();
        // Destroying every activity and clearing the list mimics a killed app whose login is still
        // in the database.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        controllers.clear();

        MainActivity main = start(MainActivity.class, new Intent());
        ActivityController<?> home = controllers.get(0);
        LockActivity lock = startNext(main, LockActivity.class);
        home.pause().stop();
        // With a stored login, the lock shows the corporate ID as text and asks for the password
        // only.
        assertEquals("Corporate ID: " + CORP_ID, text(lock, R.id.textView_login_corpId));
        assertTrue(shown(lock, R.id.editText_login_password));
        assertFalse(shown(lock, R.id.spinner_login_year) || shown(lock, R.id.editText_login_corpId) || shown(lock, R.id.editText_login_empStaffId));
        setText(lock, R.id.editText_login_password, PASSWORD);
        click(lock, R.id.button_login_enter);
        assertTrue(lock.isFinishing());
        controllers.get(1).pause().stop();
        home.restart().start().resume();
        settle();
        assertNotStarted(LockActivity.class);

        // The process importance is set to cached while Home stops and to foreground as it
        // returns, which the app reads as coming back from the background.
        setImportance(main, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        home.pause().stop();
        setImportance(main, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        home.restart().start().resume();
        settle();
        // Back from the background: the lifecycle callbacks open a lock over Home.
        lock = opened(LockActivity.class);
        assertFalse(shown(lock, R.id.editText_login_corpId));
        setText(lock, R.id.editText_login_password, PASSWORD);
        click(lock, R.id.button_login_enter);
        assertTrue(lock.isFinishing());
    }

    /** Starts the latest started activity of the given class; others started after it are dropped. */
    private <T extends Activity> T opened(Class<T> activityClass) {
        // Returns the first queued intent of that class; intents of other classes ahead of it are
        // discarded, and those after it stay queued.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (activityClass.getName().equals(next.getComponent().getClassName())) {
                return start(activityClass, next);
            }
        }
        throw new AssertionError(activityClass.getSimpleName() + " not started");
    }

    private void setImportance(Context context, int importance) {
        // Replaces the shadow ActivityManager's process list with one entry for this package at
        // the given importance.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = context.getPackageName();
        info.importance = importance;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void unauthorizedScreenReloginsAndRetries() throws Exception {
        MainActivity main = launchAndLogin();
        // With the sessions expired, the seminar request is expected to come back unauthorized,
        // leaving the list empty.
        stub.expireSessions();
        click(main, R.id.button_seminar);
        SeminarListActivity seminars = startNext(main, SeminarListActivity.class);
        ListView list = seminars.findViewById(R.id.seminar_lists);
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);

        // The unauthorized answer opens LoginActivity for a re-login that hides the staff ID and
        // asks for the password only.
        LoginActivity login = startNext(seminars, LoginActivity.class);
        assertFalse(shown(login, R.id.editText_login_empStaffId));
        setText(login, R.id.editText_login_password, PASSWORD);
        click(login, R.id.button_login_enter);
        assertTrue(login.isFinishing());
        // The login's result code is handed to the seminar screen by hand, as activity results are
        // not delivered between activities started separately here.
        shadowOf(seminars).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        settle();

        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void backNeverUncoversTheLockAndCancelsTheLogin() throws Exception {
        LockActivity lock = launchLock();
        // Back on the lock moves the task to the back instead of finishing, so the screen below
        // never shows.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        assertTrue(shadowOf(lock).isTaskMovedToBack());

        LoginActivity login = start(LoginActivity.class, new Intent());
        // LoginActivity instead finishes with RESULT_CANCELED, telling its caller the re-login was
        // abandoned.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void importantNoticeOpensItsDetail() throws Exception {
        LockActivity lock = launchLock();
        ViewGroup items = lock.findViewById(R.id.view_home_notif_items);
        assertTrue(shown(lock, R.id.view_home_notif));
        // The copied data holds one important notice for the lock to list.
        assertEquals(1, items.getChildCount());

        items.getChildAt(0).performClick();
        AnnounceDetailActivity detail = startNext(lock, AnnounceDetailActivity.class);
        assertEquals("Service maintenance on January 10", text(detail, R.id.announce_detail_title));
        assertTrue(text(detail, R.id.announce_detail_text).startsWith("The service will be stopped"));
        assertEquals("Maintenance details", text(detail, R.id.announce_detail_link));
        // The link is expected to start an intent carrying the notice's URL.
        click(detail, R.id.announce_detail_link);
        assertEquals("https://www.example.com/notices/maintenance", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlyTheNewestThreeImportantActiveNoticesOfActiveYearsShow() throws Exception {
        Path data = copyData();
        // Of the 2026 notices, plain is not important, hidden is unpublished, ended ended
        // yesterday and future starts tomorrow, so only old and new remain.
        String[] notices = {
                notice("old", true, true, -30, 30, -9), notice("new", true, true, -30, 30, -1),
                notice("plain", false, true, -30, 30, 0), notice("hidden", true, false, -30, 30, 0),
                notice("ended", true, true, -30, -1, 0), notice("future", true, true, 1, 30, 0)};
        Files.writeString(data.resolve("v1/notifications_release_2026.json"), "{\"notifications\": [" + String.join(",", notices) + "]}");
        // Sorted by update date newest first, the order is new (-1), mid (-5), old (-9), older
        // (-10). Only three are kept, so older is dropped.
        Files.writeString(data.resolve("v1/notifications_release_2025.json"), "{\"notifications\": ["
                + notice("older", true, true, -30, 30, -10) + "," + notice("mid", true, true, -30, 30, -5) + "]}");
        LockActivity lock = launchLock();

        ViewGroup items = lock.findViewById(R.id.view_home_notif_items);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.append(((TextView) items.getChildAt(i).findViewById(R.id.notif_item_text)).getText()).append(' ');
        }
        assertEquals("new mid old ", titles.toString());
    }

    private static String notice(String title, boolean importance, boolean publish, int start, int end, int update) {
        // All three dates are day offsets formatted by date, so start, end and update move with
        // today.
        return "{\"title\": \"" + title + "\", \"body\": \"b\", \"importance\": " + importance + ", \"publish\": " + publish
                + ", \"start_date\": \"" + date(start) + "\", \"end_date\": \"" + date(end) + "\", \"update_date\": \"" + date(update) + "\"}";
    }

    @Test
    public void maintenanceStopsTheLoginOfItsYear() throws Exception {
        Path data = copyData();
        // Only the 2026 file flags maintenance.
        Files.writeString(data.resolve("v1/maintenance_2026.json"), "{\"maintenance\": true}");
        LockActivity lock = launchLock();

        assertEquals(lock.getString(R.string.dialog_under_maintenance), enterAndGetDialog(lock, 2026, CORP_ID, STAFF_ID, PASSWORD));
        assertFalse(lock.isFinishing());
        assertFalse(DBAdapter.getInstance().isLogin());
        // The refused login must leave no session on the server either.
        assertFalse(stubHasSession());

        // The maintenance file is read for the chosen year only.
        fillLogin(lock, 2025, CORP_ID, STAFF_ID, PASSWORD);
        click(lock, R.id.button_login_enter);
        assertTrue(lock.isFinishing());
    }
}
