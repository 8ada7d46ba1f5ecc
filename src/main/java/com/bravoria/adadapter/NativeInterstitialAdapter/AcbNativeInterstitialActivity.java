/*
 * Full-screen activity that renders a NativeInterstitialAd handed over through a static field,
 * builds its view from the ad's configured template, and reports shown, clicked and closed events
 * back to the ad. The static currentAd must be set with setCurrentAd before the activity is
 * created, and onDestroy clears it so the ad is not held after the screen goes away.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bravoria.adadapter.AdContainer;
import com.bravoria.adadapter.NativeAd;
import com.bravoria.adadapter.NativeInterstitialAdapter.UI.NativeViewFactory;
import com.bravoria.adadapter.R;

public class AcbNativeInterstitialActivity extends com.tormerio.app.framework.activity.BaseActivity {

    private static NativeInterstitialAd currentAd;
    private LinearLayout rootView;

    public static void setCurrentAd(NativeInterstitialAd ad) {
        currentAd = ad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_native_interstitial_ads);
        rootView = findViewById(R.id.root_view);
        populateContent();
    }

    @Override
    protected void onDestroy() {
        currentAd = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Closing is reported before the activity finishes, while onDestroy has not yet cleared
        // currentAd.
        if (currentAd != null) {
            currentAd.notifyInterstitialClosed();
        }
        super.finish();
    }

    private void populateContent() {
        // Without an ad or a container, the layout stays empty and no shown event is sent.
        if (currentAd == null) return;

        AdContainer container = currentAd.getContainer();
        if (container == null) {
            return;
        }

        container.setContainerListener(new AdContainer.ContainerListener() {
            @Override
            public void onAdClicked(NativeAd nativeAd) {
                // The listener can outlive the ad reference, which onDestroy sets to null, hence
                // the check.
                if (currentAd != null) {
                    currentAd.notifyInterstitialClicked();
                }
            }
        });

        // The layout is cleared before the template view is added, so only one ad view is present.
        rootView.removeAllViews();
        String viewTemplate = currentAd.getConfig().getTemplateName();

        View view = NativeViewFactory.createView(this, rootView, NativeViewFactory.ViewTemplate.fromName(viewTemplate), currentAd);
        rootView.addView(view);

        currentAd.notifyInterstitialShown();
    }

}
