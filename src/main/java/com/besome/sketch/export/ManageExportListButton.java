/*
 * A plain button whose public type tells a shared click listener which action was pressed.
 */
package com.besome.sketch.export;

import android.content.Context;
import android.widget.Button;

public class ManageExportListButton extends Button {
  public int type;

  public ManageExportListButton(Context context, int type, String label) {
    super(context);
    this.type = type;
    setText(label);
  }
}
