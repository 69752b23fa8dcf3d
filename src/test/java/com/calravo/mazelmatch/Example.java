/*
 * Drives one activity through Robolectric the way the app's screens use WebUtils. Its context is
 * wrapped for English before creation, onCreate stores login details, reads them back and opens a
 * welcome dialog, and the test prints what came out.
 */
package com.calravo.mazelmatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The example: an activity of the app, as the app's activities use WebUtils.
// Run it with: mvn -B -ntp -q test -Dtest=Example
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static class LoginActivity extends Activity implements MazelMatchNavigator {
        String[] credentials;

        @Override
        protected void attachBaseContext(Context base) {
            // Android calls attachBaseContext before onCreate, so resources loaded later use the
            // English configuration.
            super.attachBaseContext(WebUtils.updateLocale("en", base, this));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WebUtils.storeLoginCredentials("dana", "s3cret", this);
            // Read back straight after the store, so the greeting uses the plain user name rather
            // than its stored form.
            credentials = WebUtils.obtainLoginCredentials(this);
            WebUtils.showMessage(WebUtils.PRODUCT_NAME, "Welcome back, " + credentials[0], this);
        }
    }

    @Test
    public void run() {
        // setupActivity runs create, start and resume, so the dialog opened in onCreate already
        // exists when the next line fetches it.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("User name read back: " + activity.credentials[0]);
        System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText()
                + " [" + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + "]");
    }
}
