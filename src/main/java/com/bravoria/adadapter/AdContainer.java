package com.bravoria.adadapter;

import android.view.View;

/** Joins a native ad to the view that shows it: a tap on that view reaches the listener. */
public class AdContainer {

    public interface ContainerListener {
        void onAdClicked(NativeAd nativeAd);
    }

    private final NativeAd nativeAd;
    private ContainerListener listener;

    public AdContainer(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setContainerListener(ContainerListener listener) {
        this.listener = listener;
    }

    public void attachTo(View adView) {
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(nativeAd);
                }
            }
        });
    }
}
