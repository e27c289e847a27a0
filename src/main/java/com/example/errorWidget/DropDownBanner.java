/*
 * The Builder gathers a context, a parent, interpolators, an animation length and a message, and
 * the constructor turns them into a white-on-red TextView with padding. show adds the view to the
 * parent, measures it against the parent's width and parks it just above its final spot, then
 * animates it down to zero offset. hide animates it back up by its laid-out height and removes it
 * from the parent when the animation ends. Options left unset on the Builder stay null, or 0 for
 * the length, so show must come before hide.
 */
package com.example.errorWidget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;

/**
 * A message banner that slides down into the top of a ViewGroup and slides back up when hidden.
 */
public class DropDownBanner {
    private final ViewGroup parent;
    private final TextView banner;
    private final Interpolator interpolatorIn;
    private final Interpolator interpolatorOut;
    private final int animationLength;

    private DropDownBanner(Builder builder) {
        parent = builder.parent;
        interpolatorIn = builder.interpolatorIn;
        interpolatorOut = builder.interpolatorOut;
        animationLength = builder.animationLength;
        banner = new TextView(builder.context);
        banner.setText(builder.message);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        // 16 density-independent pixels are converted to raw pixels. For example, a density of 2.0
        // gives 32 px on each side.
        int padding = (int) (16 * builder.context.getResources().getDisplayMetrics().density);
        banner.setPadding(padding, padding, padding, padding);
    }

    public void show() {
        // Added last, so that it is drawn above the content already in parent.
        parent.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The view has just been added and has not been laid out yet, so it is measured here to
        // learn its height. The exact width makes the wrapped height match the full-width layout
        // it will get. A parent that has not been laid out has width 0.
        banner.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A negative offset of its own measured height places it entirely above the parent's top
        // edge, and the animation slides it down to 0.
        banner.setTranslationY(-banner.getMeasuredHeight());
        banner.animate().translationY(0).setInterpolator(interpolatorIn).setDuration(animationLength);
    }

    public void hide() {
        // getHeight is the laid-out height, which is 0 if hide runs before any layout pass. The
        // banner is removed only in the end action, so it stays in the parent until the slide-up
        // has finished.
        banner.animate().translationY(-banner.getHeight()).setInterpolator(interpolatorOut)
                .setDuration(animationLength).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(banner);
                    }
                });
    }

    /**
     * Only the context and the parent are required. Every setter returns the same Builder so the
     * calls can be chained, and build may be called more than once.
     */
    public static class Builder {
        private final Context context;
        private final ViewGroup parent;
        private Interpolator interpolatorIn;
        private Interpolator interpolatorOut;
        private int animationLength;
        private String message;

        public Builder(Context context, ViewGroup parent) {
            this.context = context;
            this.parent = parent;
        }

        public Builder interpolatorIn(Interpolator interpolator) {
            interpolatorIn = interpolator;
            return this;
        }

        public Builder interpolatorOut(Interpolator interpolator) {
            interpolatorOut = interpolator;
            return this;
        }

        public Builder animationLength(int milliseconds) {
            animationLength = milliseconds;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public DropDownBanner build() {
            return new DropDownBanner(this);
        }
    }
}
