/*
 * Checks that CustomThemePicker passes seek-bar progress to its listener only while one is set,
 * and that setTitle and setProgress reach the title view and the seek bar.
 */
package com.tormerio.inputmethod.uimodules.ui.theme.ui.customtheme.view;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import com.keyboard.colorkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomThemePickerTest {

    @Test
    public void forwardsProgressToItsListenerUntilCleared() {
        CustomThemePicker picker = new CustomThemePicker(RuntimeEnvironment.getApplication());
        List<Integer> heard = new ArrayList<>();
        // heard::add takes the progress int, so the listener receives the value rather than the
        // SeekBar.
        picker.setOnSeekBarChangeListener(heard::add);
        picker.setTitle("Hue");

        picker.setProgress(40);
        // Clearing with null must be accepted: the next setProgress moves the bar, but nothing
        // reaches the list, which keeps only 40.
        picker.setOnSeekBarChangeListener(null);
        picker.setProgress(70);

        assertEquals(List.of(40), heard);
        assertEquals(70, ((SeekBar) picker.findViewById(R.id.seek_bar)).getProgress());
        assertEquals("Hue", ((TextView) picker.findViewById(R.id.title)).getText().toString());
    }
}
