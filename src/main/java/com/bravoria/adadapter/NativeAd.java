/*
 * Holds a native ad's three texts, fixed when it is built; NativeViewFactory reads them to fill a
 * template's title, body and call-to-action views.
 */
package com.bravoria.adadapter;

/** A native ad's content, which a template shows. */
public class NativeAd {
    private final String title;
    private final String body;
    private final String callToAction;

    public NativeAd(String title, String body, String callToAction) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
