/*
 * Adds the two buttons in type order, so each child's index equals its type.
 * setButtonOnClickListener gives every child the same listener, which must read the clicked
 * button's type to tell the two apart.
 */
package com.besome.sketch.export;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** The buttons of a URL row: type 0 extends the URL, type 1 deletes it. */
public class ManageExportListButtonLayout extends LinearLayout {
  public ManageExportListButtonLayout(Context context) {
    super(context);
    addView(new ManageExportListButton(context, 0, "연장"));
    addView(new ManageExportListButton(context, 1, "삭제"));
  }

  public void setButtonOnClickListener(View.OnClickListener listener) {
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setOnClickListener(listener);
    }
  }
}
