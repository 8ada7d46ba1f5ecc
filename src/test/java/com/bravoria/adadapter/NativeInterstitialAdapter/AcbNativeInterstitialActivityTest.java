/*
 * Robolectric tests that set a NativeInterstitialAd on AcbNativeInterstitialActivity, start the
 * activity and inspect its root_view. The tests expect the ad's texts in one child view, and a
 * shown, clicked and closed report to the ad's listener in that order. They also expect an unknown
 * template name still to show the ad, and a null ad or a null container to leave the screen empty
 * with no events.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.AdContainer;
import com.bravoria.adadapter.NativeAd;
import com.bravoria.adadapter.NativeInterstitialAdapter.UI.NativeTextView;
import com.bravoria.adadapter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AcbNativeInterstitialActivityTest {

    /**
     * Listener callbacks in arrival order; JUnit creates a new test instance for each test, so the
     * list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    private NativeInterstitialAd ad(String templateName) {
        // These three texts are the ones the assertions below expect to see.
        return ad(new AdContainer(new NativeAd("Color Themes", "Forty new themes", "Install")), templateName);
    }

    /**
     * The container may be null; the last test uses that for an ad without content.
     */
    private NativeInterstitialAd ad(AdContainer container, String templateName) {
        NativeInterstitialAd ad = new NativeInterstitialAd(container, new AdConfig(templateName));
        ad.setInterstitialAdListener(new NativeInterstitialAd.InterstitialAdListener() {
            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
        return ad;
    }

    private static LinearLayout start() {
        // setup drives the activity through create, start and resume before root_view is looked
        // up.
        return Robolectric.buildActivity(AcbNativeInterstitialActivity.class).setup().get().findViewById(R.id.root_view);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAdAndReportsShownClickedClosed() {
        AcbNativeInterstitialActivity.setCurrentAd(ad("default"));
        LinearLayout root = start();

        // Exactly one child: the single ad view.
        assertEquals(1, root.getChildCount());
        View adView = root.getChildAt(0);
        // The template's title is expected to be a NativeTextView, not a plain TextView.
        assertTrue(adView.findViewById(R.id.native_ad_title) instanceof NativeTextView);
        assertEquals("Color Themes", text(adView, R.id.native_ad_title));
        assertEquals("Forty new themes", text(adView, R.id.native_ad_body));
        assertEquals("Install", text(adView, R.id.native_ad_call_to_action));
        // Showing is expected to be reported once the activity is up, before any click.
        assertEquals(List.of("shown"), events);

        // A click on the ad view itself is expected to reach the listener as one click.
        adView.performClick();
        assertEquals(List.of("shown", "clicked"), events);

        ((AcbNativeInterstitialActivity) root.getContext()).finish();
        // Finishing the activity is expected to report closed as the last event.
        assertEquals(List.of("shown", "clicked", "closed"), events);
    }

    @Test
    public void unknownTemplateNameFallsBackToTheDefault() {
        // A name no template has should still show the ad's content through the default layout.
        AcbNativeInterstitialActivity.setCurrentAd(ad("no-such-template"));
        LinearLayout root = start();
        assertEquals("Color Themes", text(root.getChildAt(0), R.id.native_ad_title));
    }

    @Test
    public void withoutAnAdTheScreenStaysEmptyAndReportsNothing() {
        AcbNativeInterstitialActivity.setCurrentAd(null);
        // A null ad should leave root_view with no children.
        assertEquals(0, start().getChildCount());

        // An ad whose container is null should also leave root_view empty.
        AcbNativeInterstitialActivity.setCurrentAd(ad(null, "default"));
        assertEquals(0, start().getChildCount());
        // Neither case may report shown or anything else.
        assertTrue(events.isEmpty());
    }
}
