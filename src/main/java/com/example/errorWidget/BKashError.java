/*
 * Forwards an error message to ErrorView to show as a drop-down banner on the given view.
 */
package com.example.errorWidget;

import android.view.View;

public class BKashError {

  public static void show(View view, String message ){
    ErrorView.showError(view, message);
  }

}
