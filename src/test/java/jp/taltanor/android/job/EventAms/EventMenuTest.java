/*
 * Robolectric tests for the event menu and the scan and send screens it opens. Each test first
 * logs in and saves one UserEvent through DBAdapter, then opens that event's menu from Home's
 * list. Entries are put straight into the database with storeEntries and read back by status with
 * count, so each test checks both the screen text and the stored rows. A scan is simulated by
 * using reflection to reach the processor that the scan screen gave its detector, feeding it one
 * detection on another thread, and then draining the main looper. The helpers fill main, event and
 * menu, so loginWithEvent must run before openMenu, storeEntries or count.
 */
package jp.taltanor.android.job.EventAms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.collection.SparseArrayCompat;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.model.EventEntry;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.camera.BarcodeCaptureActivity;
import jp.taltanor.android.job.EventAms.ui.camera.CameraSource;
import jp.taltanor.android.job.EventAms.ui.event.EventMenuActivity;
import jp.taltanor.android.job.EventAms.ui.event.EventSendActivity;
import jp.taltanor.android.job.EventAms.ui.first.LoginActivity;
import stubserver.RecruiterApi;

/** Issue 8: the event menu, scanning codes into entries, and sending them. */
public class EventMenuTest extends AppTestCase {

    /**
     * Used as the member id inside scanned codes; its 22 characters match the width of the ids
     * that storeEntries builds with %022d.
     */
    private static final String ID = "Ab3dEfGhIjKlMnOpQrSt_-"; // 22 characters

    /**
     * Set by loginWithEvent; openMenu resumes it to get back to Home.
     */
    private MainActivity main;
    /**
     * The saved event; storeEntries and count key their rows by its id, area and date.
     */
    private UserEvent event;
    /**
     * Kept so that a scan test can resume the menu after it finishes the scan screen.
     */
    private EventMenuActivity menu;

    /** Logs in and saves an event dated the given days from today, as the event screens do. */
    private void loginWithEvent(int days, int areaId) throws Exception {
        main = launchAndLogin();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Locale.US keeps the yyyy-MM-dd digits plain whatever the device locale; with days 1 the
        // event falls tomorrow, with 0 today.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        // Event id 2001 and the area id come back in what the send test expects the server to
        // receive; the start and end dates are the same day.
        event = new UserEvent(2001, "Winter Job Fair Tokyo", areaId, "Hall A", 13, "Tokyo", date, date, null, null);
        // The insert must succeed, or every later count would read an event that has no row.
        assertTrue(DBAdapter.getInstance().userEventInsert(event));
    }

    /** Returns to Home and taps the saved event's row. */
    private EventMenuActivity openMenu() throws Exception {
        // Home is resumed before its list is read, because the event was stored after Home first
        // showed.
        resume(main);
        ListView list = main.findViewById(R.id.listView_event_list);
        // Starts after the header rows and clicks only the first row whose item is a UserEvent,
        // then stops.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof UserEvent) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        EventMenuActivity opened = startNext(main, EventMenuActivity.class);
        // Home's own checks may have opened the terms lock meanwhile; this test does not follow it.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return opened;
    }

    /** Stores entries with the given status (0 unsent, 1 sent) as scans do. */
    private void storeEntries(int count, int status) {
        List<EventEntry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each member id is i plus status times 100000, zero-padded to 22 digits, so unsent
            // and sent sets never share an id: i 2 gives ...0002 for status 0 and ...100002 for
            // status 1. The fixed entry time comes back, without its separators, in what the send
            // test expects.
            entries.add(new EventEntry(event.eventId, event.eventAreaId, event.eventDate,
                    String.format("%022d", i + status * 100000), "2026-12-01 10:00:00", status));
        }
        assertTrue(DBAdapter.getInstance().eventEntryInsert(entries));
    }

    private int count(int status) {
        // A status with no rows is missing from the array, so the default 0 of get is returned.
        SparseArrayCompat<Integer> counts = DBAdapter.getInstance().eventEntryCount(event);
        return counts.get(status, 0);
    }

    /** The value of the owner's first field of the given type. */
    private static Object field(Object owner, Class<?> type) throws Exception {
        // Walks the owner's class and then each superclass, and returns the first declared field
        // whose type is the given type or a subtype of it; getDeclaredFields has no set order, so
        // an owner with two such fields may give either one.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f.get(owner);
                }
            }
        }
        // Fails the test instead of returning null when no class in the chain has a matching
        // field.
        throw new AssertionError("no " + type.getSimpleName() + " in " + owner);
    }

    /** Hands one detection to the processor the scan screen set on its detector, on a frame thread. */
    @SuppressWarnings("unchecked")
    private void detect(BarcodeCaptureActivity scan, int trackId, String value) throws Exception {
        // Goes from the scan screen to its CameraSource, from that to the Detector it holds, and
        // from that to the Processor set on the detector.
        Object detector = field(field(scan, CameraSource.class), Detector.class);
        Detector.Processor<Barcode> processor = (Detector.Processor<Barcode>) field(detector, Detector.Processor.class);
        Barcode barcode = new Barcode();
        barcode.displayValue = value;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(trackId, barcode);
        // The detection is delivered off the main thread, as camera frames are; join waits for it,
        // so anything it posts to the main looper is already queued before the caller runs idle.
        Thread frames = new Thread(() -> processor.receiveDetections(
                new Detector.Detections<>(items, new Frame.Metadata(), true)));
        frames.start();
        frames.join();
    }

    /** Runs what the scan posted to the main thread, without waiting out the pause after it. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both give false; an id that is not in
     * the layout throws instead.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private BarcodeCaptureActivity openScan() throws Exception {
        loginWithEvent(0, 11);
        // A same-day event in area 11 plus the camera permission lets Scan open the scan screen at
        // once, with no question first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu = openMenu();
        click(menu, R.id.button_event_menu_scan);
        return startNext(menu, BarcodeCaptureActivity.class);
    }

    /**
     * The menu shows 5 scanned as the sum of 3 sent and 2 unsent entries. The front-camera switch
     * keeps its state in a new menu instance, and the scan screen then opens the front camera.
     */
    @Test
    public void menuShowsTheEventAndCountsAndKeepsTheCameraSwitch() throws Exception {
        loginWithEvent(0, 11);
        storeEntries(3, 1);
        storeEntries(2, 0);
        menu = openMenu();

        Date today = new Date();
        // The title uses month/day and the date line uses year/month/day, both without zero
        // padding.
        assertEquals(new SimpleDateFormat("M/d").format(today) + " Winter Job Fair Tokyo", text(menu, R.id.textView_event_menu_title));
        assertEquals("Date: " + new SimpleDateFormat("yyyy/M/d").format(today), text(menu, R.id.textView_event_menu_event_date));
        assertEquals("Place: Tokyo", text(menu, R.id.textView_event_menu_event_place));
        assertEquals("Area: Hall A", text(menu, R.id.textView_event_menu_event_area));
        assertEquals("Scanned: 5", text(menu, R.id.textView_event_menu_scan_total));
        assertEquals("Sent: 3", text(menu, R.id.textView_event_menu_scan_send));
        assertEquals("Not sent: 2", text(menu, R.id.textView_event_menu_scan_not_send));

        CompoundButton front = menu.findViewById(R.id.use_front);
        assertFalse(front.isChecked());
        // Checking the switch, finishing the menu and opening a fresh one shows it still checked,
        // so the choice outlives the activity.
        front.performClick();
        menu.finish();
        EventMenuActivity again = openMenu();
        assertTrue(((CompoundButton) again.findViewById(R.id.use_front)).isChecked());
        // The scan screen then opens the front camera (id 1 of back 0, front 1) once its surface exists.
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // The shadow camera must know about both cameras before the scan screen looks for the
            // front one.
            ShadowCamera.addCameraInfo(facing, info);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(again, R.id.button_event_menu_scan);
        BarcodeCaptureActivity scan = startNext(again, BarcodeCaptureActivity.class);
        // The preview's first child is taken as the SurfaceView; calling surfaceCreated on each
        // callback of its fake holder stands in for the surface appearing.
        View surface = ((ViewGroup) scan.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    }

    /**
     * With an event dated tomorrow, Scan asks first and starts nothing until OK. Delete is refused
     * while an entry is unsent; once every entry is marked sent, the header's Delete removes the
     * event and its entries and closes the menu.
     */
    @Test
    public void scanOnAnotherDayAsksAndDeleteWaitsUntilSent() throws Exception {
        loginWithEvent(1, 11);
        storeEntries(1, 0);
        menu = openMenu();

        click(menu, R.id.button_event_menu_scan);
        assertEquals(menu.getString(R.string.dialog_alert_scan_event_date), dialogText());
        assertNull(shadowOf(menu).getNextStartedActivity());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        BarcodeCaptureActivity scan = startNext(menu, BarcodeCaptureActivity.class);
        // The scan screen shows the event's name.
        assertEquals("Winter Job Fair Tokyo", text(scan, R.id.text2));

        click(menu, R.id.button_event_menu_delete);
        assertEquals(menu.getString(R.string.dialog_event_menu_delete_unable), dialogText());
        // Dismissing the refusal leaves the menu open and the event stored.
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        assertEquals(1, DBAdapter.getInstance().userEventSelect(DBAdapter.UserEventType.CURRENT).size());

        // Marks the single unsent entry as sent; the limit of 10 covers it.
        DBAdapter.getInstance().eventEntryUpdateSent(event, DBAdapter.getInstance().eventEntrySelectUnsent(event, 10));
        click(menu, R.id.imageButton_header_detail); // the header's Delete
        assertEquals(menu.getString(R.string.dialog_event_menu_delete_confirm), dialogText());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
        // No sent entries are left, so the delete removed the event's entries along with the
        // event.
        assertEquals(0, count(1));
        assertEquals(0, DBAdapter.getInstance().userEventSelect(DBAdapter.UserEventType.CURRENT).size());
    }

    /**
     * One code is stored and a second is ignored during the pause; loading comes back after at
     * least 700 ms. Reading the stored id again adds no row. A code for another year fails with a
     * description, and an id of the wrong length fails without one.
     */
    @Test
    public void scanStoresCodesOfTheLoginYearAndWaitsBetweenReads() throws Exception {
        BarcodeCaptureActivity scan = openScan();
        assertTrue(shown(scan, R.id.textView_camera_scan_status_loading));

        // The clock is taken before the first detection, so the 700 ms check covers the whole
        // success pause.
        long start = System.currentTimeMillis();
        detect(scan, 1, "2026," + ID);
        detect(scan, 2, "2026,Zb3dEfGhIjKlMnOpQrSt_-"); // dropped while the screen waits
        idle();
        assertEquals(ID, DBAdapter.getInstance().eventEntrySelectUnsent(event, 10).get(0).memberId);
        assertEquals(1, count(0));
        assertEquals("Scanned: 1", text(scan, R.id.textView_camera_scan_count));
        assertTrue(shown(scan, R.id.textView_camera_scan_status_success));
        await(() -> shown(scan, R.id.textView_camera_scan_status_loading));
        assertTrue(System.currentTimeMillis() - start >= 700);

        // The repeat never leaves loading and the count stays at 1.
        detect(scan, 3, "2026," + ID); // the same code again
        settle();
        assertTrue(shown(scan, R.id.textView_camera_scan_status_loading));
        assertEquals(1, count(0));

        // 2025 differs from the login year 2026, so the failure names the expected year.
        detect(scan, 4, "2025," + ID);
        idle();
        assertTrue(shown(scan, R.id.textView_camera_scan_status_failure));
        assertEquals("This code is not for 2026.", text(scan, R.id.view_camera_scan_failure_description));
        await(() -> shown(scan, R.id.textView_camera_scan_status_loading));

        // An id of the wrong length fails, but the description view stays hidden.
        detect(scan, 5, "2026,tooShort");
        idle();
        assertTrue(shown(scan, R.id.textView_camera_scan_status_failure));
        assertFalse(shown(scan, R.id.view_camera_scan_failure_description));
        assertEquals("Scanned: 1", text(scan, R.id.textView_camera_scan_count));
        scan.finish();
        // After the scan screen is finished, resuming the menu shows the one new unsent entry.
        resume(menu);
        assertEquals("Not sent: 1", text(menu, R.id.textView_event_menu_scan_not_send));
    }

    /**
     * Six codes each fail and none is stored: the id with no year, two hyphenated ids, a 22-letter
     * lowercase id, an id ending in a period, and the id with one extra character.
     */
    @Test
    public void scanRefusesIdsOfOtherShapes() throws Exception {
        BarcodeCaptureActivity scan = openScan();
        String[] codes = {ID, "2026,ihk1234-abc123-abc1234", "2026,sbw1234-abc123-abc1234",
                "2026,abcdefghijklmnopqrstuv", "2026,Ab3dEfGhIjKlMnOpQrSt_.", "2026," + ID + "x"};
        for (int i = 0; i < codes.length; i++) {
            detect(scan, i + 1, codes[i]);
            idle();
            assertTrue(codes[i], shown(scan, R.id.textView_camera_scan_status_failure));
            // A bare id of the right shape lacks only its year.
            assertEquals(codes[i], i == 0, shown(scan, R.id.view_camera_scan_failure_description));
            // Waits for loading to return before the next code, because detections during the
            // pause are dropped.
            await(() -> shown(scan, R.id.textView_camera_scan_status_loading));
        }
        assertEquals(0, count(0));
    }

    /**
     * Sending posts every one of 1001 unsent entries to the stub, marks them all sent, and closes
     * the screen after OK.
     */
    @Test
    public void sendPostsTheUnsentEntriesInBatches() throws Exception {
        loginWithEvent(0, 11);
        storeEntries(1001, 0);
        menu = openMenu();
        click(menu, R.id.button_event_menu_send);
        EventSendActivity send = startNext(menu, EventSendActivity.class);
        assertEquals("Event: Winter Job Fair Tokyo", text(send, R.id.textView_event_send_event_name));
        assertEquals("Not sent: 1001", text(send, R.id.textView_event_send_event_count));

        click(send, R.id.button_event_send_done);
        await(() -> send.getString(R.string.dialog_event_send_done).equals(dialogText()));
        assertEquals(1001, stub.entries().size());
        RecruiterApi.Entry first = stub.entries().get(0);
        // The first posted entry carries the login corp id, event 2001, area 11, the event date
        // without hyphens, and the entry time as yyyyMMddHHmmss.
        assertEquals(List.of(CORP_ID, "2001", "11", event.eventDate.replace("-", ""), "20261201100000"),
                List.of(first.corpId(), first.eventId(), first.eventAreaId(), first.eventDate(), first.entryDateTime()));
        assertEquals(0, count(0));
        assertEquals(1001, count(1));
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(send.isFinishing());
    }

    /**
     * A refused send, and later a send with an expired session, each leave both entries unsent and
     * post nothing; the expired session starts the login screen instead of showing an error.
     */
    @Test
    public void sendRefusedKeepsTheEntriesUnsent() throws Exception {
        loginWithEvent(0, -11); // an area id the server refuses (VALIDATION_ERROR)
        storeEntries(2, 0);
        menu = openMenu();
        click(menu, R.id.button_event_menu_send);
        EventSendActivity send = startNext(menu, EventSendActivity.class);

        click(send, R.id.button_event_send_done);
        await(() -> send.getString(R.string.dialog_event_send_api_others).equals(dialogText()));
        assertEquals(2, count(0));
        // The send screen still shows 2 unsent after the refusal.
        assertEquals("Not sent: 2", text(send, R.id.textView_event_send_event_count));
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);

        // Expiring the stub's sessions makes the next send start LoginActivity.
        stub.expireSessions();
        click(send, R.id.button_event_send_done);
        await(() -> shadowOf(send).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, count(0));
        assertEquals(0, stub.entries().size());
    }
}
