package com.example.native_webview;

import java.util.List;

/**
 * Web screen settings built by Gson from the map passed to the "showWebView" call, so map keys
 * must match these field names, e.g. "fullURL". Keys absent from the map stay null.
 */
public class NativeWebviewOptions {
    private String token;
    private String fullURL;
    private String title;
    /**
     * Links under one of these URLs stay in the WebView; any other link opens outside it.
     */
    private List<String> rootURL;
    private String errorMessage;

    public String getToken() {
        return token;
    }

    public String getFullURL() {
        return fullURL;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getRootURL() {
        return rootURL;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
