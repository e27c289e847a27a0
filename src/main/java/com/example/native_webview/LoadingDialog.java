/*
 * Full-screen loading indicator dialog. It inflates the dialog_loading layout through data binding
 * and plays the gif_loading drawable as an animated image through a Fresco drawee controller.
 */
package com.example.native_webview;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.example.native_webview.databinding.DialogLoadingBinding;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;

public class LoadingDialog extends DialogFragment{

    private DialogLoadingBinding binding;

    public static LoadingDialog newInstance() {
        LoadingDialog f = new LoadingDialog();
        f.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        // The user cannot dismiss it with back or an outside tap, so the code that shows it must
        // also dismiss it.
        f.setCancelable(false);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_loading, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The res scheme with the drawable's resource id as its path lets Fresco load the image
        // from the app's own resources.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.gif_loading)).build();
        // Auto-play starts the animation as soon as the image is loaded, without further calls.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        // binding is set in onCreateView, which the fragment lifecycle runs before onViewCreated.
        binding.loadingIndicator.setController(controller);
    }
}
