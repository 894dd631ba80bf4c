/*
 * Shows the end-of-game results in a dialog: the difficulty, this game's time, the best time and
 * the win count are read from the fragment's arguments, and a marker is shown when the game set a
 * record. Its buttons call into the hosting GameActivity to reset, change difficulty or open high
 * scores, and a tap on the dialog's view closes it. show and dismiss are overridden as a pair:
 * below API 28, show puts the dialog on the back stack under its tag, and dismiss pops that entry
 * or falls back to the normal dismissal when nothing was popped.
 */
package com.evrilio.a234;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

@SuppressLint("DefaultLocale")
public class VictoryDialogFragment extends DialogFragment {

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The title feature has to be requested before the content is set, and requireNonNull
        // fails fast if the dialog has no window.
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_victory, container, false);

        Bundle bundle = getArguments();

        TextView textView = view.findViewById(R.id.statsTextView);
        // 0 maps to easy, 1 to medium, and any other value to hard.
        int difficulty = bundle.getInt("difficulty", 0);
        String difficultyName = getString(difficulty == 0? R.string.easy: (difficulty == 1? R.string.medium: R.string.hard));
        // Keys missing from the arguments fall back to 0.
        textView.setText(String.format("%s\n%s\n%s\n%d", difficultyName,
                TimeHelper.formatScore(bundle.getLong("elapsedTime", 0)),
                TimeHelper.formatScore(bundle.getLong("highscore", 0)),
                bundle.getInt("wins", 0)));

        ImageView imageView = view.findViewById(R.id.highScoreView);
        // GONE rather than INVISIBLE, so the image takes up no space when there is no record.
        if (bundle.getBoolean("record", false))
            imageView.setVisibility(View.VISIBLE);
        else
            imageView.setVisibility(View.GONE);

        Button resetButton = view.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity)Objects.requireNonNull(getActivity())).resetGame();
                dismiss();
            }
        });

        Button difficultyButton = view.findViewById(R.id.difficultyButton);
        difficultyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity)Objects.requireNonNull(getActivity())).requestDifficulty();
                dismiss();
            }
        });

        // Unlike the other two buttons, this one leaves the dialog open.
        Button highscoresButton = view.findViewById(R.id.highscoresButton);
        highscoresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity)Objects.requireNonNull(getActivity())).showHighScores();
            }
        });

        // A tap elsewhere on the root view, outside the buttons, closes the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void dismiss() {
        // Below API 28 the dialog has a back stack entry of its own, which goes with it.
        if (!requireFragmentManager().popBackStackImmediate(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            super.dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // Below API 28, the commit allows state loss so showing after onSaveInstanceState doesn't
        // throw. Here it is also put on the back stack, under its tag, which dismiss pops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            super.show(manager, tag);
        else {
            // If the commit still throws, the error is logged and the dialog is not shown.
            try {
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.add(this, tag).addToBackStack(tag);
                fragmentTransaction.commitAllowingStateLoss();
            }
            catch (IllegalStateException e) {
                Log.e("IllegalStateException", "Exception", e);
            }
        }
    }

}
