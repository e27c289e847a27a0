package com.example.native_webview.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_web_view, whose root holds the page fragment and the error banner.
 */
public class ActivityWebViewBinding extends ViewDataBinding {

    public ActivityWebViewBinding(View root) {
        super(root);
    }
}
