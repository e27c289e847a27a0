/*
 * Holds the loading indicator of the dialog_loading layout, found by its id once in the
 * constructor. The field is null if the root has no view with that id.
 */
package com.example.native_webview.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.example.native_webview.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binding of layout dialog_loading.
 */
public class DialogLoadingBinding extends ViewDataBinding {
    public final SimpleDraweeView loadingIndicator;

    public DialogLoadingBinding(View root) {
        super(root);
        loadingIndicator = root.findViewById(R.id.loading_indicator);
    }
}
