/*
 * Pairs an ad's container and config with one optional listener that the showing screen reports
 * to. Each notify method forwards to the listener only when one is set, so events raised before
 * setInterstitialAdListener, or with none set, are dropped.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.AdContainer;

/**
 * A native ad shown as an interstitial by AcbNativeInterstitialActivity; whoever shows it learns
 * through its listener when it is shown, clicked and closed.
 */
public class NativeInterstitialAd {

    public interface InterstitialAdListener {
        void onAdShown();

        void onAdClicked();

        void onAdClosed();
    }

    private final AdContainer container;
    private final AdConfig config;
    /**
     * Null until set; replacing it sends only later notifications to the new listener.
     */
    private InterstitialAdListener listener;

    public NativeInterstitialAd(AdContainer container, AdConfig config) {
        this.container = container;
        this.config = config;
    }

    public AdContainer getContainer() {
        return container;
    }

    public AdConfig getConfig() {
        return config;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void notifyInterstitialShown() {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    public void notifyInterstitialClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void notifyInterstitialClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
