/*
 * Static helpers used across the app: stream-to-text conversion, network and service checks, dp/px
 * conversion, AES-CBC string encryption with a random IV, view and screen measurements, keyboard
 * toggling, string building and null-safe checks. Status bar, action bar and screen sizes are
 * cached in static fields after the first successful lookup, so later calls skip the Context and
 * return the stored value. encrypt and decrypt form a pair: decrypt expects exactly the Base64
 * layout that encrypt produces, and the same key string.
 */
package de.galveno.egmmobil.lib.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {
    /**
     * Chunk size for streamToBytes, 4096 bytes per read.
     */
    private static final int BUFFER_SIZE = 4 * 1024;
    /**
     * Cached action bar height in pixels; 0 means not yet measured, so a real result of 0 is
     * measured again on every call.
     */
    static int actionBarHeight;
    /**
     * Cached status bar height in pixels; -1 means not yet found, and it stays -1 when the system
     * resource is missing.
     */
    static int statusBarHeight = -1;
    /**
     * Scratch value reused by getActionBarHeight and overwritten on each lookup.
     */
    static TypedValue typedValue = new TypedValue();
    /**
     * Screen size cache shared by getScreenHeight and getScreenWidth, each of which fills both
     * fields; 0 means not yet measured.
     */
    static int screenHeight = 0;
    static int screenWidth = 0;
    /**
     * Alphabet for randomString: 26 lowercase letters and 9 digits, 35 characters in all.
     */
    private static char[] CHARS = "abcdefghijklmnopqrstuvwxyz123465790".toCharArray();

    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    /**
     * Reads the whole stream as UTF-8 text, line by line, and drops the line terminators, so
     * "a\nb" yields "ab". Returns null if reading fails, and the stream is not closed here.
     */
    public static String readFull(InputStream in) {
        BufferedReader br;
        try {
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Fallback to the platform default charset if the UTF-8 name is rejected.
            br = new BufferedReader(new InputStreamReader(in));
        }
        StringBuilder ret = new StringBuilder();
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                ret.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error discards any text already collected.
            return null;
        }
        return ret.toString();
    }

    /**
     * True only when an active network exists and is connected or connecting; a missing
     * ConnectivityManager or no active network gives false.
     */
    public static boolean isOnline(Context con) {
        ConnectivityManager cm =
                (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (cm != null) {
            netInfo = cm.getActiveNetworkInfo();
        }
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Indicates whether a given background service is running.
     *
     * @param context Context - the client context
     * @param targetService String - the qualified class name of the service
     * @return boolean - true if the service is running in background, otherwise false
     */
    public static boolean isServiceRunning(Context context, String targetService) {

        // TextUtils.isEmpty covers both null and "", so either is rejected before any system call.
        if (TextUtils.isEmpty(targetService)) {
            throw new IllegalArgumentException("Argument targetService must not be empty");
        }

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service the system reports.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // Compares against the component's class name and not its package, so the argument
            // must be the fully qualified class name.
            if (targetService.equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }

        return false;
    }

    /**
     * Converts dp to pixels by the display density, rounding to the nearest value for positive
     * input: 7 dp at density 1.5 gives 10.5 + 0.5 = 11.0, returned as 11.
     */
    public static int calcToPX(Context con, int dp) {
        final float scale = con.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);

    }

    /**
     * Converts pixels to dp by dividing by the density and truncating: 25 px at density 2.0 gives
     * 12.5, returned as 12.
     */
    public static int calcToDP(Context con, int px) {
        final float scale = con.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (px / scale);

    }

    /**
     * The key bytes are the UTF-8 bytes of the fixed prefix plus key, and together they must total
     * 16, 24 or 32. Any other length makes cipher.init throw InvalidKeyException, which is
     * rethrown as IllegalArgumentException.
     */
    public static String encrypt(final String message, String key) {
        key = "XXXXXX" + key;

        final byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
        final byte[] messageBytes = message.getBytes(Charset.forName("UTF-8"));
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            final int ivSize = cipher.getBlockSize();
            final SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            // create random iv
            final byte[] iv = new byte[ivSize];
            // A fresh random IV on each call means that the same message and key give different
            // output every time.
            final SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
            rand.nextBytes(iv);
            final IvParameterSpec ivSpec = new IvParameterSpec(iv);

            // encrypt message
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // PKCS5 padding rounds up to the next full 16-byte block, so a 5-byte message becomes
            // 16 bytes and a 16-byte message becomes 32.
            final byte[] encrypted = cipher.doFinal(messageBytes);

            // prepend iv to ciphered text
            final byte[] ivAndEncrypted = new byte[iv.length + encrypted.length];
            // The IV goes first so that decrypt can split it off: a 5-byte message gives 16 + 16 =
            // 32 bytes before Base64.
            System.arraycopy(iv, 0, ivAndEncrypted, 0, iv.length);
            System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);

            // Base64.DEFAULT inserts line breaks into long output; decrypt decodes with the same
            // flag.
            return Base64.encodeToString(ivAndEncrypted, Base64.DEFAULT);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException("key argument does not contain a valid AES key: " + e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unexpected exception during encryption", e);
        }
    }

    /**
     * Decodes the Base64, takes the first block as the IV and the rest as ciphertext, then
     * decrypts with the same prefixed key. A padding failure returns null, and malformed Base64
     * makes Base64.decode throw IllegalArgumentException.
     */
    public static String decrypt(final String ivAndEncryptedMessageBase64, String key) {
        key = "XXXXXX" + key;

        final byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
        final byte[] ivAndEncrypted = Base64.decode(ivAndEncryptedMessageBase64, Base64.DEFAULT);
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            final int ivSize = cipher.getBlockSize();

            final SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            // extract iv from encrypted
            final byte[] iv = new byte[ivSize];
            // The input must hold at least one block; shorter data makes this copy throw an index
            // exception that is not caught here.
            System.arraycopy(ivAndEncrypted, 0, iv, 0, iv.length);
            final IvParameterSpec ivSpec = new IvParameterSpec(iv);

            // extract encrypted text
            final byte[] encrypted = new byte[ivAndEncrypted.length - ivSize];
            // With 32 decoded bytes, the last 16 are the ciphertext.
            System.arraycopy(ivAndEncrypted, iv.length, encrypted, 0, encrypted.length);

            // decrypt message
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // Ciphertext whose length is not a multiple of 16 fails here with
            // IllegalBlockSizeException, which surfaces as IllegalStateException.
            final byte[] decryptedBytes = cipher.doFinal(encrypted);

            // convert decryptedBytes to a UTF-8 String
            return new String(decryptedBytes, Charset.forName("UTF-8"));
        } catch (final InvalidKeyException e) {
            throw new IllegalArgumentException("key argument does not contain a valid AES key");
        } catch (final BadPaddingException e) {
            // either the key is wrong or the message has been tampered with
            return null;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unexpected exception during decryption", e);
        }
    }


    /**
     * Each call measures the view again; call getLocationOnScreen once when both coordinates are
     * needed.
     */
    public static int getLocationXOnScreen(View view) {
        return getLocationOnScreen(view)[0];
    }

    public static int getLocationYOnScreen(View view) {
        return getLocationOnScreen(view)[1];
    }

    /**
     * Returns a new array [x, y] holding the view's top-left corner in screen pixels.
     */
    public static int[] getLocationOnScreen(View view) {
        final int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return loc;
    }


    /**
     * Builds question marks separated by commas, with a leading space: 3 gives " ?,?,?", 1 gives "
     * ?", and zero or less gives "".
     */
    public static String getQuestionMarks(int number) {
        if(number <= 0) return "";

        return (number > 1) ? " ?" + repeat(",?", number - 1) : " ?";
    }

    /**
     * Repeats s number times by doubling s and halving the count, so the recursion depth grows
     * with log2 of number. For 5: odd, so s + repeat(ss, 2); 2 is even, so repeat(ssss, 1); odd,
     * so ssss + repeat(..., 0); that makes five copies in all.
     */
    public static String repeat(String s, int number) {

        if(number <= 0) return "";

        if(number % 2 == 0) return repeat(s + s, number / 2);
        else return s + repeat(s + s, number / 2);
    }

    public static int getStatusBarHeight(Context ctx) {
        if (statusBarHeight != -1) return statusBarHeight;

        final int resId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A resId of 0 means the resource was not found. The cache then stays -1, -1 is returned,
        // and the lookup is repeated on the next call.
        if (resId > 0) {
            statusBarHeight = ctx.getResources().getDimensionPixelSize(resId);
        }
        return statusBarHeight;
    }

    /**
     * Converts the theme's actionBarSize to pixels with the context's display metrics and caches
     * the result, so the first Context's theme fixes the value for all later calls.
     */
    public static int getActionBarHeight(Context ctx) {

        if (actionBarHeight != 0) return actionBarHeight;

        ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        actionBarHeight =
                TypedValue.complexToDimensionPixelSize(typedValue.data, ctx.getResources().getDisplayMetrics());

        return actionBarHeight;
    }

    public static int getScreenHeight(Context ctx) {
        if (screenHeight != 0) return screenHeight;
        // Later calls return this first measurement even if the display size changes afterwards,
        // for example after rotation.
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        return screenHeight;
    }

    public static int getScreenWidth(Context ctx) {
        if (screenWidth != 0) return screenWidth;
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        return screenWidth;
    }

    /**
     * Uses reflection to set ViewConfiguration's sHasPermanentMenuKey field to false on the
     * instance for ctx, so that instance reports no hardware menu key. Any exception, such as a
     * missing field, is swallowed, and the call then has no effect.
     */
    public static void setOverflowVisible(Context ctx) {
        try {
            ViewConfiguration config = ViewConfiguration.get(ctx);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignored) {
        }
    }

    public static ColorDrawable getTransparentIcon(Context ctx) {
        // The bounds are 0 by 0, so the drawable takes no space and draws nothing.
        ColorDrawable icon = new ColorDrawable(ctx.getResources().getColor(android.R.color.transparent));
        icon.setBounds(0, 0, 0, 0);

        return icon;
    }

    public static boolean isLollipopDirectly() {
        // A constant; no API level is read.
        return false;
    }

    public static boolean isLollipop(){
        // A constant; no API level is read.
        return true;
    }

    static void hideKeyboard(final Context ctx) {

        // A null Context or a missing input method service turns the call into a no-op; otherwise
        // the soft keyboard's visibility is toggled.
        if(ctx == null) return;

        final InputMethodManager imm =
                (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }


    static void openKeyboard(final Context ctx) {

        // A null Context or a missing service turns the call into a no-op.
        if(ctx == null) return;

        final InputMethodManager imm =
                (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A keyboard the user opened stays open; a closed one opens.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void logError(final String pMessage,
                                final Throwable pException) {
    }

    public static void logWarn(final String pMessage) {
    }

    public static void logDebug(final String pMessage) {
    }

    /**
     * Decodes the whole stream as UTF-8 and, unlike readFull, keeps line breaks. Returns null if
     * reading fails; a null stream yields "".
     */
    public static String stringFromInputStream(InputStream inputStream) {
        String out = null;
        try {
            out = new String(streamToBytes(inputStream), Charset.forName("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Copies the stream into memory with 4 KiB reads until the end of the stream. A null stream
     * gives an empty array, read errors propagate, and the stream is left open.
     */
    public static byte[] streamToBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }

        return out.toByteArray();
    }

    /**
     * Each character is drawn uniformly from CHARS with java.util.Random; a length of zero or less
     * gives "".
     */
    public static String randomString(int length) {
        final StringBuilder result = new StringBuilder();
        final Random random = new Random();

        for (int i = 0; i < length; i++) {
            result.append(CHARS[random.nextInt(CHARS.length)]);
        }

        return result.toString();
    }

    public static String concatStrings(String... strings) {
        return concatStringsDelim(" ", strings);
    }

    /**
     * Joins the strings with delim and leaves out the text of null or empty items.
     */
    public static String concatStringsDelim(String delim, String... strings) {
        final StringBuilder sb = new StringBuilder();

        if (strings.length == 0) {
            return "";
        }

        if (strings.length == 1) {
            // A single item is returned as it is, even if it is null.
            return strings[0];
        }

        for (String str : strings) {
            // The delimiter is added once any text exists. Leading empty items leave no trace, but
            // later ones still add a delimiter: ("", "a", "", "b") with " " gives "a  b".
            if (sb.length() > 0) {
                sb.append(delim);
            }
            if (!TextUtils.isEmpty(str)) {
                sb.append(str);
            }
        }

        return sb.toString();
    }

    /**
     * Returns pObj unchanged, or throws a NullPointerException with no message.
     */
    public static <T> T requireNonNull(T pObj) {
        if (pObj == null) {
            throw new NullPointerException();
        }

        return pObj;
    }

    public static <T> T requireNonNull(T pObj,
                                       String msg) {
        if (pObj == null) {
            throw new NullPointerException(msg);
        }

        return pObj;
    }

    @TargetApi(23)
    public static int getColor(final Resources pRes,
                               final int pColorValue) {
        // Precondition: API level 23 or higher, where Resources.getColor(int, Theme) exists; the
        // theme passed is null.
        return getColorImplApi23(pRes, pColorValue);
    }

    @SuppressWarnings("deprecation")
    private static int getColorImpl(final Resources pRes,
                                   final int pColorValue) {
        return pRes.getColor(pColorValue);
    }

    @TargetApi(23)
    private static int getColorImplApi23(final Resources pRes,
                                         final int pColorValue) {
        return pRes.getColor(pColorValue, null);
    }

    /**
     * Null-safe equality: two nulls are equal, a single null is unequal, and otherwise
     * v1.equals(v2) decides.
     */
    public static boolean compare(Object v1,
                                  Object v2) {
        if (v1 == null && v2 == null) {
            return true;
        } else if (v1 == null && v2 != null || v1 != null && v2 == null) {
            return false;
        } else {
            return v1.equals(v2);
        }
    }
}
