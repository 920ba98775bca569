/*
 * Adds the manager fragment as the content only on first creation. After a recreation the fragment
 * manager restores it, and adding again would stack a second copy.
 */
package app.url;

import android.app.Activity;
import android.os.Bundle;

/** The start: shows the URL manager screen. */
public class UrlManageActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction().add(android.R.id.content, new UrlManageFragment()).commit();
    }
  }
}
