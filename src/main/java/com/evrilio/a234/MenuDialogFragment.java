/*
 * Bottom-sheet menu in which each button calls one action on the hosting GameActivity and then
 * closes the sheet. The host must be a GameActivity, since every handler casts getActivity() to
 * it, and requireNonNull throws if the fragment is detached when clicked. The sound button reads
 * and toggles the shared SoundManager instead. The victory and defeat buttons end the game
 * directly through winGame and loseGame.
 */
package com.evrilio.a234;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Objects;

public class MenuDialogFragment extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        // Requests full screen on the sheet's view, hiding the status bar while the menu is open.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        Button retryButton = view.findViewById(R.id.retryButton);
        // Every action runs before dismiss, while getActivity() still returns the host.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GameActivity) Objects.requireNonNull(getActivity())).retryGame();
                dismiss();
            }
        });

        Button resetButton = view.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GameActivity) Objects.requireNonNull(getActivity())).resetGame();
                dismiss();
            }
        });

        Button difficultyButton = view.findViewById(R.id.difficultyButton);
        difficultyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GameActivity) Objects.requireNonNull(getActivity())).requestDifficulty();
                dismiss();
            }
        });

        Button highScoresButton = view.findViewById(R.id.highscoresButton);
        highScoresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GameActivity) Objects.requireNonNull(getActivity())).showHighScores();
                dismiss();
            }
        });

        Button tutorialButton = view.findViewById(R.id.tutorialButton);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GameActivity) Objects.requireNonNull(getActivity())).tutorial();
                dismiss();
            }
        });

        final Button soundButton = view.findViewById(R.id.soundButton);
        final SoundManager soundManager = SoundManager.getInstance();

        // The label names the action a click would take, based on the state when the sheet is
        // built; each click closes the sheet, so the label cannot go stale while shown.
        if(soundManager.isOn()) {
            soundButton.setText(R.string.turn_off_sound);
        }
        else {
            soundButton.setText(R.string.turn_on_sound);
        }

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the on/off setting changes; stop is not called, so a sound already playing
                // keeps going.
                if(soundManager.isOn()) {
                    soundManager.soundsOff();
                    dismiss();
                }
                else {
                    soundManager.soundsOn();
                    dismiss();
                }
            }
        });

        // Victory and defeat end the game at once, skipping normal play.
        Button victory = view.findViewById(R.id.victoryButton);
        victory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity) Objects.requireNonNull(getActivity())).winGame();
                dismiss();
            }
        });

        Button defeat = view.findViewById(R.id.defeatButton);
        defeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity) Objects.requireNonNull(getActivity())).loseGame();
                dismiss();
            }
        });

        return view;
    }
}
