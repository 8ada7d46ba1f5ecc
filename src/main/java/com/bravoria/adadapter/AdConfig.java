package com.bravoria.adadapter;

/** How an ad is shown: the name of its view template. */
public class AdConfig {
    private final String templateName;

    public AdConfig(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateName() {
        return templateName;
    }
}
