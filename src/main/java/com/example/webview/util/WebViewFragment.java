/*
 * An abstract host fragment that inflates a WebView, connects it to BkashWebViewClient and an
 * AndroidJSInterface bridge, and answers their callbacks. onCreateView first lets the subclass
 * fill the protected fields, then builds the client and bridge from those fields, then calls
 * loadContent. The client drives the loading dialog through showLoadingDialog and
 * hideLoadingDialogIfOpened. The WebViewHandler methods are called from page JavaScript.
 */
package com.example.webview.util;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.example.native_webview.LoadingDialog;
import com.example.native_webview.R;
import com.example.native_webview.WebViewActivity;
import com.example.native_webview.databinding.FragmentWebviewBinding;

import java.util.List;

public abstract class WebViewFragment extends Fragment implements WebViewHandler {
    private WebViewActivity activity;
    private LoadingDialog loadingDialog;
    private Boolean isLoadingScreenVisible = false;
    private FragmentWebviewBinding binding;

    protected String fullUrl, pageTitle, accessToken;
    protected List<String> rootUrl;
    protected String errorMessage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires a WebViewActivity host, because addDialogFragment and the handler callbacks
        // call into it.
        activity = (WebViewActivity) getActivity();
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_webview, container, false);

        // Must run before configureWebView, which reads rootUrl, errorMessage and accessToken when
        // it builds the client and bridge; fields left unset are passed as null.
        getArgsFromOtherFragment(savedInstanceState);
        configureWebView();
        loadContent();

        return binding.getRoot();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        binding.webview.clearCache(true);
        BkashWebViewClient client = new BkashWebViewClient(this, binding.webview, rootUrl,
                errorMessage);
        binding.webview.setWebViewClient(client);
        binding.webview.getSettings().setJavaScriptEnabled(true);
        // Color.alpha(0) is 0, so the WebView background is fully transparent.
        binding.webview.setBackgroundColor(Color.alpha(0));
        // The bridge gets the same client so getAccessToken can read rootPageShown; page scripts
        // reach it as window.webViewBridgeAndroid.
        binding.webview.addJavascriptInterface(new AndroidJSInterface(this, accessToken, client),
                "webViewBridgeAndroid");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only a debuggable build lets its pages be inspected over USB.
            WebView.setWebContentsDebuggingEnabled(
                    (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    protected abstract void getArgsFromOtherFragment(Bundle args);

    public void loadContent() {
    }

    private void addDialogFragment(DialogFragment fragment) {
        ((WebViewActivity) requireActivity()).addDialogFragment(fragment);
    }

    void showLoadingDialog() {
        // The flag stops a second dialog from being added while one is already up.
        if (!isLoadingScreenVisible) {
            loadingDialog = LoadingDialog.newInstance();
            addDialogFragment(loadingDialog);
            isLoadingScreenVisible = true;
        }
    }

    void hideLoadingDialogIfOpened() {
        if (loadingDialog != null) {
            try {
                // The flag is cleared even when dismissing throws IllegalStateException, so a
                // later showLoadingDialog can still add a fresh dialog.
                loadingDialog.dismissAllowingStateLoss();
                isLoadingScreenVisible = false;
            } catch (IllegalStateException e) {
                isLoadingScreenVisible = false;
            }
        }
    }

    protected FragmentWebviewBinding getBinding() {
        return binding;
    }

    @Override
    public void onPageEnd() {
        // JavascriptInterface methods run on a background thread, so this handler and the ones
        // below post their view and activity work to the WebView's UI thread.
        getBinding().webview.post(new Runnable() {
            @Override
            public void run() {
                getBinding().webview.clearHistory();
            }
        });
    }

    @Override
    public void onHideBackButton() {
        getBinding().webview.post(new Runnable() {
            @Override
            public void run() {
                activity.hideBackButton();
            }
        });
    }

    @Override
    public void onBackToHome() {
        getBinding().webview.post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @Override
    public void onSessionExpired() {

    }


    @Override
    public void onSessionAlive() {
        Log.i("WebViewFragment", "keepSessionAlive");
        getBinding().webview.post(new Runnable() {
            @Override
            public void run() {
                activity.sendBroadcast();
            }
        });
    }

}
