/*
 * A LoadingButton for accepting an award, showing one of two texts depending on loading state.
 * When inflating, it enlarges the part of the award text running from its first '1' to its first
 * '%'. setUIState then shows the award text when idle and the watch-ad text while loading.
 */
package com.tormerio.inputmethod.feature.typeaward.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.keyboard.colorkeyboard.LoadingButton;
import com.keyboard.colorkeyboard.R;

import java.util.Locale;

public class SureToGetAwardButton extends LoadingButton {

    private TextView watchAdTextView;
    private TextView awardTextView;

    public SureToGetAwardButton(Context context) {
        super(context);
    }

    public SureToGetAwardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SureToGetAwardButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void inflateContent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.km, this, true);
        iconView = findViewById(R.id.a_b);
        progressBar = findViewById(R.id.a_a);
        awardTextView = findViewById(R.id.a_c);
        watchAdTextView = findViewById(R.id.a_d);

        // For text "Get 10% off", '1' is at index 4 and '%' at 6, so the span covers [4, 7),
        // "10%", at 22 dip. If '1' is missing (start -1), or '%' comes before it, setSpan throws.
        // The catch then leaves the text unstyled.
        try {
            String language = Locale.getDefault().getLanguage();
            Log.i("SureToGetAwardButton","locale : "+language);
            Spannable spannable = new SpannableString(awardTextView.getText());
            spannable.setSpan(new AbsoluteSizeSpan(22, true), awardTextView.getText().toString().indexOf("1"),
                    awardTextView.getText().toString().indexOf("%") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            awardTextView.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setBackgroundResource(R.drawable.type_award_button_bg_watch_ad_yellow);
    }

    @Override
    public void setUIState(boolean isLoading) {
        super.setUIState(isLoading);

        // The two texts share the space: one is always INVISIBLE, not GONE, so the layout does not
        // shift when they switch.
        if (isLoading) {
            awardTextView.setVisibility(View.INVISIBLE);
            watchAdTextView.setVisibility(View.VISIBLE);
        } else {
            awardTextView.setVisibility(View.VISIBLE);
            watchAdTextView.setVisibility(View.INVISIBLE);
        }

    }

}
