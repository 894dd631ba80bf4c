/*
 * Shows a full-screen bottom sheet with easy, medium and hard buttons. Each button passes
 * difficulty 0, 1 or 2 to the hosting GameActivity and then closes the sheet.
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

public class DifficultyDialogFragment extends BottomSheetDialogFragment {
    public DifficultyDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_difficulty, container, false);
        // Hides the status bar while the sheet is visible.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        Button button = rootView.findViewById(R.id.easyButton);
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity) Objects.requireNonNull(getActivity())).setDifficulty(0);
                dismiss();
            }
        } );
        button = rootView.findViewById(R.id.mediumButton);
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity) Objects.requireNonNull(getActivity())).setDifficulty(1);
                dismiss();
            }
        } );
        button = rootView.findViewById(R.id.hardButton);
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameActivity) Objects.requireNonNull(getActivity())).setDifficulty(2);
                dismiss();
            }
        } );
        return rootView;
    }
}
