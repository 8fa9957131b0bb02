/*
 * Drives the seminar screens end to end: each test logs in, opens the seminar list, taps rows to
 * start the QR screen and checks what it shows. Helpers wait with await until the list's adapter,
 * the QR image or an error dialog appears. The QR image is checked by decoding its pixels with
 * ZXing. The shared stub expires sessions or holds requests so that error and slow-network paths
 * can be reached. Row 0 is the header, and it gives the list URL SEMINARS itself.
 */
package jp.taltanor.android.job.EventAms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jp.taltanor.android.job.EventAms.ui.first.LoginActivity;
import jp.taltanor.android.job.EventAms.ui.lock.LockActivity;
import jp.taltanor.android.job.EventAms.ui.qrcode.SeminarQrCodeActivity;
import jp.taltanor.android.job.EventAms.ui.seminar.SeminarListActivity;

/** Legacy graphics keep the decoded PNG's pixels in plain Java on any machine. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SeminarTest extends AppTestCase {

    /**
     * Base of the seminar URLs in the data: the header row encodes this value and row 2 encodes
     * SEMINARS + "/2".
     */
    private static final String SEMINARS = "https://www.example.com/test-corp/seminars";

    @Test
    public void seminarListShowsTheHeaderAndTheScheduledSeminars() throws Exception {
        SeminarListActivity list = openSeminars(launchAndLogin());

        assertEquals(list.getString(R.string.title_activity_seminar), text(list, R.id.textView_header_title));
        assertEquals("Test Corp", text(list, R.id.textView_company_name));
        // optNo 4 is not scheduled and optNo 5 has no valid URL.
        assertEquals(List.of(list.getString(R.string.seminar_branch), "Company briefing (Tokyo)", "Online briefing",
                "Engineering workshop (invited students)"), rows(list));
    }

    @Test
    public void seminarRowShowsTheQrCodeOfItsUrl() throws Exception {
        SeminarQrCodeActivity qr = tapRow(openSeminars(launchAndLogin()), 2);

        assertEquals("Online briefing", text(qr, R.id.textView_seminar_title));
        // Decoding the bitmap proves the image encodes this row's URL, not merely that some image
        // was set.
        assertEquals(SEMINARS + "/2", decode(qr));
        click(qr, R.id.students);
        Intent view = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(SEMINARS + "/2", view.getDataString());
        click(qr, R.id.backhome);
        MainActivity home = startNext(qr, MainActivity.class);
        // A bitwise test, since other flags may be set beside FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((home.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(home.getString(R.string.title_activity_home_format, "2026"), text(home, R.id.textView_header_title));
        // The launch extra keeps Home from opening the launch lock again.
        Intent next = shadowOf(home).getNextStartedActivity();
        // Home may start nothing, giving null, and the assertion only rules out LockActivity.
        assertTrue(next == null || !LockActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void headerGivesTheListUrlsCodeAndAFailedCodeShowsTheError() throws Exception {
        // A URL too long for any QR code makes the stand-in answer QR_CODE_CREATE_ERROR.
        Path seminars = copyData().resolve("seminars.json");
        // Only the row whose URL is SEMINARS + "/1" gets the 3000-character URL, so row 1 fails
        // while the header row still gets a readable code.
        Files.writeString(seminars, Files.readString(seminars)
                .replace(SEMINARS + "/1", "https://www.example.com/" + "x".repeat(3000)));
        SeminarListActivity list = openSeminars(launchAndLogin());

        SeminarQrCodeActivity header = tapRow(list, 0);
        assertEquals(list.getString(R.string.seminar_branch), text(header, R.id.textView_seminar_title));
        assertEquals(SEMINARS, decode(header));
        SeminarQrCodeActivity failed = tapRow(list, 1);
        // tapRow's wait ends on this dialog, because the failed screen never sets an image.
        assertEquals(list.getString(R.string.dialog_qr_code_error), dialogText());
        assertNull(((ImageView) failed.findViewById(R.id.image_qr_code)).getDrawable());
    }

    @Test
    public void expiredSessionLogsInAgainAndACompanyWithoutSeminarsShowsTheEmptyRow() throws Exception {
        MainActivity main = launchAndLogin(true, "234567", "staff02", "pass5678");
        stub.expireSessions();
        SeminarListActivity list = openSeminars(main);

        LoginActivity login = startNext(list, LoginActivity.class);
        setText(login, R.id.editText_login_password, "pass5678");
        click(login, R.id.button_login_enter);
        assertTrue(login.isFinishing());
        // The login's result is handed to the list by hand so that it asks for the seminars again.
        shadowOf(list).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        await(() -> loaded(list));
        // This account's company has no seminars, so the list holds the error text as its single
        // row.
        assertEquals(List.of(list.getString(R.string.dialog_seminar_list_error)), rows(list));
    }

    @Test
    public void leavingBeforeTheListArrivesDropsIt() throws Exception {
        MainActivity main = launchAndLogin();
        click(main, R.id.button_seminar);
        leaveThenAnswer(openWhileHeld(main, "getSeminarInfoList"));
    }

    private SeminarListActivity openSeminars(Activity main) throws Exception {
        click(main, R.id.button_seminar);
        SeminarListActivity list = startNext(main, SeminarListActivity.class);
        // Waits for either outcome: a loaded list, or an activity started instead, such as the
        // login after an expired session. Without the second case a session error would never end
        // the wait.
        await(() -> loaded(list) || shadowOf(list).peekNextStartedActivity() != null);
        return list;
    }

    private boolean loaded(Activity list) {
        // The list counts as loaded once its ListView has an adapter.
        return ((ListView) list.findViewById(R.id.seminar_lists)).getAdapter() != null;
    }

    private List<String> rows(Activity list) {
        ListView view = list.findViewById(R.id.seminar_lists);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, and the cast assumes every
            // row is a TextView.
            rows.add(((TextView) view.getAdapter().getView(i, null, view)).getText().toString());
        }
        return rows;
    }

    private SeminarQrCodeActivity tapRow(Activity list, int position) throws Exception {
        ListView view = list.findViewById(R.id.seminar_lists);
        // The row's position doubles as its item id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        SeminarQrCodeActivity qr = startNext(list, SeminarQrCodeActivity.class);
        ImageView image = qr.findViewById(R.id.image_qr_code);
        // Waits for the image or an error dialog, because a failed code leaves the image empty.
        await(() -> image.getDrawable() != null || dialogText() != null);
        return qr;
    }

    /** Reads the QR code in the screen's image. */
    private String decode(Activity qr) throws Exception {
        // The cast assumes the screen set a BitmapDrawable, which LEGACY graphics lets the test
        // read pixel by pixel.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_qr_code)).getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // HybridBinarizer turns the ARGB pixels into black and white for the reader, and decode
        // throws when no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
