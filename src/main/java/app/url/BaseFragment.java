/*
 * Gives fragments the signed-in user's info and billing info, which are built in onCreate. It also
 * keeps every ApiTask passed to addTask so they can be cancelled together, and holds a single
 * progress dialog.
 */
package app.url;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
  public LoginInfo loginInfo;
  public BillingInfo billingInfo;
  private final List<ApiTask> tasks = new ArrayList<>();
  private ProgressDialog progressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loginInfo = new LoginInfo(getActivity());
    billingInfo = new BillingInfo();
  }

  public void addTask(ApiTask task) {
    tasks.add(task);
  }

  @Override
  public void onDestroy() {
    for (ApiTask task : tasks) {
      // With cancel(true), a task that has not finished gets onCancelled instead of onPostExecute,
      // so no success or failure callback runs after the fragment is gone.
      task.cancel(true);
    }
    super.onDestroy();
  }

  public void showProgress() {
    progressDialog = ProgressDialog.show(getActivity(), null, null);
  }

  public void hideProgress() {
    // hideProgress needs showProgress to have been called first, and it closes only the most
    // recent dialog.
    progressDialog.dismiss();
  }
}
