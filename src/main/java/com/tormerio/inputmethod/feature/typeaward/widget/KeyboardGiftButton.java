/*
 * A gift button that switches between a disabled image and an enabled image, with an optional
 * animated transition. Enabling with animation runs a 400 ms pulse that scales the whole view up
 * to 1.15 and back. When the pulse starts, it reveals the enabled image and starts a slower 3200
 * ms rotation on a spin image. Both animators are created lazily, kept for reuse, and cancelled
 * when the view is detached or disabled.
 */
package com.tormerio.inputmethod.feature.typeaward.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.keyboard.colorkeyboard.R;

public class KeyboardGiftButton extends FrameLayout {

    private ImageView disabledImage;
    private ImageView enabledImage;
    ImageView spinImage;

    private ValueAnimator pulseAnimator;
    private RotateAnimation rotateAnimation;

    public KeyboardGiftButton(Context context) {
        this(context, null);
    }

    public KeyboardGiftButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardGiftButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.g_, this, true);
        spinImage = findViewById(R.id.rf);
        disabledImage = findViewById(R.id.rd);
        enabledImage = findViewById(R.id.re);
    }

    /**
     * The pulse runs from 1 through 1.15 back to 1, so the scale never drops below 1. Every frame
     * therefore sets the alpha to 1; the 0 set at the start of the pulse lasts only until the
     * first update.
     */
    private void applyPulseScale(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        setScaleX(scale);
        setScaleY(scale);
        if (scale > 1) {
            enabledImage.setAlpha(1f);
        } else {
            enabledImage.setAlpha(scale);
        }
    }

    /**
     * Either animator may still be null if no pulse has run yet, hence the checks.
     */
    private void cancelAnimations() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    public final void playPulseAnimation() {
        // A view with no size has not been laid out, so nothing runs. The caller's enabled flag
        // may already have changed while the images keep their old visibility.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // Listeners are attached only when the animator is first built, so they are never added
        // twice on later pulses.
        if (pulseAnimator == null) {
            pulseAnimator = ValueAnimator.ofFloat(1f, 1.15f, 1f);
            pulseAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    disabledImage.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    enabledImage.setAlpha(0f);
                    enabledImage.setVisibility(VISIBLE);

                    spinImage.setVisibility(VISIBLE);
                    // Clearing first lets the rotation restart from 0 when a new pulse begins
                    // while an old spin is still running.
                    spinImage.clearAnimation();
                    if (rotateAnimation == null) {
                        // Turns 280 degrees about the image centre. It lasts eight times as long
                        // as the pulse, so the spin continues after the scaling has ended, and
                        // then hides the spin image.
                        rotateAnimation = new RotateAnimation(0, 280, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(3200);
                        rotateAnimation.setInterpolator(new LinearInterpolator());
                        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) { }

                            @Override
                            public void onAnimationRepeat(Animation animation) { }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                spinImage.setVisibility(INVISIBLE);
                            }
                        });
                    }
                    spinImage.startAnimation(rotateAnimation);
                }
            });
            pulseAnimator.addUpdateListener(this::applyPulseScale);
            pulseAnimator.setDuration(400);
            pulseAnimator.setInterpolator(new LinearInterpolator());
        }
        pulseAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both animations so they do not keep updating a view that is no longer on screen.
        cancelAnimations();
        super.onDetachedFromWindow();
    }

    public void setEnableWithAnimation(boolean enable) {
        // Skips the call when the state is unchanged, so a repeated enable does not replay the
        // pulse.
        if (enable == isEnabled()) {
            return;
        }
        setEnabled(enable);
        if (enable) {
            playPulseAnimation();
        } else {
            // ValueAnimator.cancel runs the end listener, which hides the disabled image. The
            // visibility calls below must follow the cancel, so the disabled image ends up shown.
            cancelAnimations();
            spinImage.setVisibility(INVISIBLE);
            disabledImage.setVisibility(VISIBLE);
            enabledImage.setVisibility(INVISIBLE);
        }
    }

    /**
     * Sets the final image state at once, whatever the current state, without animating.
     */
    public void setEnableWithoutAnimation(boolean enable) {
        setEnabled(enable);
        if (enable) {
            spinImage.setVisibility(INVISIBLE);
            disabledImage.setVisibility(INVISIBLE);
            enabledImage.setVisibility(VISIBLE);
        } else {
            spinImage.setVisibility(INVISIBLE);
            disabledImage.setVisibility(VISIBLE);
            enabledImage.setVisibility(INVISIBLE);
        }
    }

}
