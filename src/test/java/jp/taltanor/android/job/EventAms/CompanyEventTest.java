/*
 * Drives the own-event screens end to end under Robolectric against BackendStub: registering an
 * event from a place, date, category and name, and choosing a registered one through four spinners
 * that each narrow the next. Further tests cover dialogs for duplicates, past dates, an expired
 * session, a failed category load and a server validation error. Most tests first call
 * relativeData, which rewrites a private copy of the stub data so the fiscal year and category
 * ranges lie around today and the results do not depend on the run date. Helpers chain screens
 * with startNext, which fails unless the expected activity is the next one started, so helpers
 * must run in the order the app opens its screens.
 */
package jp.taltanor.android.job.EventAms;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.stream.IntStream;

import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.event.*;
import jp.taltanor.android.job.EventAms.ui.first.LoginActivity;

/** Issue 7: registering and choosing the company's own events, against the stand-in. */
public class CompanyEventTest extends AppTestCase {

    /**
     * The category spinner of the add screen, which most assertions read.
     */
    private static final int DIVISION = R.id.spinner_company_event_add_division;
    /**
     * Directory of the copied stub data; relativeData sets it, and tests that rewrite files
     * resolve their paths against it.
     */
    private Path data;

    /** Fiscal year 2026 runs from 60 days ago to 60 days ahead; categories have ranges around today. */
    private void relativeData() throws Exception {
        // Works on a copy so that file edits leave stubs/data untouched for later tests.
        data = copyData();
        Path years = data.resolve("v1/fiscal_years.json");
        // The fiscal year's fixed bounds become today minus 60 and plus 60 days, so day(45) lies
        // inside the year and day(70) lies beyond it.
        Files.writeString(years, Files.readString(years).replace("2025-04-01", format(day(-60), "yyyy-MM-dd"))
                .replace("2030-03-31", format(day(60), "yyyy-MM-dd")));
        // Briefing (order 2) covers days -30 to 30, Fair (order 1) days 5 to 10 and Tour (order 3)
        // days 40 to 50; on day 5, Fair and Briefing apply and are listed in that order.
        Files.writeString(data.resolve("v1/event_category_2026.json"), "{\"event_category\":["
                + category("11", "Briefing", 2, -30, 30) + "," + category("12", "Fair", 1, 5, 10) + ","
                + category("13", "Tour", 3, 40, 50) + "],\"update_date\":\"2026-04-01 00:00:00\"}");
    }

    /**
     * from and to are offsets in days from today; the range spans whole days, from 00:00:00 on the
     * first to 23:59:59 on the last.
     */
    private static String category(String id, String name, int order, int from, int to) {
        return String.format("{\"event_category_id\":\"%s\",\"event_category_name\":\"%s\",\"order_number\":%d,"
                + "\"start_date\":\"%s 00:00:00\",\"end_date\":\"%s 23:59:59\"}",
                id, name, order, format(day(from), "yyyy-MM-dd"), format(day(to), "yyyy-MM-dd"));
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Home -> button_home_event -> EventTypeSelectActivity. */
    private EventTypeSelectActivity openType() throws Exception {
        MainActivity main = launchAndLogin();
        click(main, R.id.button_home_event);
        return startNext(main, EventTypeSelectActivity.class);
    }

    private CompanyEventAddActivity openAdd(Activity type) throws Exception {
        click(type, R.id.button_company_event_add);
        return startNext(type, CompanyEventAddActivity.class);
    }

    private CompanyEventSelectActivity openSelect(Activity type) throws Exception {
        click(type, R.id.button_company_event_select);
        return startNext(type, CompanyEventSelectActivity.class);
    }

    /**
     * A tap on the date text opens the picker; after the positive button, settle lets the screen
     * refilter its categories for the new date.
     */
    private void pickDate(Activity add, Calendar day) {
        click(add, R.id.textView_company_event_add_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Focus is given before the text and taken away after it, as a user would do; callers check
     * the Done button right after this.
     */
    private void typeName(Activity add, String name) {
        EditText edit = add.findViewById(R.id.editText_company_event_add_name);
        edit.requestFocus();
        edit.setText(name);
        click(add, R.id.layout_company_event_add); // the background takes the focus away
    }

    /** Tokyo (13), the date, the category and the name; returns the confirm screen after Done. */
    private CompanyEventAddConfirmActivity fill(Activity add, Calendar day, String category, String name) throws Exception {
        spinner(add, R.id.spinner_company_event_add_place).setSelection(13);
        // Lets the screen handle the place choice before the date picker opens.
        settle();
        pickDate(add, day);
        // The category is chosen after the date because the category list depends on the date.
        choose(spinner(add, DIVISION), category);
        typeName(add, name);
        // Done is enabled only once place, date, category and name are all set.
        assertTrue(add.findViewById(R.id.button_company_event_add_done).isEnabled());
        click(add, R.id.button_company_event_add_done);
        return startNext(add, CompanyEventAddConfirmActivity.class);
    }

    /**
     * Returns the confirm screen, because the result dialog and any later activity are started
     * from it.
     */
    private Activity register(Activity type, Calendar day, String category, String name) throws Exception {
        Activity confirm = fill(openAdd(type), day, category, name);
        click(confirm, R.id.button_company_event_add_confirm_done);
        return confirm;
    }

    /** What the views show: a text view's text, or each item of a spinner; each followed by "|". */
    private String shown(Activity activity, int... ids) {
        // Spinner items that are Pairs contribute their second element, the label; on day 5 the
        // category spinner gives "Select a category|Fair|Briefing|".
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            if (!(activity.findViewById(id) instanceof Spinner)) {
                b.append(text(activity, id)).append('|');
                continue;
            }
            for (int i = 0; i < spinner(activity, id).getCount(); i++) {
                Object item = spinner(activity, id).getItemAtPosition(i);
                b.append(item instanceof Pair ? ((Pair<?, ?>) item).second : item).append('|');
            }
        }
        return b.toString();
    }

    /**
     * Matches on the Pair's label and selects the first match; settle lets any dependent spinner
     * refill before the next choice.
     */
    private void choose(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(((Pair<?, ?>) spinner.getItemAtPosition(i)).second)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError(label + " not found");
    }

    /** Chooses month, date, category and event on the select screen and taps Done. */
    private void chooseEvent(Activity select, Calendar day, String category, String event) {
        // Choices go from top to bottom because each spinner is refilled from the one above it.
        choose(spinner(select, R.id.spinner_company_event_select_1), format(day, "yyyy/M"));
        choose(spinner(select, R.id.spinner_company_event_select_2), format(day, "M/d"));
        choose(spinner(select, R.id.spinner_company_event_select_3), category);
        choose(spinner(select, R.id.spinner_company_event_select_4), event);
        click(select, R.id.button_company_event_select_done);
    }

    /**
     * The register result uses a custom dialog layout, so its title is read here; dialogText reads
     * only the standard message view.
     */
    private String customDialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title)).getText().toString();
    }

    @Test
    public void registersOwnEvent() throws Exception {
        relativeData();
        EventTypeSelectActivity type = openType();
        CompanyEventAddActivity add = openAdd(type);
        // Day 5 is the first day of Fair's range.
        Calendar day = day(5);
        Activity confirm = fill(add, day, "Fair", "Own Fair");
        // Only the categories whose range holds the date, by order number; Tour starts later.
        assertEquals("Select a category|Fair|Briefing|", shown(add, DIVISION));

        assertEquals("Place: 東京都|Date: " + format(day, "yyyy/M/d") + "|Category: Fair|Event: Own Fair|",
                shown(confirm, R.id.textView_company_event_add_confirm_event_place, R.id.textView_company_event_add_confirm_event_date,
                        R.id.textView_company_event_add_confirm_event_division, R.id.textView_company_event_add_confirm_event_name));
        click(confirm, R.id.button_company_event_add_confirm_done);

        // 1000000001 is the first ID the stub issues.
        assertEquals("Registered: " + format(day, "M/d") + "\nID 1000000001\nOwn Fair (Fair)", customDialogTitle());
        assertEquals(1, stub.events().size());
        assertEquals(12, stub.events().get(0).eventCtgId()); // the category's id, not its order number

        // The result dialog offers two ways on: add another event or go to the select screen.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_company_event_add).performClick();
        // The add button starts CompanyEventAddActivity, which is taken here and not opened.
        assertEquals(CompanyEventAddActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // The select button starts two activities, and the two startNext calls below take them in
        // start order.
        dialog.findViewById(R.id.button_company_event_select).performClick();
        settle();
        startNext(confirm, CompanyEventSelectActivity.class); // loads the company's events
        type = startNext(confirm, EventTypeSelectActivity.class);

        // The same event again is found among the loaded events and is not sent.
        click(fill(openAdd(type), day, "Fair", "Own Fair"), R.id.button_company_event_add_confirm_done);
        // The second registration is refused on the app side, so the stub still holds only one
        // event.
        assertEquals("This event is registered already.", dialogText());
        assertEquals(1, stub.events().size());
    }

    @Test
    public void choosesOwnEvent() throws Exception {
        relativeData();
        EventTypeSelectActivity type = openType();
        openSelect(type);
        // With nothing registered yet, the select screen shows a dialog instead of lists.
        assertEquals("No own events are registered.", dialogText());
        Calendar day = day(5);
        register(type, day, "Fair", "Own Fair");
        register(type, day, "Briefing", "Own Talk");

        CompanyEventSelectActivity select = openSelect(type);
        // Both events are on the same day, so the category level lists both of them, while the
        // event level lists only Fair's event.
        chooseEvent(select, day, "Fair", "1000000001 Own Fair");
        // Each level lists what the one above narrows to.
        assertEquals("Select a month|" + format(day, "yyyy/M") + "|Select a date|" + format(day, "M/d")
                + "|Select a category|Briefing|Fair|Select an event|1000000001 Own Fair|",
                shown(select, R.id.spinner_company_event_select_1, R.id.spinner_company_event_select_2,
                        R.id.spinner_company_event_select_3, R.id.spinner_company_event_select_4));

        Activity confirm = startNext(select, CompanyEventSelectConfirmActivity.class);
        assertEquals("ID: 1000000001|Date: " + format(day, "yyyy/M/d") + "|Place: 東京都|Event: Own Fair|Category: Fair|",
                shown(confirm, R.id.textView_company_event_select_confirm_event_id, R.id.textView_company_event_select_confirm_event_date,
                        R.id.textView_company_event_select_confirm_event_place, R.id.textView_company_event_select_confirm_event_name,
                        R.id.textView_company_event_select_confirm_event_category));
        click(confirm, R.id.button_company_event_select_confirm_done);
        assertEquals("The event is saved.", dialogText());
        // The positive button of the saved dialog returns to the home screen.
        pressDialogButton(BUTTON_POSITIVE);

        MainActivity home = startNext(confirm, MainActivity.class);
        ListView list = home.findViewById(R.id.listView_event_list);
        // The home list holds other row types too, so rows are filtered to UserEvent before the ID
        // is compared.
        assertTrue(IntStream.range(0, list.getCount()).mapToObj(list::getItemAtPosition)
                .anyMatch(row -> row instanceof UserEvent && ((UserEvent) row).eventId == 1000000001));

        click(home, R.id.button_home_event);
        select = openSelect(startNext(home, EventTypeSelectActivity.class));
        chooseEvent(select, day, "Fair", "1000000001 Own Fair");
        click(startNext(select, CompanyEventSelectConfirmActivity.class), R.id.button_company_event_select_confirm_done);
        // Choosing the same event again is refused at the confirm step.
        assertEquals("This event is saved already.", dialogText());
    }

    @Test
    public void sessionEndLogsInAndLoadsAgain() throws Exception {
        relativeData();
        EventTypeSelectActivity type = openType();
        register(type, day(5), "Fair", "Own Fair");
        // Expiring sessions makes the next request fail as though the user were logged out.
        stub.expireSessions();

        CompanyEventSelectActivity select = openSelect(type);
        // The select screen starts LoginActivity for a result and leaves its month spinner empty
        // until the login comes back.
        ShadowActivity.IntentForResult login = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0, spinner(select, R.id.spinner_company_event_select_1).getCount());

        // The last controller is the select screen; it is paused and stopped while the login form
        // is in front.
        controllers.get(controllers.size() - 1).pause().stop();
        LoginActivity form = start(LoginActivity.class, login.intent);
        fillLogin(form, 2026, CORP_ID, STAFF_ID, PASSWORD);
        click(form, R.id.button_login_enter);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not pass results between separately built controllers, so the login's
        // RESULT_OK is handed over by hand.
        shadowOf(select).receiveResult(login.intent, Activity.RESULT_OK, null);
        // After the login form was added, the select screen is second to last in the list.
        controllers.get(controllers.size() - 2).start().resume();
        settle();
        // After the login the events are loaded again, and the month spinner lists the one month
        // that holds them.
        assertEquals("Select a month|" + format(day(5), "yyyy/M") + "|", shown(select, R.id.spinner_company_event_select_1));
    }

    @Test
    public void categoriesFollowTheDateWithinTheFiscalYear() throws Exception {
        relativeData();
        Path categories = data.resolve("v1/event_category_2026.json");
        String json = Files.readString(categories);
        // Without the category file, the category request fails when the add screen opens.
        Files.delete(categories);
        EventTypeSelectActivity type = openType();
        CompanyEventAddActivity add = openAdd(type);
        assertEquals("The categories could not be loaded, so own events cannot be registered now.", dialogText());

        // With the file back, the next add screen can load categories.
        Files.writeString(categories, json);
        add = openAdd(type);
        // Day 10 is the last day of Fair's range, so day 11 drops Fair and keeps Briefing.
        pickDate(add, day(10)); // Fair's last day still holds it
        assertEquals("Select a category|Fair|Briefing|", shown(add, DIVISION));
        pickDate(add, day(11));
        assertEquals("Select a category|Briefing|", shown(add, DIVISION));
        pickDate(add, day(45));
        // Day 45 lies only in Tour's range, days 40 to 50.
        assertEquals("Select a category|Tour|", shown(add, DIVISION));
        pickDate(add, day(70)); // beyond the fiscal year: its last day, where no category runs
        // A date picked past the fiscal year is clamped to its last day, day 60.
        assertEquals(format(day(60), "yyyy/M/d"), text(add, R.id.textView_company_event_add_date));
        assertEquals("Select a category|", shown(add, DIVISION));
        // With only the prompt left, the category spinner is disabled.
        assertFalse(spinner(add, DIVISION).isEnabled());

        // Done stays off while a field is missing.
        spinner(add, R.id.spinner_company_event_add_place).setSelection(13);
        pickDate(add, day(45));
        choose(spinner(add, DIVISION), "Tour");
        // Place, date and category are set, but with no name Done stays off.
        assertFalse(add.findViewById(R.id.button_company_event_add_done).isEnabled());
        typeName(add, "Own Tour");
        assertTrue(add.findViewById(R.id.button_company_event_add_done).isEnabled());
        // Going back to the prompt at position 0 turns Done off again.
        spinner(add, DIVISION).setSelection(0);
        settle();
        assertFalse(add.findViewById(R.id.button_company_event_add_done).isEnabled());
    }

    @Test
    public void aCategoryNameOfTwoPeriodsSendsTheIdForTheDate() throws Exception {
        relativeData();
        // Two categories share the name Fair: id 21 covers days 0 to 10 and id 22 covers days 20
        // to 30.
        Files.writeString(data.resolve("v1/event_category_2026.json"), "{\"event_category\":["
                + category("21", "Fair", 1, 0, 10) + "," + category("22", "Fair", 1, 20, 30) + "]}");
        CompanyEventAddActivity add = openAdd(openType());
        // Picking day 5 first fills the list with id 21's Fair; fill then moves the date to day
        // 25.
        pickDate(add, day(5));
        click(fill(add, day(25), "Fair", "Own Fair"), R.id.button_company_event_add_confirm_done);
        // The ID sent is the one whose range holds the final date, day 25, so it is 22 and not 21.
        assertEquals(22, stub.events().get(0).eventCtgId());
    }

    @Test
    public void leavingBeforeTheCategoriesArriveDropsThem() throws Exception {
        relativeData();
        EventTypeSelectActivity type = openType();
        click(type, R.id.button_company_event_add);
        // Holds the category answers, closes the add screen and only then releases them; the test
        // passes if nothing crashes, since stopStub rethrows any crash on a background thread.
        leaveThenAnswer(openWhileHeld(type, "event_category"));
    }

    @Test
    public void pastDatesAskFirst() throws Exception {
        relativeData();
        EventTypeSelectActivity type = openType();
        // The result dialog's title starts with today's date, showing that no past-date question
        // came first.
        register(type, day(0), "Briefing", "Own Today"); // today does not ask
        assertTrue(customDialogTitle().startsWith("Registered: " + format(day(0), "M/d")));

        Calendar past = day(-3);
        Activity confirm = fill(openAdd(type), past, "Briefing", "Own Past");
        click(confirm, R.id.button_company_event_add_confirm_done);
        assertEquals("This date has passed. Register anyway?", dialogText());
        // Declining sends nothing, so the stub still holds only today's event.
        pressDialogButton(BUTTON_NEGATIVE);
        assertEquals(1, stub.events().size());
        click(confirm, R.id.button_company_event_add_confirm_done);
        pressDialogButton(BUTTON_POSITIVE);
        // The second event sent gets the next ID, 1000000002.
        assertEquals("Registered: " + format(past, "M/d") + "\nID 1000000002\nOwn Past (Briefing)", customDialogTitle());

        CompanyEventSelectActivity select = openSelect(type);
        chooseEvent(select, past, "Briefing", "1000000002 Own Past");
        // The select screen also asks before taking an event whose date has passed.
        assertEquals("This event's date has passed. Choose it anyway?", dialogText());
        pressDialogButton(BUTTON_POSITIVE);
        assertEquals("ID: 1000000002", text(startNext(select, CompanyEventSelectConfirmActivity.class),
                R.id.textView_company_event_select_confirm_event_id));
    }

    @Test
    public void serverValidationErrorShowsItsMessage() throws Exception {
        relativeData();
        // A name of 101 characters exceeds the 100-character limit in the message, and the stub
        // answers with a validation error.
        click(fill(openAdd(openType()), day(5), "Fair", "N".repeat(101)), R.id.button_company_event_add_confirm_done);
        assertEquals("Event name must be at most 100 characters.", dialogText());
        // The rejected event is not stored.
        assertTrue(stub.events().isEmpty());
    }
}
