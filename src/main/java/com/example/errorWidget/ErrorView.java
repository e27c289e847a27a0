/*
 * Keeps at most one drop-down error banner in a static field shared by every caller. showError
 * first hides and drops any banner still held, then builds a new one on the given view and shows
 * it. hideError hides and forgets it, and isBannerShowing reports whether one is held.
 */
package com.example.errorWidget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class ErrorView {

    private final static int ANIMATION_DURATION = 300;
    /**
     * Holds the banner on screen. hideError hides it and clears the field.
     */
    private static DropDownBanner dropDownBanner;


    /**
     * The view is cast to ViewGroup inside buildDropdownBanner, so passing a plain View throws
     * ClassCastException.
     */
    public static void showError(View view, String message) {
        hideError();
        buildDropdownBanner(view, message);
        dropDownBanner.show();
    }

    private static void buildDropdownBanner(View view, String message) {
        dropDownBanner = new DropDownBanner.Builder(view.getContext(), (ViewGroup) view)
                .interpolatorIn(new LinearInterpolator())
                .interpolatorOut(new AccelerateInterpolator())
                .animationLength(ANIMATION_DURATION)
                .message(message)
                .build();
    }

    /**
     * True from showError until hideError, even if the banner has left the screen by other means.
     */
    public static boolean isBannerShowing() {
        return dropDownBanner != null;
    }


    public static void hideError() {
        if (dropDownBanner != null) {
            dropDownBanner.hide();
            dropDownBanner = null;
        }
    }

}
