/*
 * Stand-in for AndroidX data binding's ViewDataBinding (the data binding runtime is not served by
 * any registry here): a binding holds the root of the layout it was made from.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
