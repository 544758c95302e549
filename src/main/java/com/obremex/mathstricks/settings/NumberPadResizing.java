/*
 * Binds a SeekBar to the default preference "problem_layout_weight". Progress p stands for a pad
 * share of 30 + p percent and is stored as the problem weight 70 - p. Every move is saved at once.
 */
package com.obremex.mathstricks.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.R;

/**
 * Sizes the number pad: the answer area's share of the practice screen, 30 to 70 percent. The
 * problem area gets the rest, saved as "problem_layout_weight" (50 when never set).
 */
public class NumberPadResizing extends AppCompatActivity {
    /**
     * Progress 0 is the smallest pad share, so all conversions add or subtract this value.
     */
    private static final int MIN_PAD_SHARE = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_pad_resizing);
        SeekBar size = findViewById(R.id.number_pad_size);
        // The default weight of 50 gives progress 100 - 50 - 30 = 20, a pad share of 50.
        size.setProgress(100 - PreferenceManager.getDefaultSharedPreferences(this).getInt("problem_layout_weight", 50) - MIN_PAD_SHARE);
        // The listener is attached after setProgress, so loading the saved value does not write it
        // back.
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This inverts the conversion above: progress 0 stores 70 and progress 40 stores
                // 30.
                PreferenceManager.getDefaultSharedPreferences(NumberPadResizing.this).edit()
                        .putInt("problem_layout_weight", 100 - MIN_PAD_SHARE - progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.number_pad_done).setOnClickListener(v -> finish());
    }
}
