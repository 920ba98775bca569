/*
 * The value doInBackground returns doubles as the outcome flag: null means success, and any other
 * value is the exception's text.
 */
package app.url;

import android.content.Context;
import android.os.AsyncTask;

/** Runs sendRequest() off the main thread, then onSuccess() on it, or onFailure() with what sendRequest() threw. */
public abstract class ApiTask extends AsyncTask<Void, Void, String> {
  /**
   * The context is neither kept nor used.
   */
  public ApiTask(Context context) {
  }

  public abstract void sendRequest();

  public abstract void onSuccess();

  public abstract void onFailure(String exception);

  @Override
  protected String doInBackground(Void... params) {
    try {
      sendRequest();
      return null;
    } catch (Exception e) {
      return e.toString();
    }
  }

  @Override
  protected void onPostExecute(String exception) {
    if (exception == null) {
      onSuccess();
    } else {
      onFailure(exception);
    }
  }
}
