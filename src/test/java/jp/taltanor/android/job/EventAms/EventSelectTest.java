/*
 * Robolectric tests for choosing an event from the downloaded master, confirming and saving it,
 * and listing the saved events. Each test gets a copy of the data through copyData and rewrites
 * its master TSV with writeTsv before logging in. Through home, four rows dated from today give
 * every run a future, a past and a today event. The tests drive five cascading spinners with
 * choose, read them with labels, and follow each screen's next activity with started and
 * startNext. The master's download time stamp in DBAdapter is set just before or at cutOff to
 * force a new download or skip one.
 */
package jp.taltanor.android.job.EventAms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.util.Pair;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.event.CompanyEventAddActivity;
import jp.taltanor.android.job.EventAms.ui.event.CompanyEventSelectActivity;
import jp.taltanor.android.job.EventAms.ui.event.EventListActivity;
import jp.taltanor.android.job.EventAms.ui.event.EventMenuActivity;
import jp.taltanor.android.job.EventAms.ui.event.EventSelectActivity;
import jp.taltanor.android.job.EventAms.ui.event.EventSelectConfirmActivity;
import jp.taltanor.android.job.EventAms.ui.event.EventTypeSelectActivity;
import jp.taltanor.android.job.EventAms.ui.lock.LockActivity;

/** Issue 6: choosing an event from the event master, saving it, and the event list. */
public class EventSelectTest extends AppTestCase {

    /**
     * Spinner ids in cascade order: place, month, event, day, area; labels and choose index this
     * array by level.
     */
    private static final int[] SPINNERS = {R.id.spinner_event_select_1, R.id.spinner_event_select_2,
            R.id.spinner_event_select_3, R.id.spinner_event_select_4, R.id.spinner_event_select_5};

    /**
     * Set by home or copyData; writeTsv and the file delete write into it, so it must be set
     * before either is used.
     */
    private Path data;
    /**
     * Built when the test instance is created: 10 and 11 days ahead, and 3 days back.
     */
    private final Calendar soon = day(10);
    private final Calendar later = day(11);
    private final Calendar past = day(-3);

    @Test
    public void eventTypeShowsTheCompanyAndOpensEachScreen() throws Exception {
        MainActivity main = home();
        click(main, R.id.button_home_event);
        EventTypeSelectActivity type = startNext(main, EventTypeSelectActivity.class);

        assertEquals("Test Corp", text(type, R.id.textView_company_name));
        click(type, R.id.button_event_select);
        assertEquals(EventSelectActivity.class.getName(), started(type));
        click(type, R.id.button_company_event_add);
        assertEquals(CompanyEventAddActivity.class.getName(), started(type));
        click(type, R.id.button_company_event_select);
        assertEquals(CompanyEventSelectActivity.class.getName(), started(type));
    }

    /**
     * With only fiscal year 2020 in the data and an account limited to it, a 2020 login leaves
     * both company-event buttons out of the layout, so findViewById gives null, while event select
     * still works.
     */
    @Test
    public void companyEventButtonsAreRemovedBefore2021() throws Exception {
        data = copyData();
        // replace turns the single quotes into the double quotes JSON needs.
        Files.writeString(data.resolve("v1/fiscal_years.json"), ("{'fiscal_years': [{'year': '2020',"
                + " 'start_date': '2019-04-01 00:00:00', 'end_date': '2099-03-31 23:59:59'}]}").replace('\'', '"'));
        Files.writeString(data.resolve("accounts.json"), ("[{'corpId': '123456', 'empStaffId': 'staff01',"
                + " 'password': 'pass1234', 'corpName': 'Old Corp', 'years': [2020]}]").replace('\'', '"'));
        MainActivity main = start(MainActivity.class, new Intent());
        // Starting Main opens the lock screen; logging in there finishes it.
        LockActivity lock = startNext(main, LockActivity.class);
        fillLogin(lock, 2020, CORP_ID, STAFF_ID, PASSWORD);
        click(lock, R.id.button_login_enter);
        assertTrue(lock.isFinishing());
        click(main, R.id.button_home_event);
        EventTypeSelectActivity type = startNext(main, EventTypeSelectActivity.class);

        assertNull(type.findViewById(R.id.button_company_event_add));
        assertNull(type.findViewById(R.id.button_company_event_select));
        click(type, R.id.button_event_select);
        assertEquals(EventSelectActivity.class.getName(), started(type));
    }

    @Test
    public void choosingAMasterEventOpensTheConfirmScreen() throws Exception {
        EventSelectActivity select = openSelect(home());

        // The places come out as Tokyo, Kyoto, Osaka although the rows list Osaka before Kyoto,
        // which matches their pref ids 13, 26 and 27; months hold only the prompt until a place is
        // picked.
        assertEquals(List.of("Select a place", "Tokyo", "Kyoto", "Osaka"), labels(select, 0));
        assertEquals(List.of("Select a month"), labels(select, 1));
        choose(select, "Tokyo", month(later), "Future Fair", mday(later), "Hall B");
        // Each list holds only what matches the choices above it.
        assertEquals(List.of("Select an event", "Future Fair"), labels(select, 2));
        // Only Hall B is listed, because its quoted period covers later while Hall A runs on soon
        // alone.
        assertEquals(List.of("Select an area", "Hall B"), labels(select, 4));
        click(select, R.id.button_event_select_done);

        EventSelectConfirmActivity confirm = startNext(select, EventSelectConfirmActivity.class);
        assertEquals("Date: " + format(later, "yyyy/M/d"), text(confirm, R.id.textView_event_select_confirm_event_date));
        assertEquals("Place: Tokyo", text(confirm, R.id.textView_event_select_confirm_event_place));
        assertEquals("Event: Future Fair", text(confirm, R.id.textView_event_select_confirm_event_name));
        assertEquals("Area: Hall B", text(confirm, R.id.textView_event_select_confirm_event_area));
    }

    /**
     * The first open downloads the master and stamps the time. A changed TSV is not read while the
     * stamp is at or after the latest 8:00. One millisecond before that cut-off forces a download,
     * which replaces the places with Hokkaido and moves the stamp past the cut-off.
     */
    @Test
    public void theMasterIsDownloadedOncePerEightOClockCutOff() throws Exception {
        MainActivity main = home();
        long before = System.currentTimeMillis();
        openSelect(main);
        assertTrue(DBAdapter.getInstance().getConstValueEventMasterTimeStamp() >= before);

        writeTsv(row(4001, "New Fair", 7, "Dome", format(soon, "yyyy/M/d"), 1, "Hokkaido"));
        assertEquals(List.of("Select a place", "Tokyo", "Kyoto", "Osaka"), labels(openSelect(main), 0));
        DBAdapter.getInstance().setConstValueEventMasterTimeStamp(cutOff());
        assertEquals(List.of("Select a place", "Tokyo", "Kyoto", "Osaka"), labels(openSelect(main), 0));
        DBAdapter.getInstance().setConstValueEventMasterTimeStamp(cutOff() - 1);
        assertEquals(List.of("Select a place", "Hokkaido"), labels(openSelect(main), 0));
        assertTrue(DBAdapter.getInstance().getConstValueEventMasterTimeStamp() >= cutOff());
    }

    @Test
    public void doneNeedsAnAreaAndAPastDateAsksFirst() throws Exception {
        MainActivity main = home();
        EventSelectActivity select = openSelect(main);
        View done = select.findViewById(R.id.button_event_select_done);
        // Done stays disabled until an area is picked; choosing only a new place resets the levels
        // below it, so Done turns off and Osaka has no event for soon's month.
        assertFalse(done.isEnabled());
        choose(select, "Tokyo", month(soon), "Future Fair", mday(soon), "Hall A");
        assertTrue(done.isEnabled());
        choose(select, "Osaka");
        assertFalse(done.isEnabled());
        assertEquals(List.of("Select an event"), labels(select, 2));

        choose(select, "Osaka", month(past), "Past Forum", mday(past), "Main Hall");
        // A past date asks before going on: Cancel starts nothing, and OK opens the confirm screen
        // with the past event.
        click(select, R.id.button_event_select_done);
        assertEquals(select.getString(R.string.dialog_alert_regist_event_date), dialogText());
        assertNull(started(select));
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertNull(started(select));
        click(select, R.id.button_event_select_done);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        EventSelectConfirmActivity confirm = startNext(select, EventSelectConfirmActivity.class);
        assertEquals("Past Forum", confirm.getEventData().eventName);

        select = openSelect(main);
        // An event dated today opens the confirm screen at once, so only dates before today ask.
        choose(select, "Kyoto", month(day(0)), "Today Talk", mday(day(0)), "Room 1");
        click(select, R.id.button_event_select_done);
        assertEquals(EventSelectConfirmActivity.class.getName(), started(select));
    }

    @Test
    public void masterErrorsKeepTheStoredEvents() throws Exception {
        MainActivity main = home();
        openSelect(main);
        // A stamp one millisecond before the cut-off makes the next open download again.
        long stamp = cutOff() - 1;

        // A row with only two columns fails to parse: the error dialog shows, the old places stay,
        // and the stamp is left as it was.
        writeTsv("4001\tBroken row");
        DBAdapter.getInstance().setConstValueEventMasterTimeStamp(stamp);
        EventSelectActivity select = openSelect(main);
        assertEquals(select.getString(R.string.dialog_failed_to_json_parse), dialogText());
        assertEquals(List.of("Select a place", "Tokyo", "Kyoto", "Osaka"), labels(select, 0));
        assertEquals(stamp, DBAdapter.getInstance().getConstValueEventMasterTimeStamp());

        // The stamp is still before the cut-off, so this open tries again; a missing file shows no
        // dialog and keeps the stored events.
        Files.delete(data.resolve("eventapp/2026/eventlist.tsv"));
        select = openSelect(main);
        assertNull(dialogText());
        assertEquals(List.of("Select a place", "Tokyo", "Kyoto", "Osaka"), labels(select, 0));

        // With no rows the file holds only the header, which gives the empty dialog and a disabled
        // place spinner.
        writeTsv();
        select = openSelect(main);
        assertEquals(select.getString(R.string.dialog_event_select_empty), dialogText());
        assertFalse(select.findViewById(R.id.spinner_event_select_1).isEnabled());
    }

    @Test
    public void savingTheEventReturnsHomeWhereItIsListed() throws Exception {
        MainActivity main = home();
        EventSelectConfirmActivity confirm = confirm(main, soon, "Hall A");
        click(confirm, R.id.button_event_select_confirm_done);
        assertEquals(confirm.getString(R.string.dialog_event_select_confirm_saved), dialogText());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);

        // OK starts Main with CLEAR_TOP; starting that intent lists the saved event as its name
        // and then its area.
        Intent intent = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainActivity home = start(MainActivity.class, intent);
        assertEquals(List.of("Future Fair Hall A"), listed(home.findViewById(R.id.listView_event_list)));

        // Saving the same event and area again shows the exists dialog, and Cancel starts nothing.
        confirm = confirm(home, soon, "Hall A");
        click(confirm, R.id.button_event_select_confirm_done);
        assertEquals(confirm.getString(R.string.dialog_event_select_confirm_exist), dialogText());
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertNull(started(confirm));
    }

    @Test
    public void eventListShowsSavedEventsAndOpensTheirMenu() throws Exception {
        MainActivity main = home();
        EventSelectConfirmActivity confirm = confirm(main, soon, "Hall A");
        click(confirm, R.id.button_event_select_confirm_done);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), started(confirm));
        // Leaving the screen while the saved dialog shows counts as OK.
        confirm = confirm(main, soon, "Hall B");
        click(confirm, R.id.button_event_select_confirm_done);
        // The last controller is taken to be the confirm screen's; pausing it while the saved
        // dialog shows still starts Main.
        controllers.get(controllers.size() - 1).pause();
        assertEquals(MainActivity.class.getName(), started(confirm));

        EventListActivity list = start(EventListActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.listView_event_list);
        assertEquals(Set.of("Future Fair Hall A", "Future Fair Hall B"), Set.copyOf(listed(rows)));
        // The index from listed counts only UserEvent rows, so it equals the list position only
        // when no other rows come first.
        rows.performItemClick(null, listed(rows).indexOf("Future Fair Hall B"), 0);
        EventMenuActivity menu = startNext(list, EventMenuActivity.class);
        assertEquals("Hall B", menu.getEventData().eventAreaName);
        click(list, R.id.button_event_list_event_select);
        assertEquals(EventSelectActivity.class.getName(), started(list));
    }

    @Test
    public void leavingDuringTheMasterDownloadDropsItsAnswer() throws Exception {
        MainActivity main = home();
        click(main, R.id.button_home_event);
        EventTypeSelectActivity type = startNext(main, EventTypeSelectActivity.class);
        click(type, R.id.button_event_select);
        // Opens event select while the eventlist.tsv answer is held back, then leaves the screen
        // before the answer arrives.
        leaveThenAnswer(openWhileHeld(type, "eventlist.tsv"));
    }

    /** Logs in from the app's start, with a copy of the data whose master is dated from today. */
    private MainActivity home() throws Exception {
        data = copyData();
        // Hall B's period holds two dates joined by a comma, so it is quoted; Past Forum is in
        // Osaka 3 days back and Today Talk in Kyoto today.
        writeTsv(row(3001, "Future Fair", 1, "Hall A", format(soon, "yyyy/M/d"), 13, "Tokyo"),
                row(3001, "Future Fair", 2, "Hall B", "\"" + format(soon, "yyyy/M/d") + "," + format(later, "yyyy/M/d") + "\"", 13, "Tokyo"),
                row(3002, "Past Forum", 5, "Main Hall", format(past, "yyyy/M/d"), 27, "Osaka"),
                row(3003, "Today Talk", 6, "Room 1", format(day(0), "yyyy/M/d"), 26, "Kyoto"));
        return launchAndLogin();
    }

    private EventSelectActivity openSelect(MainActivity main) throws Exception {
        click(main, R.id.button_home_event);
        EventTypeSelectActivity type = startNext(main, EventTypeSelectActivity.class);
        click(type, R.id.button_event_select);
        EventSelectActivity select = startNext(type, EventSelectActivity.class);
        // The download's progress dialog is the only plain Dialog.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && !(d instanceof AlertDialog)));
        return select;
    }

    /**
     * Always picks Tokyo and Future Fair, so the date must be soon or later and the area one that
     * runs on that date.
     */
    private EventSelectConfirmActivity confirm(MainActivity main, Calendar date, String area) throws Exception {
        EventSelectActivity select = openSelect(main);
        choose(select, "Tokyo", month(date), "Future Fair", mday(date), area);
        click(select, R.id.button_event_select_done);
        return startNext(select, EventSelectConfirmActivity.class);
    }

    private void choose(Activity activity, String... labels) {
        // Sets the spinners from level 0 down; a position above 0 is required because position 0
        // is the prompt, and settle runs after each choice so the next level reflects it.
        for (int i = 0; i < labels.length; i++) {
            int position = labels(activity, i).indexOf(labels[i]);
            assertTrue(labels[i] + " in " + labels(activity, i), position > 0);
            ((Spinner) activity.findViewById(SPINNERS[i])).setSelection(position);
            settle();
        }
    }

    private static List<String> labels(Activity activity, int level) {
        Spinner spinner = activity.findViewById(SPINNERS[level]);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            // Items are either a Pair, whose second value is the label, or plain values shown with
            // String.valueOf.
            labels.add(String.valueOf(item instanceof Pair ? ((Pair<?, ?>) item).second : item));
        }
        return labels;
    }

    /** The event rows as "name area"; other rows are skipped. */
    private static List<String> listed(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof UserEvent) {
                UserEvent event = (UserEvent) list.getItemAtPosition(i);
                rows.add(event.eventName + " " + event.eventAreaName);
            }
        }
        return rows;
    }

    /** The class of the activity started last (app-wide), or null; taken off the list. */
    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so calling this twice does not see
        // the same start again.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void writeTsv(String... rows) throws Exception {
        // The rows follow the header joined by newlines, with none after the last row; with no
        // rows the file is the header plus one newline.
        Files.writeString(data.resolve("eventapp/2026/eventlist.tsv"), "eventId\teventName\teventAreaId\teventAreaName\tperiod\teventPrefId\teventPref\n"
                + String.join("\n", rows));
    }

    private static String row(Object... columns) {
        // Each column goes through String.valueOf and the columns are joined with tabs.
        return String.join("\t", Arrays.stream(columns).map(String::valueOf).toArray(String[]::new));
    }

    /** The latest 8:00 at or before now: the day of (now - 8 h), at 8:00. */
    private static long cutOff() {
        Calendar cut = Calendar.getInstance();
        cut.add(Calendar.HOUR_OF_DAY, -8);
        // At 07:30 the 8-hour shift lands at 23:30 the day before, so the cut-off is 08:00 that
        // day; at 09:00 it lands at 01:00 today, so the cut-off is 08:00 today.
        cut.set(cut.get(Calendar.YEAR), cut.get(Calendar.MONTH), cut.get(Calendar.DAY_OF_MONTH), 8, 0, 0);
        // set with date and time leaves the milliseconds untouched, so they are cleared here.
        cut.set(Calendar.MILLISECOND, 0);
        return cut.getTimeInMillis();
    }

    private static String month(Calendar day) {
        // Year/month without padding, the form the month spinner's labels take.
        return format(day, "yyyy/M");
    }

    private static String mday(Calendar day) {
        // Month/day without padding, the form the day spinner's labels take.
        return format(day, "M/d");
    }
}
