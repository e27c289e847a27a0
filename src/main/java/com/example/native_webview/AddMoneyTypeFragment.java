/*
 * Web view screen that reads its URL, title, access token, error message and root URL list from
 * its arguments, or from saved state after recreation. It writes the same keys back when saved, so
 * the values survive recreation. Content loading runs the base class step and then opens the
 * stored URL in the bound web view.
 */
package com.example.native_webview;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.webview.util.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class AddMoneyTypeFragment extends WebViewFragment {

    /**
     * The keys here must match those read in getArgsFromOtherFragment. The values are Strings, so
     * getString reads them back even though they are stored with putSerializable.
     */
    static AddMoneyTypeFragment newInstance(@Nullable String fullUrl, String pageTitle, String accessToken, @Nullable String errorMessage, @Nullable List<String> rootUrl){
        Bundle args = new Bundle();
        args.putSerializable("extra_full_url", fullUrl);
        args.putSerializable("extra_access_token", accessToken);
        args.putSerializable("extra_title", pageTitle);
        // rootUrl must be an ArrayList or null, otherwise the cast throws ClassCastException.
        args.putStringArrayList("extra_root_url", (ArrayList<String>) rootUrl);
        args.putSerializable("extra_error_message", errorMessage);
        AddMoneyTypeFragment fragment = new AddMoneyTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getArgsFromOtherFragment(@Nullable Bundle savedInstanceState) {
        // Saved state takes precedence. Only a fresh start, with null state, falls back to the
        // arguments from newInstance.
        if (savedInstanceState == null) savedInstanceState = getArguments();

        fullUrl = savedInstanceState.getString("extra_full_url");
        pageTitle = savedInstanceState.getString("extra_title");
        accessToken = savedInstanceState.getString("extra_access_token");
        errorMessage = savedInstanceState.getString("extra_error_message");
        rootUrl = savedInstanceState.getStringArrayList("extra_root_url");
    }

    @Override
    public void onSessionExpired() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("extra_full_url", fullUrl);
        outState.putString("extra_access_token", accessToken);
        outState.putString("extra_title", pageTitle);
        outState.putString("extra_error_message", errorMessage);
        // Same cast rule as in newInstance: rootUrl must be an ArrayList or null.
        outState.putStringArrayList("extra_root_url", (ArrayList<String>)rootUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void loadContent() {
        // The base step runs first, then fullUrl is loaded; a null fullUrl reaches loadUrl
        // unchanged.
        super.loadContent();
        getBinding().webview.loadUrl(fullUrl);    }

    WebView getWebView() {
        return getBinding().webview;
    }
}
