package com.bravoria.adadapter.NativeInterstitialAdapter.UI;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravoria.adadapter.AdContainer;
import com.bravoria.adadapter.NativeAd;
import com.bravoria.adadapter.NativeInterstitialAdapter.NativeInterstitialAd;
import com.bravoria.adadapter.R;

/** Builds a native interstitial's view from its template. */
public class NativeViewFactory {

    public enum ViewTemplate {
        DEFAULT("default", R.layout.native_interstitial_template_default);

        private final String templateName;
        final int layout;

        ViewTemplate(String templateName, int layout) {
            this.templateName = templateName;
            this.layout = layout;
        }

        /** The template of that name; a name no template has gets the default. */
        public static ViewTemplate fromName(String name) {
            for (ViewTemplate template : values()) {
                if (template.templateName.equals(name)) {
                    return template;
                }
            }
            return DEFAULT;
        }
    }

    /** Inflates the template, fills it with the ad's content and joins the ad's container to it. */
    public static View createView(Activity activity, ViewGroup root, ViewTemplate template, NativeInterstitialAd ad) {
        View view = LayoutInflater.from(activity).inflate(template.layout, root, false);
        AdContainer container = ad.getContainer();
        NativeAd nativeAd = container.getNativeAd();
        ((TextView) view.findViewById(R.id.native_ad_title)).setText(nativeAd.getTitle());
        ((TextView) view.findViewById(R.id.native_ad_body)).setText(nativeAd.getBody());
        ((TextView) view.findViewById(R.id.native_ad_call_to_action)).setText(nativeAd.getCallToAction());
        container.attachTo(view);
        return view;
    }
}
