/*
 * Stateless helpers for device facts, date text, URL encoding, MD5 hex, coloured text spans,
 * network state and debug logging; none of them keeps any state between calls.
 */
package com.pelvoto.bbbuy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtils {

    private static final String TAG = "bbbuy";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID becomes the empty string, so callers can concatenate the result
        // without a null check.
        return id == null ? "" : id;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getCurrentDate() {
        // Each call builds a fresh formatter, because a SimpleDateFormat instance is not
        // thread-safe and must not be shared.
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
    }

    /**
     * Shortens a backend date ("2014-12-01T10:20:30" or "2014-12-01 10:20:30") to
     * "2014-12-01 10:20". Text in another form is shown as it is.
     */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            // Replacing 'T' lets one pattern read both forms. For example, "2014-12-01T10:20:30"
            // becomes "2014-12-01 10:20:30" and prints as "2014-12-01 10:20"; parse reads from the
            // start of the string, so trailing text after the seconds is ignored.
            Date d = new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(date.replace('T', ' '));
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this fallback does not run in
            // practice.
            return text;
        }
    }

    /**
     * @return the MD5 digest of the UTF-8 text, as lower-case hex
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255, so -1 prints as "ff" instead of a
                // sign-extended value, and %02x pads 0x0A to "0a". Sixteen digest bytes give 32
                // hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are present on every Java platform, so the checked exceptions are
            // rewrapped as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Colours the characters from start (inclusive) to end (exclusive).
     */
    public static SpannableString highlight(String text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not take the colour.
        // start and end must lie within the text, or setSpan throws.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both yield false, and so does a network that
        // exists but is not yet connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
