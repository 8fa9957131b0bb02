/*
 * Launches MainActivity, expects it to start LockActivity, then prints the text of that screen's
 * visible views and any open dialog.
 */
package jp.taltanor.android.job.EventAms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import jp.taltanor.android.job.EventAms.ui.lock.LockActivity;

/**
 * The app's start under Robolectric, its host here: launches MainActivity against the back-end
 * stand-in and prints what the first screen shows. Run it with the README's start command.
 */
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        Activity screen = startNext(main, LockActivity.class);
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        String dialog = dialogText();
        if (dialog != null) {
            System.out.println("dialog: " + dialog);
        }
    }

    /**
     * Walks the view tree depth first and skips a view that is not VISIBLE along with all its
     * children. Spinner is tested before ViewGroup because a Spinner is itself a ViewGroup. An
     * empty TextView prints its hint in parentheses.
     */
    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner && ((Spinner) view).getSelectedView() instanceof TextView) {
            System.out.println("[" + ((TextView) ((Spinner) view).getSelectedView()).getText() + " v]");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.length() > 0 ? text.getText() : "(" + text.getHint() + ")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
