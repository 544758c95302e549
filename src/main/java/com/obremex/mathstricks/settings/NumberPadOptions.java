/*
 * Binds one switch to the default preference "phone_pad_layout". Each toggle is saved at once, and
 * Done only closes the screen.
 */
package com.obremex.mathstricks.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.R;

/** Chooses the keypad: phone order (1 2 3 on top) or calculator order (7 8 9 on top). */
public class NumberPadOptions extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_pad_options);
        CompoundButton phonePad = findViewById(R.id.phone_pad_switch);
        // An unset preference counts as the phone layout.
        phonePad.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("phone_pad_layout", true));
        phonePad.setOnCheckedChangeListener((button, checked) ->
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("phone_pad_layout", checked).apply());
        findViewById(R.id.number_pad_done).setOnClickListener(v -> finish());
    }
}
