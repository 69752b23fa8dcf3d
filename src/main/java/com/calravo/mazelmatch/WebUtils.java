/*
 * Static helpers shared across the app: server URL and web-service call name constants, locale
 * switching for a Context, date parsing and formatting, URL encoding, AES string encryption, and
 * one private SharedPreferences file named by APP_KEYCHAIN_ID. Login data flows from
 * storeLoginCredentials, which marks the file with the MZ_INIT flag and writes the username and
 * password after passing each through encrypt, to obtainLoginCredentials, which reads both back
 * through decrypt with the same key. storeKeyValue, delKeyValue, loadKeyValue, isFirstLogin and
 * removeLoginCredentials all work on that same file. showMessage keeps the static DIALOG_IS_OPEN
 * flag in step with the dialog it shows.
 */
package com.calravo.mazelmatch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WebUtils {

    public static final String ITUNESURL = "http://itunes.apple.com/app/";

    public static final String APPWEBURL = "http://apps-host.example/";

    /**
     * IMAGES_URL and API_URL are both built on APPWEBURL, so changing the host moves both with it.
     */
    public static final String IMAGES_URL = APPWEBURL + "gbimages/";

    public static final String MZLFB_URL = "https://www.facebook.com/example.page";

    public static final String GOOGSTORE_URL = "https://play.google.com/store/apps/details?id=com.example.datingapp";

    public static final String APPSTORE_URL = "http://itunes.apple.com/app/id0000000000";

    public static final String GOOGSTORE_PREFIX_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Ends with an empty call= parameter, so a full request URL needs a call name, such as the
     * WS_CALL_ values below, appended after it.
     */
    public static final String API_URL = APPWEBURL + "gbwscalls.php?call=";

    public static final String WS_CALL_EDIT_USER_QUESTION = "UpdateUserQuestion";

    public static final String WS_CALL_EDIT_USER_TEXTPROPERTY = "UpdateUserTextProperty";

    public static final String WS_CALL_EDIT_SETTING_VALUE = "UpdateSettingValue";

    public static final String WS_CALL_EDIT_IMAGE_COMMENT = "UpdateImageComment";

    public static final String WS_CALL_EDIT_USER_REPORT = "UpdateUserReport";

    public static final String WS_CALL_EDIT_USER_MEDIA_QUESTION = "UpdateUserMediaQuestion";

    public static String getUserDeviceInfo()
    {
        // Joins a fixed prefix with the SDK level, so a device on API 33 gives "ANR33".
        return("ANR" + Build.VERSION.SDK_INT);
    }

    public static final String MZLTW_URL = "https://twitter.com/example_account";

    public static final String SERVICE_NAME = "com.example.datingapp";

    /**
     * Preference key that holds the encrypted username.
     */
    public static final String kSecAttrAccount = "c40ad510-8aca-47c2-a763-3f9a07014551";

    /**
     * Preference key that holds the encrypted password.
     */
    public static final String kSecValueData = "26b298f0-0fc9-4454-9c61-c434a92ef846";

    public static final String kSecPRTData = "98d611d5-3666-41da-a70e-f09a2d476e18";

    /**
     * Name of the private SharedPreferences file that every preference helper in this class opens.
     */
    public static final String APP_KEYCHAIN_ID = "441ffe5d-6535-4ccf-8429-d9a6f8e1fa6a";

    /**
     * Its UTF-8 bytes are passed straight to SecretKeySpec, so their count must be a valid AES key
     * size (16, 24 or 32). Any other size makes cipher init throw, and encrypt and decrypt then
     * return null.
     */
    public static final String APP_KEYCHAIN_PK = "YOUR_32_CHARACTER_AES_KEY_HERE__";

    public static final String SUPPORT_EMAIL = "support@datingapp.example";

    public static final int APP_TYPE_1 = 1;

    public static final int APP_TYPE_2 = 2;

    public static final int APP_TYPE_3 = 3;

    public static final int APP_TYPE_4 = 4;

    /**
     * Position 3 in the parallel arrays below, where LANG_AND_CODES holds "iw".
     */
    public static final int HEBREW_INDEX = 3;

    public static final int APP_INSTANCE = APP_TYPE_4;

    public static final int DEFAULT_APP_INSTANCE = APP_TYPE_1;

    public static final String PRODUCT_NAME = "Shakerr";

    public static final String PRODUCT_WELCOME_NOTE = "The only 100% FREE, No Limits, Ads-free Gay Dating app!";

    public static final String PRODUCT_DB_TAG = "<product>";

    public static final String PRODUCT_BG16x9 = "gbbg16x9.jpg";

    public static final String PRODUCT_BG4x3 = "gbbg4x3.jpg";

    public static final String PRODUCT_BG3x2 = "gbbg3x2.jpg";

    public static final float NAME_LABEL_HEIGHT = 70f;

    public static final float LIST_IMAGE_SIDE_LENGTH = 100f;

    public static final String CHARACTERS_TO_ESCAPE = "<>^`~!|*{}\\'();:@&=+.$,/?%#[]\"\n ";

    /**
     * The three arrays are parallel by position, so an index taken from one selects the matching
     * entry in the others.
     */
    public static final String[] LANG_INTERNAL_CODES = {"0", "1", "2", "3", "4"};

    public static final String[] LANGS = {"English", "Español", "Français", "עברית", "русский"};

    public static final String[] LANG_AND_CODES = {"en", "es", "fr", "iw", "ru"};

    public static final String MZ_INIT = "INIT";

    public static final String PRODUCT_APP_TAG = "%P_N%";

    public static final String PRODUCT_CONTEXT_TAG = "%P_C%";

    public static final String EMPTY = "";

    public static final boolean DO_DEBUG = false;

    /**
     * Set just before showMessage shows its dialog and cleared when the dialog is dismissed by its
     * button or any other way.
     */
    public static boolean DIALOG_IS_OPEN;

    /**
     * The pre-N field; updateLocale picks between this and getSystemLocale by SDK_INT.
     */
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config){
        // The first entry of the locale list is the top-priority locale.
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Configuration config, Locale locale){
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale){
        config.setLocale(locale);
    }

    @SuppressWarnings("deprecation")
    public static ContextWrapper updateLocale(String localeToSwitchTo, Context context, MazelMatchNavigator activityAsMazelMatchNavigator)
    {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? getSystemLocale(config) : getSystemLocaleLegacy(config);
        // Switching is skipped when no code is given or the current language already matches, for
        // example asking for "fr" while on "fr". Either way a configuration context is still built
        // and returned below.
        if(! localeToSwitchTo.equals(EMPTY) && ! locale.getLanguage().equals(localeToSwitchTo))
        {
            Locale locNew = new Locale(localeToSwitchTo);
            // Changes the process-wide default locale too, which also drives the SimpleDateFormat
            // instances in this class, since they are built without an explicit locale (month
            // names in formatDate, for instance).
            Locale.setDefault(locNew);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setSystemLocale(config, locNew);
            } else {
                setSystemLocaleLegacy(config, locNew);
            }
        }

        // API 17+ returns a new context carrying the config; older versions push the config into
        // the existing resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(config);
        } else {
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }

        return new ContextWrapper(context);
    }

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" form and rewrites it as abbreviated month, day,
     * year and 12-hour time with an AM/PM marker, in the default locale. Any failure, including
     * null or malformed input, yields EMPTY.
     */
    public static String formatDate(String p_date) {
        try {
            SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = parserSDF.parse(p_date);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy, h:mm aaa");
            return (sdf.format(date));
        }
        catch(Throwable Ex){}
        return(EMPTY);
    }

    /**
     * Returns epoch milliseconds, reading the text in the default time zone. Bad or null input
     * gives 0, which callers cannot tell apart from the epoch itself.
     */
    public static long StringToLong(String strDate)
    {
        try
        {
            SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = parserSDF.parse(strDate);
            return(date.getTime());
        }
        catch(Exception Ex){}
        return(0);
    }

    public static String getCurrentDate()
    {
        try
        {
            // Uses the same pattern the two parsers above read, so its output can be fed back into
            // formatDate or StringToLong.
            return(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        catch(Exception Ex){}
        return(EMPTY);
    }

    public static String encodeText(String text, int length)
    {
        try
        {
            // Truncates to length characters before encoding, so the result can be longer than
            // length: "a b" with length 2 becomes "a " and then "a+". A null text or a negative
            // length throws, and the method returns EMPTY.
            return(URLEncoder.encode(text.substring(0, ((text.length() > length)? length: text.length())), "UTF-8"));
        }
        catch (Exception Ex)
        {
        }
        return(EMPTY);
    }

    // *** Encryption: S: ***
    // AES/CBC with an all-zero IV; the cipher text is Base64 encoded without line wraps.

    public static String encrypt(String value, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        // Every exception is caught here, so callers get null on failure and the declared
        // exceptions never reach them.
        try {

            byte[] clean = value.getBytes("UTF-8");

            byte[] keyBytes = key.getBytes("UTF-8");
            // The IV length must equal the 16-byte AES block size, and decrypt must use the same
            // IV to recover the text.
            byte[] iv = new byte[16];
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);

            // PKCS5 padding always adds 1 to 16 bytes. A 5-byte input becomes 16 cipher bytes (24
            // Base64 characters), and a 16-byte input becomes 32 bytes.
            byte[] encrypted = cipher.doFinal(clean);

            return(new String(Base64.encode(encrypted, Base64.NO_WRAP)));

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String coded, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        try
        {
            // Input that is not valid Base64 throws and is caught, giving null. A wrong key
            // usually fails the padding check the same way.
            byte[] codedBytes = Base64.decode(coded.getBytes(), Base64.NO_WRAP);

            byte[] keyBytes = key.getBytes("UTF-8");
            byte[] iv = new byte[16];
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParams);

            byte[] decrypted = cipher.doFinal(codedBytes);

            // Decoded as UTF-8 to match the encoding encrypt applied.
            return(new String(decrypted, "UTF-8"));
        }
        catch (Exception Ex)
        {
            Ex.printStackTrace();
        }
        return(null);
    }
    // *** Encryption: E: ***

    public static void removeLoginCredentials(Context context)
    {
        // Overwrites both credential entries instead of removing them and leaves MZ_INIT in place,
        // so isFirstLogin stays false. The stored values then typically fail to decrypt, and
        // obtainLoginCredentials returns null.
        SharedPreferences credentials = context.getSharedPreferences(APP_KEYCHAIN_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor credentialsEditor = credentials.edit();
        credentialsEditor.putString(kSecValueData, EMPTY);
        credentialsEditor.putString(kSecAttrAccount, EMPTY);
        // commit writes to disk synchronously before returning.
        credentialsEditor.commit();
    }

    public static void closeApp(Context context, Activity activity)
    {
        // Tell the activities stack to finish it's stuff.
        activity.finishAffinity();
        // Stop the Application.
        System.exit(0);
    }

    public static void hidekeyboard(Activity activity)
    {
        try
        {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus gives null and the exception is swallowed, so
            // nothing happens.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception Ex){}
    }

    public static void storeLoginCredentials(String username, String password, Context context)
    {
        SharedPreferences credentials = context.getSharedPreferences(APP_KEYCHAIN_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor credentialsEditor = credentials.edit();
        if(credentials.getString(WebUtils.MZ_INIT, WebUtils.EMPTY) == WebUtils.EMPTY)
        {
            credentialsEditor.putString(WebUtils.MZ_INIT, "1");
            credentialsEditor.commit();
        }

        try
        {
            // Both values use the same key and IV. A failed encrypt yields null, which is then
            // stored as the value.
            String encryptedPassword = encrypt(password, APP_KEYCHAIN_PK);
            String encryptedUserName = encrypt(username, APP_KEYCHAIN_PK);

            credentialsEditor.putString(kSecValueData, encryptedPassword);
            credentialsEditor.putString(kSecAttrAccount, encryptedUserName);
            // One commit writes both entries together after the flag commit above.
            credentialsEditor.commit();
        }
        catch (Exception Ex)
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Passing an editor lets the caller reuse it; with null, the shared credentials file is
     * opened. The commit here also writes any edits already pending on a passed-in editor.
     */
    public static void storeKeyValue(String keyName,String value, Context context, SharedPreferences.Editor editor)
    {
        try
        {
            if(editor == null)
            {
                SharedPreferences credentials = context.getSharedPreferences(APP_KEYCHAIN_ID, Context.MODE_PRIVATE);
                editor = credentials.edit();
            }
            editor.putString(keyName, value);
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same editor handling as storeKeyValue, but removes the key instead of writing it.
     */
    public static void delKeyValue(String keyName, Context context, SharedPreferences.Editor editor)
    {
        try
        {
            if(editor == null)
            {
                SharedPreferences credentials = context.getSharedPreferences(APP_KEYCHAIN_ID, Context.MODE_PRIVATE);
                editor = credentials.edit();
            }
            editor.remove(keyName);
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static String loadKeyValue(String keyName,Context context)
    {
        try
        {
            // A missing key returns EMPTY, not null, so null only signals a read failure.
            return(context.getSharedPreferences(APP_KEYCHAIN_ID, Context.MODE_PRIVATE).getString(keyName, EMPTY));
        }
        // Returning null to indicate that the value could not be read.
        catch (Exception Ex)
        {
            return (null);
        }
    }

    public static boolean isFirstLogin(Context context)
    {
        SharedPreferences credentials = context.getSharedPreferences(APP_KEYCHAIN_ID, Context.MODE_PRIVATE);
        String initFlag = credentials.getString(WebUtils.MZ_INIT, WebUtils.EMPTY);
        // Stays true until MZ_INIT is written, which storeLoginCredentials does, including the
        // call obtainLoginCredentials makes on first run.
        return(initFlag.equals(EMPTY));
    }

    public static String[] obtainLoginCredentials(Context context)
    {
        SharedPreferences credentials = context.getSharedPreferences(APP_KEYCHAIN_ID, Context.MODE_PRIVATE);
        if(credentials.getString(WebUtils.MZ_INIT, WebUtils.EMPTY) == WebUtils.EMPTY)
        {
            // Seeds the flag and encrypted empty credentials so later calls find stored values,
            // then reports that nothing was saved yet.
            storeLoginCredentials(EMPTY,EMPTY,context);
            return(null);
        }
        // After an empty seed, both values decrypt to empty strings, so callers may get a pair of
        // empty strings rather than null and should check the contents.
        String encryptedPassword = credentials.getString(kSecValueData, EMPTY);
        String encryptedUserName = credentials.getString(kSecAttrAccount, EMPTY);
        try
        {
            String userPassword = decrypt(encryptedPassword, APP_KEYCHAIN_PK);
            String userName = decrypt(encryptedUserName, APP_KEYCHAIN_PK);

            // A pair is returned only when both values decrypt. The order is username, then
            // password, the reverse of the order they are read.
            if ((userPassword != null) && (userName != null))
            return(new String[]{userName, userPassword});
        }
        catch (Exception Ex)
        {
        }
        return(null);
    }

    public static void showMessage(String msgTitle, String msgText, Context context)
    {
            // The context must be able to host a window, typically a live Activity, or show()
            // fails. It is also the source of the R.string.BTN_OK button label.
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(msgTitle);
            alertDialog.setMessage(msgText);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.BTN_OK),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The flag is cleared here and again in the dismiss listener, so it is
                        // reset whether the user taps the button or the dialog is dismissed some
                        // other way.
                        DIALOG_IS_OPEN = false;
                        try { dialog.dismiss(); } catch (Exception Ex){}
                    }
                });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        DIALOG_IS_OPEN = false;
                    }
                });
        DIALOG_IS_OPEN = true;
        alertDialog.show();
    }
}
