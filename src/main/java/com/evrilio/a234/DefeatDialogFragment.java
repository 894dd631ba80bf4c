/*
 * Shows a defeat dialog whose buttons call back into the hosting GameActivity: retry, new game and
 * difficulty close the dialog, while high scores leaves it open. From API 28 on it shows normally.
 * Below that it adds itself in a transaction that allows state loss and records a back stack entry
 * named by the tag. dismiss pops that entry and falls back to the default dismissal when no entry
 * was popped.
 */
package com.evrilio.a234;

import android.os.Build;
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

public class DefeatDialogFragment extends DialogFragment {

    public DefeatDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the dialog content is set; this throws if the
        // dialog has no window.
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_defeat, container, false);
        Button button = rootView.findViewById(R.id.retryButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity) Objects.requireNonNull(getActivity())).retryGame();
                dismiss();
            }
        });
        button = rootView.findViewById(R.id.resetButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity) Objects.requireNonNull(getActivity())).resetGame();
                dismiss();
            }
        });
        button = rootView.findViewById(R.id.difficultyButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity) Objects.requireNonNull(getActivity())).requestDifficulty();
                dismiss();
            }
        });
        button = rootView.findViewById(R.id.highscoresButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity) Objects.requireNonNull(getActivity())).showHighScores();
            }
        });
        return rootView;
    }

    @Override
    public void dismiss() {
        // Below API 28 the dialog has a back stack entry of its own, which goes with it.
        if (!requireFragmentManager().popBackStackImmediate(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            super.dismiss();
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            super.show(fragmentManager, tag);
        }
        else {   // Prevent IllegalStateException on the defeat dialog on less than API28
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // The back stack entry lets Back remove the dialog. It is named by the tag, so that
                // dismiss pops it too.
                ft.add(this, tag).addToBackStack(tag);
                // Allows committing after the activity state is saved, at the cost that the dialog
                // may be lost on restore.
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // A failed commit is only logged, and the dialog is not shown.
                Log.e("IllegalStateException", "Exception", e);
            }
        }
    }
}
