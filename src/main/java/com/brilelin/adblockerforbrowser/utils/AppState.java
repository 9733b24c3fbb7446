/*
 * Holds shared flags for ad display and a type string in one lazily created instance, and builds a
 * custom popup from a layout. Callers get the instance from getInstance, read or set ShowAds and
 * whichType, and call PopupDialog with texts, a title colour and a callback. Each button press
 * dismisses the dialog and then reports which button was chosen.
 */
package com.brilelin.adblockerforbrowser.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brilelin.adblockerforbrowser.R;

public class AppState {
    private static AppState instance;
    /**
     * Both public fields keep these defaults until a caller overwrites them; nothing here saves
     * them.
     */
    public boolean ShowAds = false;
    public String whichType = "fb";

    private AppState() {
        // private constructor to prevent creation outside the class
    }

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public interface OnPopupResult {
        void onPositive();
        void onNegative();
    }

    public void PopupDialog(final Context context, LayoutInflater inflater, final String Title, final String Message, final String Positive, final String Negative, String Animation, final int color, int repeat, Boolean hidePositive, final OnPopupResult callback) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View inflater_view = inflater.inflate(R.layout.generic_popup_layout, null);

        TextView detail =  inflater_view.findViewById(R.id.detail);
        TextView title = inflater_view.findViewById(R.id.title);
        Button Positive_btn = inflater_view.findViewById(R.id.Positive);
        Button Negative_btn = inflater_view.findViewById(R.id.Negative);
        if (hidePositive){
            Positive_btn.setVisibility(View.GONE);
        }
        title.setText(Title);
        detail.setText(Message);
        title.setTextColor(color);
        Positive_btn.setText(Positive);
        Negative_btn.setText(Negative);
        alert.setView(inflater_view);
        // With cancel off, back presses and outside taps leave the dialog open, so only the two
        // buttons close it.
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        Positive_btn.setOnClickListener(v -> {
            dialog.dismiss();
            callback.onPositive();
        });

        Negative_btn.setOnClickListener(v -> {
            dialog.dismiss();
            callback.onNegative();
        });

    }
}
