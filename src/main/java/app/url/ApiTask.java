package app.url;

import android.content.Context;
import android.os.AsyncTask;

/** Runs requestDelete() off the main thread, then onSuccess() on it, or onFailure() with what requestDelete() threw. */
public abstract class ApiTask extends AsyncTask<Void, Void, String> {
  public ApiTask(Context context) {
  }

  public abstract void requestDelete();

  public abstract void onSuccess();

  public abstract void onFailure(String exception);

  @Override
  protected String doInBackground(Void... params) {
    try {
      requestDelete();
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
