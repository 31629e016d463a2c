package com.ixrinia.liberty.online;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.stubs.server.SumoServerStub;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone does, under Robolectric: the stand-in server runs on 127.0.0.1,
 * the app's server setting points at it, PostStartUpActivity (the launcher) is brought up, and the
 * text of its first screen is printed. Run it with main() (README, "Run the app"); it is not part
 * of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Runs the test through JUnitCore so the Robolectric runner sets up the Android environment,
     * which a plain call to start() would not have. The exit status is 0 only if the run passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SumoServerStub server = new SumoServerStub().start();
        try {
            APIClientWorker.setApiUrl(server.apiUrl());
            System.out.println("Stand-in server: " + server.apiUrl());
            PostStartUpActivity launcher = Robolectric.buildActivity(PostStartUpActivity.class).setup().get();
            // Lets the app status check with the server finish (its replies come on the main looper).
            long end = System.currentTimeMillis() + 15000;
            // The loop stops at the user-type choice, at a started activity such as the version
            // screen, or after 15 s. A timeout is not a failure: the screen is printed as it
            // stands.
            while (System.currentTimeMillis() < end
                    && launcher.findViewById(R.id.layout_user_type).getVisibility() != View.VISIBLE
                    && shadowOf(launcher).getNextStartedActivity() == null) {
                shadowOf(Looper.getMainLooper()).idle();
                // idle() only runs work already queued, so the pause gives server replies time to
                // arrive.
                Thread.sleep(20);
            }
            System.out.println("First screen (" + launcher.getClass().getSimpleName() + "):");
            print(launcher.getWindow().getDecorView());
        } finally {
            server.close();
        }
    }

    /**
     * Prints the visible text of the tree. A view that is not visible hides its whole subtree,
     * empty texts are skipped and buttons are shown in brackets.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println((view instanceof android.widget.Button ? "  [" + text + "]" : "  " + text));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
