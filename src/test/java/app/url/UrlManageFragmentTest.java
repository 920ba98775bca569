/*
 * Drives the URL manager screen under Robolectric against an in-process HTTP server seeded from
 * stubs/urls.tsv, and points ApiRequest at it through the api.url property. AsyncTask work is
 * caught in tasks instead of running, so each test decides when requests happen. runTasks runs the
 * queue on the test thread, then idles the main looper so results reach the screen. Helpers find
 * rows by adapter position and buttons by child index.
 */
package app.url;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.besome.sketch.bill.SubscribeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import stubs.UrlServer;

@RunWith(RobolectricTestRunner.class)
public class UrlManageFragmentTest {
  /**
   * AsyncTask work queued through the executor override in setUp; runTasks empties it in order.
   */
  private final List<Runnable> tasks = new ArrayList<>();
  private HttpServer server;
  private UrlManageFragment fragment;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the OS pick a free port, which is read back for api.url. Each test gets a new
    // server with fresh rows read from the file, so a delete or extend in one test never reaches
    // the next.
    server = UrlServer.start(0, "stubs/urls.tsv");
    System.setProperty("api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    // From here on, an AsyncTask's background step is only queued and reaches the server only in
    // runTasks, which lets tests check the loading state first.
    ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    // ClickGuard keeps its last click in a static that outlives each test. Without this reset, a
    // test's first click could fall within 500 ms of the last test's click and count as too fast.
    ClickGuard.lastClick = Long.MIN_VALUE;
  }

  @After
  public void tearDown() {
    // Stops at once without waiting for open exchanges.
    server.stop(0);
  }

  private void open(String loginId) {
    // The fragment's LoginInfo reads login_id from these preferences, so the value is committed
    // before the activity and its fragment are created.
    RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("login_id", loginId).commit();
    // setupActivity runs create, start and resume, so by the time open returns the first load is
    // already queued, or the offline layout is already showing.
    Activity activity = Robolectric.setupActivity(UrlManageActivity.class);
    fragment = (UrlManageFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
  }

  private void runTasks() {
    while (!tasks.isEmpty()) {
      tasks.remove(0).run();
    }
    // Runs main-thread work that falls due within a second, including onPostExecute for the tasks
    // just run. The looper clock moves on by that second.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private UrlManageFragment.UrlAdapter.UrlViewHolder row(int position) {
    // Gives null for a position that is not laid out, so rows can only be read after runTasks has
    // let the list bind.
    return (UrlManageFragment.UrlAdapter.UrlViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(position);
  }

  private void click(int position, int buttonType) {
    // buttonType is used as the child index, so this relies on the buttons sitting in type order:
    // 0 for extend, 1 for delete.
    row(position).exportButtons.getChildAt(buttonType).performClick();
  }

  private void answerDialog(int button) {
    // The click reaches the dialog's listener through the main looper, and any request it queues
    // then runs along with its result.
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    shadowOf(getMainLooper()).idle();
    runTasks();
  }

  private String describe(int position) {
    UrlManageFragment.UrlAdapter.UrlViewHolder row = row(position);
    // Fields are joined by " | ", and the badge marker is added only when the badge is visible;
    // the assertions compare against these exact strings.
    return row.urlText.getText() + " | " + row.expireText.getText() + " | " + row.regDateText.getText() + " | "
        + row.pkgNameText.getText() + " | " + row.appNameText.getText() + (row.expiredBadge.getVisibility() == View.VISIBLE ? " | expired badge" : "");
  }

  @Test
  public void listShowsTheSignedInUsersUrls() {
    open("demo");
    // Right after open the load is queued but has not run, so the progress layout is still
    // showing.
    assertEquals(View.VISIBLE, fragment.progressLayout.getVisibility());
    runTasks();
    assertEquals(View.GONE, fragment.progressLayout.getVisibility());
    // The seeded file holds three records for the demo login.
    assertEquals(3, fragment.recyclerView.getChildCount());
    for (int i = 0; i < 3; i++) {
      System.out.println(describe(i));
    }
    // The day count depends on today's date, so only its digits are matched; the expiry is far
    // ahead, so the count stays positive.
    assertEquals(true, describe(0).matches("http://share.example/import.jsp\\?id=MTAx \\| \\d+일 남음 \\(2099-12-31 23:59:59\\) "
        + "\\| 등록일 : 2026-03-01 09:30:00 \\| 패키지 : com.example.memo \\| 앱 이름 : 메모장"));
    // This record's expiry has passed, so the row reads as expired and shows the badge.
    assertEquals("http://share.example/import.jsp?id=MTAz | 만료됨 (2025-01-12 18:00:00) | 등록일 : 2025-01-05 18:00:00 | "
        + "패키지 : com.example.quiz | 앱 이름 : 퀴즈 | expired badge", describe(2));
  }

  @Test
  public void userWithoutUrlsSeesTheEmptyMessage() {
    // No record carries this login, so the server returns an empty JSON array.
    open("nobody");
    runTasks();
    assertEquals(View.VISIBLE, fragment.emptyText.getVisibility());
    assertEquals(View.GONE, fragment.recyclerView.getVisibility());
  }

  @Test
  public void offlineShowsRetryWhichLoadsOnceOnline() {
    ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    // With no active network, open must show the offline layout and queue no request.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    open("demo");
    assertEquals(View.VISIBLE, fragment.offlineLayout.getVisibility());
    assertEquals(0, tasks.size());
    // The saved NetworkInfo is put back before the retry so that the retry can load.
    shadowOf(connectivity).setActiveNetworkInfo(network);
    fragment.retryButton.performClick();
    runTasks();
    assertEquals(View.GONE, fragment.offlineLayout.getVisibility());
    assertEquals(3, fragment.recyclerView.getChildCount());
  }

  @Test
  public void unreachableServerEndsInTheEmptyMessage() {
    // Nothing listens on port 1, so the background request throws, and the test expects that
    // failure to end in the empty message.
    System.setProperty("api.url", "http://127.0.0.1:1/");
    open("demo");
    runTasks();
    assertEquals(View.VISIBLE, fragment.emptyText.getVisibility());
  }

  @Test
  public void arrowExpandsAndCollapsesTheDetails() {
    open("demo");
    runTasks();
    row(0).expandArrow.performClick();
    // Makes row 0 rebind before its detail visibility is checked.
    fragment.adapter.notifyItemChanged(0);
    runTasks();
    assertEquals(View.VISIBLE, row(0).detailLayout.getVisibility());
    row(0).expandArrow.performClick();
    // The collapse is checked only after runTasks has given the main looper time.
    runTasks();
    assertEquals(View.GONE, row(0).detailLayout.getVisibility());
  }

  @Test
  public void copyPutsTheShareUrlOnTheClipboard() {
    open("demo");
    runTasks();
    row(1).copyButton.performClick();
    // The clipboard gets the same share link that the row shows as its URL text.
    assertEquals("http://share.example/import.jsp?id=MTAy", fragment.clipboardManager.getPrimaryClip().getItemAt(0).getText());
    assertEquals("복사되었습니다.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void deleteAsksOnceThenRemovesTheRowOnTheServer() {
    open("demo");
    runTasks();
    click(0, 1);
    // A second click straight after the first must not open a second confirmation dialog.
    click(0, 1);
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    // Cancelling leaves all three rows in place.
    answerDialog(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(3, fragment.adapter.getItemCount());
    // answerDialog moved the looper clock on by a second, which is past ClickGuard's interval, so
    // this click is not counted as too fast.
    click(0, 1);
    answerDialog(DialogInterface.BUTTON_POSITIVE);
    assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast());
    assertEquals(2, fragment.recyclerView.getChildCount());
    // Reloading from the server shows the delete took effect: the first row is now the record that
    // used to be second.
    fragment.loadUrlList();
    runTasks();
    assertEquals(true, describe(0).startsWith("http://share.example/import.jsp?id=MTAy"));
  }

  @Test
  public void deleteRefusedByTheServerKeepsTheRow() {
    open("demo");
    runTasks();
    HashMap<String, Object> params = new HashMap<>();
    params.put("login_id", "demo");
    params.put("url_id", 101);
    // Removes the first row's record behind the screen's back. The screen's own delete then
    // matches no record, the server answers fail, and the row must stay.
    new ApiRequest().deleteUrl(params);
    click(0, 1);
    answerDialog(DialogInterface.BUTTON_POSITIVE);
    assertEquals("잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
    assertEquals(3, fragment.adapter.getItemCount());
  }

  @Test
  public void extendUnpaidOpensTheSubscriptionAndExtendsNothing() {
    open("demo");
    runTasks();
    // Extending while hasPurchase answers false opens the subscription screen for a result.
    click(2, 0);
    ShadowActivity.IntentForResult subscribe = shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
    assertEquals(SubscribeActivity.class.getName(), subscribe.intent.getComponent().getClassName());
    assertEquals(508, subscribe.requestCode);
    // Running SubscribeActivity for real yields its RESULT_CANCELED, which is passed back to the
    // fragment.
    Activity answer = Robolectric.buildActivity(SubscribeActivity.class, subscribe.intent).setup().get();
    shadowOf(fragment.getActivity()).receiveResult(subscribe.intent, shadowOf(answer).getResultCode(), null);
    // A cancelled subscription must not lead on to the extend confirmation.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void extendPaidMovesTheExpiryAWeekOn() {
    open("demo");
    runTasks();
    // The billing info is swapped only after the load has finished. The server extends a record
    // only when the request carries has_purchase Y.
    fragment.billingInfo = new BillingInfo() {
      @Override
      public boolean hasPurchase() {
        return true;
      }
    };
    click(2, 0);
    answerDialog(DialogInterface.BUTTON_POSITIVE);
    assertEquals("연장 성공!", ShadowToast.getTextOfLatestToast());
    // The server sets the expiry seven days from now, so the whole days left can read 6 or 7
    // depending on the time that passes before drawing; both are accepted.
    assertEquals(true, describe(2).matches(".*MTAz \\| [67]일 남음 .*퀴즈"));
  }

  @Test
  public void extendRefusedByTheServerKeepsTheExpiry() {
    open("demo");
    runTasks();
    click(2, 0);
    // Skips the subscription screen by handing the fragment RESULT_OK for request 508 directly.
    // The server still refuses, because the request lacks has_purchase Y, so the old expiry stays.
    fragment.onActivityResult(508, Activity.RESULT_OK, null);
    answerDialog(DialogInterface.BUTTON_POSITIVE);
    assertEquals("연장 실패!", ShadowToast.getTextOfLatestToast());
    assertEquals(true, describe(2).contains("만료됨 (2025-01-12 18:00:00)"));
  }

  @Test
  public void remainingDaysCountWholeDaysLeft() {
    UrlManageFragment fragment = new UrlManageFragment();
    // Ten days plus one hour ahead: the extra hour keeps the whole-day count at 10 despite the
    // milliseconds that pass before the call.
    String inTenDays = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(new Date().getTime() + 10 * 86400000L + 3600000L));
    assertEquals(10, fragment.calcRemainingDays(inTenDays));
    // A past expiry gives -1 and text that does not parse gives 0.
    assertEquals(-1, fragment.calcRemainingDays("20000101000000"));
    assertEquals(0, fragment.calcRemainingDays("soon"));
  }
}
