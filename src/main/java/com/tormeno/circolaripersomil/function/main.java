/*
 * App-wide helpers: a connectivity test, a route to the error screen through serviceOpen, and a
 * confirmation dialog that exits the app. The exit dialog restarts activityStart with an EXITALL
 * extra and finishes the calling activity, leaving the shutdown itself to activityStart.
 */
package com.tormeno.circolaripersomil.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.activity.activityErrore;
import com.tormeno.circolaripersomil.activity.activityStart;
import com.tormeno.circolaripersomil.service.serviceOpen;

import java.util.HashMap;
import java.util.Map;

public class main {

    /**
     * Returns true when there is no usable network: no ConnectivityManager, no active network, or
     * a network neither connected nor connecting. For example, airplane mode gives a null
     * networkInfo, so the result is true.
     */
    public static boolean checkConnettivity(Context mContext) {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connManager != null) {
            networkInfo = connManager.getActiveNetworkInfo();
        }
        return (networkInfo == null || !networkInfo.isConnectedOrConnecting());
    }

    /**
     * Packs the three strings under fixed keys and hands the map, the target class and a final
     * flag of true to serviceOpen.
     */
    public static void callErrorPage(Activity mActivity, Context mContext, String errortitle, String errormessage, String errortype) {
        Map<String, String> intent_extra = new HashMap<>();
        intent_extra.put("errortype", errortype);
        intent_extra.put("errortitle", errortitle);
        intent_extra.put("errormessage", errormessage);
        serviceOpen.getInterstialAd(mActivity, mContext, activityErrore.class, intent_extra, true);
    }

    public static void closeApplications(final Context mContext, final Activity mActivity) {

        final Dialog closeDialog = new Dialog(mContext);
        closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key or an outside touch can't close it; only the two buttons
        // do.
        closeDialog.setCancelable(false);
        closeDialog.setContentView(R.layout.dialog_request);

        // A transparent window background removes the default dialog frame so only the layout
        // draws; it is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //noinspection ConstantConditions
            closeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) closeDialog.findViewById(R.id.text_title)).setText("LOGOUT");
        ((TextView) closeDialog.findViewById(R.id.text_dialog)).setText("Sei sicuro di voler chiudere?");

        Button btnNo = closeDialog.findViewById(R.id.btn_dialog_no);
        btnNo.setText("No");
        btnNo.setOnClickListener(position -> closeDialog.dismiss());
        Button btnOk = closeDialog.findViewById(R.id.btn_dialog_ok);
        btnOk.setText("Si");
        // Dismissing first keeps the dialog from staying attached to the activity that finish() is
        // about to close.
        btnOk.setOnClickListener(position -> {
            closeDialog.dismiss();
            Intent intent = new Intent(mContext, activityStart.class);
            // The EXITALL extra is the signal passed to activityStart; its value is the same as
            // its key.
            intent.putExtra("EXITALL", "EXITALL");
            mContext.startActivity(intent);
            mActivity.finish();
        });
        closeDialog.show();
    }

}
