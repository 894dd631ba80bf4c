/*
 * Dialog asking whether to play the tutorial. Yes starts it through GameActivity.tutorial; no
 * calls resetGame; both then close the dialog. show commits its own transaction, adding the dialog
 * to the back stack under its tag so Back closes it. dismiss pops that entry.
 */
package com.evrilio.a234;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import java.util.Objects;

public class TutorialDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar is removed before the content is set.
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        Button yesButton = view.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GameActivity) Objects.requireNonNull(getActivity())).tutorial();
                dismiss();
            }
        });

        Button noButton = view.findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GameActivity) Objects.requireNonNull(getActivity())).resetGame();
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void dismiss() {
        // The dialog's own back stack entry goes with it.
        if (!requireFragmentManager().popBackStackImmediate(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            // Falls back to normal dismissal when no back stack entry has this tag, e.g. when the
            // dialog was shown another way.
            super.dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // Added to the back stack so that Back dismisses it. The entry is named by the tag, so
            // that dismiss pops it too.
            ft.add(this, tag).addToBackStack (tag);
            // commitAllowingStateLoss lets the dialog be shown after state is saved; if the
            // transaction still throws IllegalStateException, the error is logged and the dialog
            // is not shown.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ise){
            Log.e("IllegalStateException", "Exception", ise);
        }
    }
}
