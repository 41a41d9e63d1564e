/*
 * UI and string helpers: toggling an error card, a one-button message dialog, turning a timestamp
 * into a relative Italian day label, hashing the app's signing certificate, hiding the soft
 * keyboard and an MD5 hex digest. Every method is static and none shares state. getTime carries
 * most of the branching, comparing the parsed date with the current calendar field by field.
 */
package com.tormeno.circolaripersomil.function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.tormeno.circolaripersomil.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class other {

    /**
     * True sets the text and shows the card; false clears the text and uses GONE so the card takes
     * no layout space.
     */
    public static void showErrorLayout(CardView erroreCardView, TextView errorLayoutMessage, String errorMessage, boolean show) {
        if (show) {
            errorLayoutMessage.setText(errorMessage);
            erroreCardView.setVisibility(View.VISIBLE);
        } else {
            errorLayoutMessage.setText(null);
            erroreCardView.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is not cancelable, so its single button is the only way to close it.
     */
    public static void showDialog(Context mContext, String msg) {

        final Dialog closeDialog = new Dialog(mContext);
        closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        closeDialog.setCancelable(false);
        closeDialog.setContentView(R.layout.dialog);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //noinspection ConstantConditions
            closeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ((TextView) closeDialog.findViewById(R.id.text_dialog)).setText(msg);

        Button btncDialog = closeDialog.findViewById(R.id.btn_dialog);
        btncDialog.setOnClickListener(position -> closeDialog.dismiss());

        closeDialog.show();

    }

    /**
     * With null it returns the current time as HH:mm. Otherwise it parses "yyyy-MM-dd HH:mm:ss",
     * shifts the result by the zone's raw offset and returns "Oggi", "Ieri", a weekday
     * abbreviation for under 7 days back in the same month, or else dd/MM/yyyy.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTime(String datetime) {

        if (datetime == null) {
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            return df.format(c);
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        Calendar nowCalendar = Calendar.getInstance();

        Date dates = null;
        try {
            // A parse failure leaves dates null, so timemill stays 0 and the epoch instant falls
            // through to the dd/MM/yyyy branch.
            dates = formatter.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The raw offset ignores daylight saving; in a +1h zone, "2020-05-04 10:00:00" parsed
        // locally then shifted is treated as 11:00.
        int gmtOffset = TimeZone.getDefault().getRawOffset();
        long timemill = 0;
        if (dates != null) {
            timemill = dates.getTime() + gmtOffset;
        }

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timemill);

        if (nowCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && nowCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && nowCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) { //Today

            return ("Oggi");
        }
        // Yesterday is matched only within one month: now 1 March and a date of 28 February give a
        // difference of -27 and different months, so the result is the dd/MM/yyyy form.
        if (nowCalendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) == 1 && nowCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && nowCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) { //Yesterday

            return ("Ieri");
        }
        // The difference can be negative: now the 10th and a date on the 15th of the same month
        // give -5, which is under 7, so a weekday name is returned.
        if (nowCalendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) < 7 && nowCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && nowCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) { //Last week

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes the
            // array starting at "Dom".
            return new String[]{"Dom", "Lun", "Mar", "Mer", "Gio", "Ven", "Sab"}[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        }

        SimpleDateFormat c = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        return c.format(calendar.getTime());

    }

    /**
     * Returns the Base64 of the SHA digest of a signing certificate. With several signers, the
     * last one's value is kept. It returns null if the package lookup or the algorithm fails.
     */
    public static String printhashkey(Context mContext) {

        String key = null;
        try {

            // API 28 and later read certificates through SigningInfo; older versions use
            // GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                Signature[] signatures = signingInfo.getApkContentsSigners();
                MessageDigest md = MessageDigest.getInstance("SHA");
                for (Signature signature : signatures) {
                    md.update(signature.toByteArray());
                    // digest() resets md, so reusing it across signers still hashes each signature
                    // on its own; flag 0 is Base64.DEFAULT, so the output matches the older
                    // branch, including its trailing newline.
                    key = new String(Base64.encode(md.digest(), 0));
                }
            } else {
                @SuppressLint("PackageManagerGetSignatures") PackageInfo info = mContext.getPackageManager().getPackageInfo(
                        mContext.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }

        return key;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * getBytes uses the default charset, which is UTF-8 on Android; a null s throws
     * NullPointerException, which the catch below does not handle.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0–255, so -1 gives "ff" rather than
                // "ffffffff"; the loop pads a single digit, turning 0x0a's "a" into "0a".
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The empty string is reached only when MD5 is unavailable.
        return "";
    }

}
