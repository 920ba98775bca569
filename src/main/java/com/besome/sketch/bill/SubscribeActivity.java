/*
 * Ends at once with RESULT_CANCELED, so a caller waiting in onActivityResult always receives a
 * cancel.
 */
package com.besome.sketch.bill;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the subscription screen: billing is not rebuilt, so it answers unpaid. */
public class SubscribeActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_CANCELED);
    finish();
  }
}
