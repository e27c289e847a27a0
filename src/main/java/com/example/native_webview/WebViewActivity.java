package com.example.native_webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.example.native_webview.databinding.ActivityWebViewBinding;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Web screen started by NativeWebviewPlugin. It shows the page title with a back button and hosts
 * AddMoneyTypeFragment, which loads the URL from the extras.
 */
public class WebViewActivity extends AppCompatActivity {
    /**
     * Sent each time the page asks to keep the session alive. NativeWebviewPlugin streams it.
     */
    public static final String BROADCAST_ACTION = "com.example.native_webview.KEEP_SESSION_ALIVE";

    private ActivityWebViewBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading dialog's SimpleDraweeView needs Fresco before it inflates.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(getApplicationContext());
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_web_view, null, false);
        setContentView(binding.getRoot());

        Intent data = getIntent();
        setTitle(data.getStringExtra("extra_title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a restart the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, AddMoneyTypeFragment.newInstance(
                    data.getStringExtra("extra_full_url"), data.getStringExtra("extra_title"),
                    data.getStringExtra("extra_access_token"), data.getStringExtra("extra_error_message"),
                    data.getStringArrayListExtra("extra_root_url"))).commit();
        }
    }

    public ActivityWebViewBinding getBinding() {
        return binding;
    }

    public void hideBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void sendBroadcast() {
        sendBroadcast(new Intent(BROADCAST_ACTION));
    }

    public void addDialogFragment(DialogFragment fragment) {
        getSupportFragmentManager().beginTransaction().add(fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // Back goes back in the page's history while it can, and closes the screen after that.
    @Override
    public void onBackPressed() {
        WebView webView = ((AddMoneyTypeFragment) getSupportFragmentManager().findFragmentById(R.id.container)).getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
