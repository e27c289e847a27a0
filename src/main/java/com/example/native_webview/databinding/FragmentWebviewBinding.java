/*
 * Holds the WebView of the fragment_webview layout, found by its id once in the constructor. The
 * field is null if the root has no view with that id.
 */
package com.example.native_webview.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

import com.example.native_webview.R;

/**
 * Binding of layout fragment_webview.
 */
public class FragmentWebviewBinding extends ViewDataBinding {
    public final WebView webview;

    public FragmentWebviewBinding(View root) {
        super(root);
        webview = root.findViewById(R.id.webview);
    }
}
