package jp.taltanor.android.job.EventAms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.ui.lock.LockActivity;
import jp.taltanor.android.job.EventAms.ui.lock.LockTermsActivity;
import stubserver.BackendStub;

/**
 * Runs the app under Robolectric against the back-end stand-in in stubs/, with the API URLs
 * pointed at it. Each test starts with an empty database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String CORP_ID = "123456";
    protected static final String STAFF_ID = "staff01";
    protected static final String PASSWORD = "pass1234";

    protected BackendStub stub;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();
    /** What the app threw on threads other than the main one, which would end it on a device. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startStub() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        startStub(Paths.get("stubs/data"));
    }

    /** Restarts the stand-in on a copy of its data, so that a test may change the files. */
    protected Path copyData() throws Exception {
        Path copy = Files.createTempDirectory("stub-data");
        Path from = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = copy.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to);
                }
            }
        }
        stub.stop();
        startStub(copy);
        return copy;
    }

    private void startStub(Path data) throws Exception {
        stub = BackendStub.start(0, data);
        for (Field field : Constants.class.getFields()) {
            if (field.getName().startsWith("API_") && !Modifier.isFinal(field.getModifiers())) {
                String url = ((String) field.get(null)).replaceAll("^https://(api|config)\\.example|^http://127\\.0\\.0\\.1:\\d+", stub.baseUrl());
                field.set(null, url);
            }
        }
        // Every test gets a fresh database: the singleton otherwise keeps the first test's one.
        for (String name : new String[] {"sDBAdapter", "sLoginInfo"}) {
            Field field = DBAdapter.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void stopStub() {
        // A task still running would call back into the next test.
        settle();
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        stub.stop();
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed on a background thread", crashes.get(0));
        }
    }

    /** Starts an activity and brings it to the front. */
    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from, Class<T> expected) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
        }
        return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    /**
     * Opens the activity that the given one started last while the stand-in holds its answers to
     * the paths with the given part, and runs the main looper until such a request waits.
     */
    @SuppressWarnings("unchecked")
    protected ActivityController<? extends Activity> openWhileHeld(Activity from, String pathPart) throws Exception {
        stub.hold(pathPart);
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        awaitHeld();
        return controller;
    }

    protected void awaitHeld() throws InterruptedException {
        for (int i = 0; i < 250 && !stub.holding(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no request held", stub.holding());
    }

    /** The user leaves the screen, and then the held answers arrive. */
    protected void leaveThenAnswer(ActivityController<?> screen) {
        screen.pause().stop().destroy();
        controllers.remove(screen);
        stub.release();
        settle();
    }

    /** Runs the main looper until the app's network calls and posted work are done. */
    protected void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int round = 0, quiet = 0; round < 200 && (quiet < 5 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); round++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Logs in from the app's start and agrees to the terms that the first login asks for. */
    protected MainActivity launchAndLogin() throws Exception {
        return launchAndLogin(true);
    }

    /** Logs in from the app's start: MainActivity opens the lock, and the lock's form logs in. */
    protected MainActivity launchAndLogin(boolean agreeToTerms) throws Exception {
        return launchAndLogin(agreeToTerms, CORP_ID, STAFF_ID, PASSWORD);
    }

    protected MainActivity launchAndLogin(boolean agreeToTerms, String corpId, String staffId, String password) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        ActivityController<?> home = controllers.get(controllers.size() - 1);
        LockActivity lock = startNext(main, LockActivity.class);
        home.pause().stop();
        fillLogin(lock, 2026, corpId, staffId, password);
        click(lock, R.id.button_login_enter);
        if (!lock.isFinishing()) {
            throw new AssertionError("login failed: " + dialogText());
        }
        controllers.get(controllers.size() - 1).pause().stop();
        home.restart().start().resume();
        settle();
        // The first login asks to accept the terms that the app ships with.
        Intent next = shadowOf(main).peekNextStartedActivity();
        if (agreeToTerms && next != null && LockTermsActivity.class.getName().equals(next.getComponent().getClassName())) {
            home.pause().stop();
            click(startNext(main, LockTermsActivity.class), R.id.button_kiyaku_agree);
            home.restart().start().resume();
            settle();
        }
        return main;
    }

    protected void fillLogin(Activity lock, int year, String corpId, String staffId, String password) {
        Spinner years = lock.findViewById(R.id.spinner_login_year);
        for (int i = 0; i < years.getCount(); i++) {
            if (((androidx.core.util.Pair<?, ?>) years.getItemAtPosition(i)).first.equals(year)) {
                years.setSelection(i);
            }
        }
        setText(lock, R.id.editText_login_corpId, corpId);
        setText(lock, R.id.editText_login_empStaffId, staffId);
        setText(lock, R.id.editText_login_password, password);
    }

    protected void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    /** The message of the dialog shown last, or null. */
    protected String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Settles until the condition holds, for work on the app's own threads. */
    protected void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Brings a started activity back to the front, as when the one above it closes. */
    protected void resume(Activity activity) {
        controllers.stream().filter(c -> c.get() == activity).forEach(c -> c.pause().resume());
        settle();
    }

    /** Taps a button of the dialog shown last. */
    protected void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    /** The day that lies the given number of days from today. */
    protected static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    protected static String format(Calendar day, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
    }
}
