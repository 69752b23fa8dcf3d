/*
 * Checks WebUtils' helpers under Robolectric against an activity built fresh for each test. It
 * covers device info, locale switching, date parsing and formatting, URL encoding, encryption
 * round trips, the preference store with its encrypted login details, the message dialog, keyboard
 * hiding and app exit. Several helpers touch process-wide state: the default Locale, the static
 * dialog flag and the installed SecurityManager. Tests that depend on that state set or restore it
 * themselves.
 */
package com.calravo.mazelmatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.security.Permission;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void deviceInfoIsAnrAndSdkLevel() {
        assertEquals("ANR35", WebUtils.getUserDeviceInfo());
    }

    @Test
    public void updateLocaleSwitchesLanguageAndEmptyKeepsIt() {
        // Reset first, because another test may have left Spanish as the default. An empty
        // language must leave both the context's locale and the JVM default unchanged.
        Locale.setDefault(Locale.US);
        MazelMatchNavigator navigator = new MazelMatchNavigator() {};
        Context same = WebUtils.updateLocale(WebUtils.EMPTY, activity, navigator);
        assertEquals("en", same.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(Locale.US, Locale.getDefault());

        // A real code changes both the returned context's configuration and Locale.getDefault,
        // which is why the date test pins the locale again.
        Context spanish = WebUtils.updateLocale("es", activity, navigator);
        assertEquals("es", spanish.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("es", Locale.getDefault().getLanguage());
    }

    @Test
    public void serverDatesAreReadInTwentyFourHours() {
        Locale.setDefault(Locale.US);
        assertEquals("Mar 5, 2024, 12:30 PM", WebUtils.formatDate("2024-03-05 12:30:00"));
        assertEquals("Mar 5, 2024, 12:30 AM", WebUtils.formatDate("2024-03-05 00:30:00"));
        // 12:30:00 and 00:30:00 differ by 12 × 3600 × 1000 = 43,200,000 ms, which shows the hour
        // is read on a 24-hour clock.
        assertEquals(12 * 3600 * 1000L,
                WebUtils.StringToLong("2024-03-05 12:30:00") - WebUtils.StringToLong("2024-03-05 00:30:00"));
        // Text not in the year-month-day time form gives an empty string from formatDate and 0
        // from StringToLong, not an exception.
        assertEquals(WebUtils.EMPTY, WebUtils.formatDate("5 March"));
        assertEquals(0, WebUtils.StringToLong("5 March"));

        String now = WebUtils.getCurrentDate();
        assertTrue(now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Parsing the current date back lands within two seconds of the clock, so writer and
        // reader agree on pattern and time zone.
        assertTrue(Math.abs(System.currentTimeMillis() - WebUtils.StringToLong(now)) < 2000);
    }

    @Test
    public void encodeTextEncodesAndCutsToLength() {
        // Space becomes +, & becomes %26, % becomes %25 and ? becomes %3F. The 14-character result
        // fits under the limit of 20, while the second case shows an eight-character input cut to
        // 5.
        assertEquals("a+b%26c%25d%3F", WebUtils.encodeText("a b&c%d?", 20));
        assertEquals("abcde", WebUtils.encodeText("abcdefgh", 5));
    }

    @Test
    public void encryptThenDecryptGivesTextBack() throws Exception {
        String text = "Shalom שלום";
        // The same key constant is used in both directions, and the Hebrew half checks that
        // non-ASCII text survives the round trip.
        String coded = WebUtils.encrypt(text, WebUtils.APP_KEYCHAIN_PK);
        assertNotEquals(text, coded);
        assertEquals(text, WebUtils.decrypt(coded, WebUtils.APP_KEYCHAIN_PK));
        // Malformed input yields null rather than an exception.
        assertNull(WebUtils.decrypt("not base64!", WebUtils.APP_KEYCHAIN_PK));
    }

    @Test
    public void loginCredentialsAreStoredEncryptedAndRemoved() {
        // The first check reports a first login and the check after the null read does not, so the
        // flag is expected to flip once.
        assertTrue(WebUtils.isFirstLogin(activity));
        // Before anything is stored the read gives null, while after removal it gives two empty
        // strings, which tells never-stored apart from removed.
        assertNull(WebUtils.obtainLoginCredentials(activity));
        assertFalse(WebUtils.isFirstLogin(activity));

        WebUtils.storeLoginCredentials("dana", "s3cret", activity);
        assertArrayEquals(new String[]{"dana", "s3cret"}, WebUtils.obtainLoginCredentials(activity));
        // The raw preference entries must differ from the plain password and user name.
        assertNotEquals("s3cret", WebUtils.loadKeyValue(WebUtils.kSecValueData, activity));
        assertNotEquals("dana", WebUtils.loadKeyValue(WebUtils.kSecAttrAccount, activity));

        WebUtils.removeLoginCredentials(activity);
        assertArrayEquals(new String[]{WebUtils.EMPTY, WebUtils.EMPTY}, WebUtils.obtainLoginCredentials(activity));
    }

    @Test
    public void keyValuesAreStoredLoadedAndDeleted() {
        // The editor is opened on the preference file named by APP_KEYCHAIN_ID, and the value
        // written through it is read back below by loadKeyValue.
        SharedPreferences.Editor editor = activity.getSharedPreferences(WebUtils.APP_KEYCHAIN_ID, Context.MODE_PRIVATE).edit();
        WebUtils.storeKeyValue("lang", "es", activity, null);
        WebUtils.storeKeyValue("city", "Haifa", activity, editor);
        assertEquals("es", WebUtils.loadKeyValue("lang", activity));
        assertEquals("Haifa", WebUtils.loadKeyValue("city", activity));

        WebUtils.delKeyValue("lang", activity, null);
        assertEquals(WebUtils.EMPTY, WebUtils.loadKeyValue("lang", activity));
        // A missing key loads as the empty string, but a null context gives null.
        assertNull(WebUtils.loadKeyValue("lang", null));
    }

    @Test
    public void showMessageShowsDialogUntilOk() {
        WebUtils.showMessage("Title", "Text", activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // DIALOG_IS_OPEN is a static flag that must follow the dialog: it is set when the dialog
        // is shown and cleared when OK is pressed.
        assertTrue(dialog.isShowing() && WebUtils.DIALOG_IS_OPEN);
        assertEquals("Text", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The button dismisses the dialog through a posted message, so the main looper is drained
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing() || WebUtils.DIALOG_IS_OPEN);
    }

    @Test
    public void hidekeyboardHidesSoftInput() {
        // With no focused view the call must do nothing rather than fail.
        WebUtils.hidekeyboard(activity);

        EditText field = new EditText(activity);
        activity.setContentView(field);
        // Focus and a visible soft input are set up by hand so the second call has something to
        // hide.
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        WebUtils.hidekeyboard(activity);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    @SuppressWarnings("removal")
    public void closeAppFinishesActivityAndExits() {
        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into an exception carrying
        // the status. The test JVM keeps running, and the status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            WebUtils.closeApp(activity, activity);
            fail("closeApp did not exit");
        } catch (SecurityException ex) {
            assertEquals("exit 0", ex.getMessage());
        } finally {
            // Restored in finally, because fail throws an AssertionError that the catch does not
            // handle, and later tests need the original manager.
            System.setSecurityManager(previous);
        }
        // The activity is finishing even though exit threw, so closeApp must call finish before
        // exiting.
        assertTrue(activity.isFinishing());
    }
}
