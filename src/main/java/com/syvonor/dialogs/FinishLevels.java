/*
 * A title-less dialog fragment: it inflates the finish layout and closes itself when OK is tapped.
 * The caller shows it and can find it again by TAG.
 */
package com.syvonor.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syvonor.squares.R;

/**
 * Dialog shown after the last level: every level is solved.
 */
public class FinishLevels extends DialogFragment implements View.OnClickListener {
    public static final String TAG = FinishLevels.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title is dropped before the view is returned, because a window feature can't be
        // requested after the window's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_finish, null);

        // OK is the only button that reacts, and its click ends in dismiss.
        v.findViewById(R.id.OkBt).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

}
