/*
 * Shows a rating prompt as a dialog fragment with Yes and No buttons. Yes opens the app's store
 * page through Settings, records that the user rated, turns advertising off when the ads variant
 * of the message was requested, and closes the dialog; No only closes it. The ads variant is
 * chosen by calling setAdsMessage before the dialog is shown, and onCreateView reads it back from
 * the arguments.
 */
package com.syvonor.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syvonor.squares.R;
import com.syvonor.squares.Settings;

public class RateUsDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = RateUsDialog.class.getName();
    private static final String ADS_MESSAGE_KEY = "AdsMessage";
    private TextView mMessageText;
    private boolean isAdsMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requested while the view is still being built, before the window has content, so the
        // dialog shows no title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(R.layout.dialog_rate, null);

        v.findViewById(R.id.YesBt).setOnClickListener(this);
        v.findViewById(R.id.NoBt).setOnClickListener(this);

        // Without arguments the flag stays false and the layout's default message text is kept.
        isAdsMessage = getArguments() != null && getArguments().getBoolean(ADS_MESSAGE_KEY);
        if (isAdsMessage){
            mMessageText = v.findViewById(R.id.MessageDialog);
            mMessageText.setText(getResources().getString(R.string.rate_message_no_ads));
        }
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.YesBt:
                rate();
                break;

            case R.id.NoBt:
                dismiss();
                break;
        }
    }

    private void rate() {
        Settings.openGooglePlayApp(getActivity().getPackageName(), getActivity());
        Settings.getInstance().setRateUs(getActivity());
        if (isAdsMessage){
            Settings.getInstance().disableAdvertise(getActivity());
        }
        dismiss();
    }
    /**
     * Call before the dialog is shown. Kept in the arguments, so it survives recreation.
     */
    public void setAdsMessage(){
        Bundle args = new Bundle();
        args.putBoolean(ADS_MESSAGE_KEY, true);
        setArguments(args);
    }

}
