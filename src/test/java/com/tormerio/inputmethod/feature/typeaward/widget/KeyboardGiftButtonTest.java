/*
 * Checks how KeyboardGiftButton shows its state through three stacked images: spin, disabled and
 * enabled. Switching without animation flips isEnabled and at once shows only the matching image.
 * Switching on with animation after a layout shows all three. After half a second of looper time,
 * the enabled image is fully opaque at normal scale and the disabled image is hidden. Before any
 * layout, the animated call only changes the state and leaves the images as they were.
 */
package com.tormerio.inputmethod.feature.typeaward.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.keyboard.colorkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeyboardGiftButtonTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh button.
     */
    private final KeyboardGiftButton button = new KeyboardGiftButton(RuntimeEnvironment.getApplication());

    /** Visibility of the spin, disabled and enabled images, in that order. */
    private void assertImages(int spin, int disabled, int enabled) {
        assertEquals(spin, button.findViewById(R.id.rf).getVisibility());
        assertEquals(disabled, button.findViewById(R.id.rd).getVisibility());
        assertEquals(enabled, button.findViewById(R.id.re).getVisibility());
    }

    @Test
    public void withoutAnimationSwitchesImagesAtOnce() {
        button.setEnableWithoutAnimation(false);
        assertFalse(button.isEnabled());
        assertImages(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);

        button.setEnableWithoutAnimation(true);
        assertTrue(button.isEnabled());
        assertImages(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
    }

    @Test
    public void withAnimationPulsesInTheEnabledImageAndSpins() {
        button.setEnableWithoutAnimation(false);
        // Gives the button a 100 by 100 size; the last test shows the animated images are used
        // only after a layout.
        button.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 100, 100);

        button.setEnableWithAnimation(true);
        assertTrue(button.isEnabled());
        // While the pulse runs, all three images are visible at once.
        assertImages(View.VISIBLE, View.VISIBLE, View.VISIBLE);

        // 500 ms of main-looper time lets the pulse finish in this test, so its end state can be
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The pulse has ended: the disabled image is gone.
        assertEquals(View.INVISIBLE, button.findViewById(R.id.rd).getVisibility());
        assertEquals(View.VISIBLE, button.findViewById(R.id.re).getVisibility());
        assertEquals(1f, button.findViewById(R.id.re).getAlpha(), 0f);
        assertEquals(1f, button.getScaleX(), 0.001f);

        // Disabling with animation shows the disabled image straight away, as the non-animated
        // path does.
        button.setEnableWithAnimation(false);
        assertImages(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
    }

    @Test
    public void withAnimationBeforeLayoutOnlyChangesTheState() {
        button.setEnableWithoutAnimation(false);
        button.setEnableWithAnimation(true);
        assertTrue(button.isEnabled());
        assertImages(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
    }
}
