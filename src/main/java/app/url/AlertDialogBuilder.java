/*
 * Wraps an AlertDialog.Builder: callers set the title, icon, message and buttons, then call show,
 * which builds and displays the dialog and keeps it for dismiss. A button listener takes a View,
 * and on a click it gets the dialog's own button for that button slot.
 */
package app.url;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialogBuilder {
  private final AlertDialog.Builder builder;
  private AlertDialog dialog;

  public AlertDialogBuilder(Activity activity) {
    builder = new AlertDialog.Builder(activity);
  }

  public void setTitleText(String title) {
    builder.setTitle(title);
  }

  public void setIconResource(int id) {
    builder.setIcon(id);
  }

  public void setMessageText(String message) {
    builder.setMessage(message);
  }

  public void setPositiveButton(String text, View.OnClickListener listener) {
    builder.setPositiveButton(text, onClick(listener));
  }

  public void setNegativeButton(String text, View.OnClickListener listener) {
    builder.setNegativeButton(text, onClick(listener));
  }

  private DialogInterface.OnClickListener onClick(View.OnClickListener listener) {
    // dialog is read when the click happens, not when the listener is made, so show has always set
    // it by then; dismiss has no such guarantee and needs show called first.
    return (dialogInterface, which) -> listener.onClick(dialog.getButton(which));
  }

  public void show() {
    dialog = builder.show();
  }

  public void dismiss() {
    dialog.dismiss();
  }
}
