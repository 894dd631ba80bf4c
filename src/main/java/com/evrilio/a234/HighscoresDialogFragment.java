/*
 * Shows, for each of three difficulties, the win count and best score taken from the arguments
 * bundle, and closes when tapped anywhere. The caller must supply the six keys; Bundle getInt and
 * getLong return 0 for a missing key, which formatScore shows as "-".
 */
package com.evrilio.a234;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.Objects;

public class HighscoresDialogFragment extends DialogFragment {

    @SuppressLint("DefaultLocale")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which
        // onCreateView precedes.
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);

        final View view = inflater.inflate(R.layout.fragment_highscores, container, false);

        Bundle args = getArguments();
        int easyWins = args.getInt("easy.wins");
        long easyHighScore = args.getLong("easy.highscore");
        int mediumWins = args.getInt("medium.wins");
        long mediumHighScore = args.getLong("medium.highscore");
        int hardWins = args.getInt("hard.wins");
        long hardHighScore = args.getLong("hard.highscore");

        TextView stats = view.findViewById(R.id.statsEasyText);
        // Each block reads as three lines: difficulty label, number of wins, best score.
        stats.setText(String.format("%s\n%d\n%s", getString(R.string.easy), easyWins, TimeHelper.formatScore(easyHighScore)));

        stats = view.findViewById(R.id.statsMediumText);
        stats.setText(String.format("%s\n%d\n%s", getString(R.string.medium), mediumWins, TimeHelper.formatScore(mediumHighScore)));

        stats = view.findViewById(R.id.statsHardText);
        stats.setText(String.format("%s\n%d\n%s", getString(R.string.hard), hardWins, TimeHelper.formatScore(hardHighScore)));

        // A tap on any part of the content closes the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
