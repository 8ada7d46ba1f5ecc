/*
 * Checks the loading state of three LoadingButton subclasses through setUIState: true hides the
 * icon and shows the progress view, and false does the reverse. The two scratch-again styles share
 * view ids and swap their label text. SureToGetAwardButton swaps two text views instead. Its award
 * text carries a single AbsoluteSizeSpan of size 22 over the "10%" run.
 */
package com.tormerio.inputmethod.feature.typeaward.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.keyboard.colorkeyboard.LoadingButton;
import com.keyboard.colorkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingButtonsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Icon and progress view must be opposites: INVISIBLE and VISIBLE while loading, VISIBLE and
     * INVISIBLE otherwise.
     */
    private static void assertLoading(LoadingButton button, int iconId, int progressId, boolean loading) {
        assertEquals(loading ? View.INVISIBLE : View.VISIBLE, button.findViewById(iconId).getVisibility());
        assertEquals(loading ? View.VISIBLE : View.INVISIBLE, button.findViewById(progressId).getVisibility());
    }

    private static String text(View button, int id) {
        return ((TextView) button.findViewById(id)).getText().toString();
    }

    @Test
    public void scratchAgainButtonsSwitchIconAndText() {
        // Both styles are checked with the same ids and texts, so each must expose them for the
        // loop to pass.
        for (LoadingButton button : new LoadingButton[] {
                new ScratchAgainButtonStyleOne(context), new ScratchAgainButtonStyleTwo(context)}) {
            button.setUIState(true);
            assertLoading(button, R.id.a8l, R.id.a8m, true);
            assertEquals("Loading…", text(button, R.id.a8n));

            button.setUIState(false);
            assertLoading(button, R.id.a8l, R.id.a8m, false);
            assertEquals("Scratch again", text(button, R.id.a8n));
        }
    }

    @Test
    public void sureToGetAwardButtonSwitchesIconAndTexts() {
        SureToGetAwardButton button = new SureToGetAwardButton(context);
        button.setUIState(true);
        assertLoading(button, R.id.a_b, R.id.a_a, true);
        // While loading, the award text a_c is hidden and a_d is shown, and setUIState(false)
        // swaps them back.
        assertEquals(View.INVISIBLE, button.findViewById(R.id.a_c).getVisibility());
        assertEquals(View.VISIBLE, button.findViewById(R.id.a_d).getVisibility());

        button.setUIState(false);
        assertLoading(button, R.id.a_b, R.id.a_a, false);
        assertEquals(View.VISIBLE, button.findViewById(R.id.a_c).getVisibility());
        assertEquals(View.INVISIBLE, button.findViewById(R.id.a_d).getVisibility());
    }

    @Test
    public void awardTextEnlargesTheRunFromOneToPercent() {
        SureToGetAwardButton button = new SureToGetAwardButton(context);
        Spanned award = (Spanned) ((TextView) button.findViewById(R.id.a_c)).getText();
        // Exactly one AbsoluteSizeSpan must exist, and its start and end pick out the text it
        // enlarges.
        AbsoluteSizeSpan[] spans = award.getSpans(0, award.length(), AbsoluteSizeSpan.class);
        assertEquals(1, spans.length);
        assertEquals("10%", award.subSequence(award.getSpanStart(spans[0]), award.getSpanEnd(spans[0])).toString());
        assertEquals(22, spans[0].getSize());
    }
}
