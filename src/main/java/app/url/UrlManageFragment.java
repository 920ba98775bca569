/*
 * Shows the signed-in user's shared URLs in a list and lets the user copy, extend or delete each
 * one. When the host activity is created, loadUrlList shows either the offline panel or the
 * loading panel and starts LoadUrlsTask, which replaces the shared urlList field and then shows
 * the list or the empty message. UrlAdapter binds each HashMap row from that same urlList. Its
 * holder's buttons record selectedPosition and then open a confirm dialog. The dialogs start
 * DeleteUrlTask or ExtendUrlTask, which read the row at that position, call the server, then
 * update urlList and notify the adapter for that one row.
 */
package app.url;

import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.besome.sketch.bill.SubscribeActivity;
import com.besome.sketch.export.ManageExportListButton;
import com.besome.sketch.export.ManageExportListButtonLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UrlManageFragment extends BaseFragment {
  public LinearLayout offlineLayout;
  public Button retryButton;
  public LinearLayout progressLayout;
  public LottieAnimationView loadingAnimation;
  public RecyclerView recyclerView;
  public TextView emptyText;
  public ClipboardManager clipboardManager;

  public UrlAdapter adapter;
  /**
   * Each row is a HashMap with the server keys url_id, reg_dt, expire_dt, pkg_name and app_name,
   * plus the client-only isCollapsed flag. The list is shared by the adapter and every task, and
   * each load replaces it as a whole.
   */
  public List<Object> urlList;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    loadUrlList();
  }

  public final void loadUrlList() {
    // Resetting to an empty list first means getItemCount reports zero rows, whether offline or
    // still loading, until the task assigns the result.
    urlList = new ArrayList<>();
    // Offline branch: only the offline panel with its retry button is visible, the animation is
    // stopped, and no request is made.
    if (!NetworkUtil.isConnected(getContext())) {
      offlineLayout.setVisibility(View.VISIBLE);
      progressLayout.setVisibility(View.GONE);
      loadingAnimation.cancelAnimation();
      recyclerView.setVisibility(View.GONE);
      emptyText.setVisibility(View.GONE);
    } else {
      offlineLayout.setVisibility(View.GONE);
      progressLayout.setVisibility(View.VISIBLE);
      loadingAnimation.playAnimation();
      recyclerView.setVisibility(View.GONE);
      emptyText.setVisibility(View.GONE);
      // Connected branch: sendRequest replaces urlList, and onSuccess or onFailure set the final
      // visibility. Each tap on the retry button runs this whole method again.
      new LoadUrlsTask(getContext()).execute();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 508 is the request code used when SubscribeActivity is launched from an extend button. On
    // RESULT_OK the extend dialog opens for the row stored in adapter.selectedPosition before that
    // launch.
    if (requestCode == 508 && resultCode == Activity.RESULT_OK) {
      confirmExtendDialog(adapter.selectedPosition);
    }
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    final ViewGroup container,
    Bundle savedInstanceState) {

    final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_url_recyclerview, container, false);

    offlineLayout = rootView.findViewById(R.id.layout_offline);
    TextView txtOfflineTitle = rootView.findViewById(R.id.txt_offline_title);
    // The offline title, retry label and empty message are set in code from StringResources rather
    // than taken from the layout.
    txtOfflineTitle.setText(StringResources.getInstance().getString(getContext(), R.string.common_word_offline_title));
    retryButton = rootView.findViewById(R.id.btn_retry);
    retryButton.setText(StringResources.getInstance().getString(getContext(), R.string.common_word_retry));
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadUrlList();
      }
    });

    progressLayout = rootView.findViewById(R.id.layout_progress);
    // onActivityCreated runs after onCreateView, so every view field is bound before loadUrlList
    // changes its visibility.
    progressLayout.setVisibility(View.GONE);
    loadingAnimation = rootView.findViewById(R.id.lottie_view_loading);

    emptyText = rootView.findViewById(R.id.txt_empty);
    emptyText.setText(StringResources.getInstance().getString(getContext(), R.string.common_message_empty_url));

    recyclerView = rootView.findViewById(R.id.recycler_view);
    recyclerView.setHasFixedSize(true);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);

    adapter = new UrlAdapter();
    recyclerView.setAdapter(adapter);

    // One clipboard reference serves the copy button of every row.
    clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  public class UrlAdapter extends RecyclerView.Adapter<UrlAdapter.UrlViewHolder> {
    /**
     * Starts at -1 and is shared by all holders, so it holds the last row whose button was tapped.
     * onActivityResult reads it after the subscription screen returns.
     */
    public int selectedPosition = -1;

    public class UrlViewHolder extends RecyclerView.ViewHolder {
      public TextView urlText;
      public ImageView copyButton;
      public TextView regDateText;
      public TextView expireText;
      public TextView pkgNameText;
      public TextView appNameText;
      public ImageView expiredBadge;
      public LinearLayout detailLayout;
      public ImageView expandArrow;
      public ManageExportListButtonLayout exportButtons;
      public LinearLayout buttonContainer;

      public UrlViewHolder(View v) {
        super(v);
        this.urlText = v.findViewById(R.id.txt_url);
        this.regDateText = v.findViewById(R.id.txt_reg_date);
        this.pkgNameText = v.findViewById(R.id.txt_pkg_name);
        this.appNameText = v.findViewById(R.id.txt_app_name);
        this.expireText = v.findViewById(R.id.txt_expire_days);
        this.expiredBadge = v.findViewById(R.id.img_expired);
        this.copyButton = v.findViewById(R.id.img_btn_copy);
        this.detailLayout = v.findViewById(R.id.detail_area);
        this.buttonContainer = v.findViewById(R.id.button_container);
        this.expandArrow = v.findViewById(R.id.img_expand_arrow);

        // The export button bar is built in code and added to each item's button_container,
        // filling it in both directions.
        exportButtons = new ManageExportListButtonLayout(getContext());
        exportButtons.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        buttonContainer.addView(exportButtons);

        exportButtons.setButtonOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Ignore rapid repeated clicks
            if (!ClickGuard.isTooFast()) {
              // The position is saved before any dialog or subscription screen opens, because the
              // result of that screen is handled later through this field.
              selectedPosition = getAdapterPosition();
              if (v instanceof ManageExportListButton) {
                switch (((ManageExportListButton) v).type) {
                  case 0:
                    // Type 0 extends the URL. With a purchase it goes straight to the confirm
                    // dialog. Without one, SubscribeActivity is launched for a result, and the
                    // dialog appears only if that screen returns RESULT_OK. SINGLE_TOP stops the
                    // activity from being launched again if it is already on top.
                    if (billingInfo.hasPurchase()) {
                      confirmExtendDialog(selectedPosition);
                    } else {
                      Intent intent = new Intent(getContext(), SubscribeActivity.class);
                      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                      startActivityForResult(intent, 508);
                    }
                    break;
                  case 1:
                    // Type 1 deletes the URL after confirmation. Any other button type falls
                    // through and does nothing.
                    confirmDeleteDialog(selectedPosition);
                    break;
                }
              }
            }
          }
        });

        expandArrow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectedPosition = getAdapterPosition();
            // The expanded state is kept in the row map, not the holder, so a recycled holder
            // picks up each row's own state when it rebinds. A missing key counts as collapsed, so
            // the first tap expands.
            HashMap<String, Object> data = (HashMap<String, Object>) urlList.get(selectedPosition);
            if (!data.containsKey("isCollapsed")) {
              data.put("isCollapsed", false);
              expandDetail();
            } else {
              if (MapUtil.getBoolean(data, "isCollapsed")) {
                data.put("isCollapsed", false);
                expandDetail();
              } else {
                data.put("isCollapsed", true);
                collapseDetail();
              }
            }
          }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectedPosition = getAdapterPosition();
            // The copied link is built the same way as the text onBindViewHolder shows, from
            // url_id passed through UrlIdEncoder, so the clipboard matches the row.
            HashMap<String, Object> urlData = (HashMap<String, Object>) urlList.get(selectedPosition);
            ClipData clip = ClipData.newPlainText(
              "Download Data URL",
              "http://share.example/import.jsp?id=" + UrlIdEncoder.encode(MapUtil.getInt(urlData, "url_id"))
            );
            clipboardManager.setPrimaryClip(clip);
            ToastUtil.makeToast(getContext(), StringResources.getInstance().getString(getContext(), R.string.common_message_complete_copy), Toast.LENGTH_SHORT).show();
          }
        });
      }

      public void expandDetail() {
        // The detail area is made visible before the expand animation so it has space to grow
        // into. The arrow turns to -180, the same rotation onBindViewHolder uses for expanded
        // rows.
        detailLayout.setVisibility(View.VISIBLE);
        AnimationUtil.rotate(expandArrow, -180.0f, null);
        AnimationUtil.expand(detailLayout, 200, null);
      }

      public void collapseDetail() {
        AnimationUtil.rotate(expandArrow, 0.0f, null);
        // The detail area is hidden only in onAnimationEnd, so it stays on screen while it shrinks
        // over the same 200 duration used by expand.
        AnimationUtil.collapse(detailLayout, 200, new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            detailLayout.setVisibility(View.GONE);
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }
        });
      }
    }

    @Override
    public UrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_url_recyclerview, parent, false);

      return new UrlViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UrlViewHolder holder, int position) {
      // Every bind recomputes the URL, labels and expiry state from the row map. After an
      // expire_dt change, notifyItemChanged therefore refreshes both the label and the badge.
      HashMap<String, Object> urlData = (HashMap<String, Object>) urlList.get(position);
      holder.urlText.setText("http://share.example/import.jsp?id=" + UrlIdEncoder.encode(MapUtil.getInt(urlData, "url_id")));
      holder.regDateText.setText(formatRegDateLabel(MapUtil.getString(urlData, "reg_dt")));

      int remainingDays = calcRemainingDays(MapUtil.getString(urlData, "expire_dt"));
      holder.expireText.setText(formatExpireLabel(remainingDays, MapUtil.getString(urlData, "expire_dt")));

      // The badge shows only when calcRemainingDays returns -1. A parse failure returns 0 and is
      // shown as a valid row without the badge.
      if (remainingDays < 0) {
        holder.expiredBadge.setVisibility(View.VISIBLE);
      } else {
        holder.expiredBadge.setVisibility(View.GONE);
      }

      holder.pkgNameText.setText(formatPackageLabel(MapUtil.getString(urlData, "pkg_name")));
      holder.appNameText.setText(formatAppNameLabel(MapUtil.getString(urlData, "app_name")));

      // New rows default to collapsed, and the key is written into the shared map so the arrow
      // handler finds the same state.
      if (!urlData.containsKey("isCollapsed")) {
        urlData.put("isCollapsed", true);
      }

      if (MapUtil.getBoolean(urlData, "isCollapsed")) {
        holder.detailLayout.setVisibility(View.GONE);
        holder.expandArrow.setRotation(0.0f);
      } else {
        holder.detailLayout.setVisibility(View.VISIBLE);
        holder.expandArrow.setRotation(-180.0f);
      }

      // Wrap-content height is restored on every bind, so the detail area's size follows its
      // content whatever height was set on the reused view before.
      holder.detailLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getItemCount() {
      return urlList.size();
    }
  }

  public class LoadUrlsTask extends ApiTask {
    public LoadUrlsTask(Context context) {
      super(context);
      // The task registers itself with the fragment through addTask when it is constructed, before
      // execute is called.
      UrlManageFragment.this.addTask(this);
    }

    @Override
    public void sendRequest() {
      ApiRequest apiRequest = new ApiRequest();
      HashMap<String, Object> param = new HashMap<>();
      param.put("login_id", loginInfo.getLoginId());
      param.put("session_id", loginInfo.getSessionId());
      // This assigns the shared field directly, replacing the empty list set by loadUrlList. The
      // result may be null, which onSuccess checks.
      urlList = apiRequest.getUrlList(param);
    }

    @Override
    public void onSuccess() {
      progressLayout.setVisibility(View.GONE);
      loadingAnimation.cancelAnimation();
      recyclerView.setVisibility(View.VISIBLE);
      // A null or empty result shows the empty message in place of the list.
      if (urlList == null
          || urlList.size() <= 0) {
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.getAdapter().notifyDataSetChanged();
      } else {
        emptyText.setVisibility(View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
      }
    }

    @Override
    public void onFailure(String exception) {
      progressLayout.setVisibility(View.GONE);
      loadingAnimation.cancelAnimation();
      recyclerView.setVisibility(View.GONE);
      // A failed request shows the same empty message as a successful empty result. Only the
      // offline retry button calls loadUrlList again.
      emptyText.setVisibility(View.VISIBLE);
      recyclerView.getAdapter().notifyDataSetChanged();
    }
  }

  public class DeleteUrlTask extends ApiTask {
    /**
     * Fixed at construction. sendRequest and onSuccess both index urlList with it.
     */
    public int position;
    public String response;

    public DeleteUrlTask(Context context, int position) {
      super(context);
      UrlManageFragment.this.addTask(this);
      this.position = position;
    }

    @Override
    public void sendRequest() {
      ApiRequest apiRequest = new ApiRequest();
      HashMap<String, Object> param = new HashMap<>();
      param.put("login_id", loginInfo.getLoginId());
      param.put("session_id", loginInfo.getSessionId());
      // The url_id is read from the row at the time the request is sent, not when the dialog
      // opened.
      param.put("url_id", MapUtil.getInt((HashMap<String, Object>) urlList.get(position), "url_id"));
      response = apiRequest.deleteUrl(param);
    }

    @Override
    public void onSuccess() {
      // Only the exact string "fail" counts as a rejection. Any other response removes the row,
      // and notifyItemRemoved moves every later row up by one position.
      if (response.equals("fail")) {
        ToastUtil.makeToast(getContext(), StringResources.getInstance().getString(getContext(), R.string.common_message_try_later), Toast.LENGTH_SHORT).show();
      } else {
        urlList.remove(position);
        recyclerView.getAdapter().notifyItemRemoved(position);
        ToastUtil.makeToast(getContext(), StringResources.getInstance().getString(getContext(), R.string.common_message_complete_delete), Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onFailure(String exception) {
      ToastUtil.makeToast(getContext(), StringResources.getInstance().getString(getContext(), R.string.common_message_try_later), Toast.LENGTH_SHORT).show();
    }
  }

  public class ExtendUrlTask extends ApiTask {
    public int position;
    public String response;

    public ExtendUrlTask(Context ctx, int selectedPosition) {
      super(ctx);
      UrlManageFragment.this.addTask(this);
      // The progress indicator appears as soon as the confirm dialog creates the task. Both
      // onSuccess and onFailure hide it.
      showProgress();
      position = selectedPosition;
    }

    @Override
    public void sendRequest() {
      ApiRequest apiRequest = new ApiRequest();
      HashMap<String, Object> param = new HashMap<>();
      param.put("login_id", loginInfo.getLoginId());
      param.put("session_id", loginInfo.getSessionId());
      param.put("url_id", MapUtil.getInt((HashMap<String, Object>) urlList.get(position), "url_id"));
      // The purchase flag is sent as Y or N, based on billingInfo when the request runs.
      param.put("has_purchase", billingInfo.hasPurchase() ? "Y" : "N");
      response = apiRequest.extendUrl(param);
    }

    @Override
    public void onSuccess() {
      hideProgress();
      // A null, empty or "fail" response counts as a failure. Any other text becomes the row's
      // expire_dt, which onBindViewHolder then parses with the yyyyMMddHHmmss pattern to refresh
      // the label and badge.
      if (response == null || response.length() <= 0 || response.equals("fail")) {
        ToastUtil.makeToast(getContext(), "연장 실패!", Toast.LENGTH_SHORT).show();
      } else {
        ((HashMap<String, Object>) urlList.get(position)).put("expire_dt", response);
        recyclerView.getAdapter().notifyItemChanged(position);
        ToastUtil.makeToast(getContext(), "연장 성공!", Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onFailure(String exception) {
      hideProgress();
      ToastUtil.makeToast(getContext(), "연장 실패!", Toast.LENGTH_SHORT).show();
    }
  }

  public final String formatRegDateLabel(String date) {
    DateConverter converter = new DateConverter();
    // reg_dt is expected in the compact yyyyMMddHHmmss form and is shown with dashes and colons
    // after the localized label.
    String formatted = converter.convertFormat(date, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
    return StringResources.getInstance().getString(getContext(), R.string.common_word_reg_date) + " : " + formatted;
  }

  // Whole days until expiry; -1 once expired, 0 if a date can't be parsed
  public final int calcRemainingDays(String expireDate) {
    DateConverter converter = new DateConverter();
    // Both instants go through the same pattern, so they are compared at whole-second precision in
    // the default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    try {
      long expireMillis =
        sdf.parse(converter.formatDate(expireDate, "yyyyMMddHHmmss")).getTime();
      long currentMillis =
        sdf.parse(converter.getCurrentDate("yyyyMMddHHmmss")).getTime();

      if (expireMillis <= currentMillis) {
        return -1;
      }
      // Integer division drops partial days. An expiry 36 hours away gives 129,600,000 /
      // 86,400,000 = 1. An expiry 5 hours away gives 0, the same value as a parse failure.
      return (int) ((expireMillis - currentMillis) / (24 * 60 * 60 * 1000));
    } catch (Exception e) {
      return 0;
    }
  }

  public final String formatExpireLabel(int days, String rawDate) {
    String formattedDate = new DateConverter().convertFormat(
      rawDate, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"
    );

    if (days < 0) {
      return StringResources.getInstance().getString(getContext(), R.string.text_expired)
          + " (" + formattedDate + ")";
    }

    // days fills the url_text_valid_days format. Both branches add the formatted expiry date in
    // parentheses.
    return StringResources.getInstance().getFormattedString(getContext(), R.string.url_text_valid_days, days)
        + " (" + formattedDate + ")";
  }

  /**
   * Builds the label as the localized word, then " : ", then the value. A null value is joined as
   * the text "null".
   */
  public final String formatPackageLabel(String pkg) {
    return StringResources.getInstance().getString(getContext(), R.string.common_word_package) + " : " + pkg;
  }

  public final String formatAppNameLabel(String appName) {
    return StringResources.getInstance().getString(getContext(), R.string.common_word_appname) + " : " + appName;
  }

  /**
   * The positive button starts ExtendUrlTask for the given position. The negative button only
   * closes the dialog.
   */
  public final void confirmExtendDialog(int position) {
    final AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
    dialog.setTitleText("URL 유효 기간 연장");
    dialog.setIconResource(R.drawable.refresh_icon_96);
    dialog.setMessageText("URL의 유효기간을 현재로부터 7일 이후로 연장합니다. 계속 하시겠습니까?");
    dialog.setPositiveButton("확인", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The task is created before the dialog closes, and its constructor already shows the
        // progress indicator.
        new ExtendUrlTask(getContext(), position).execute();
        dialog.dismiss();
      }
    });
    dialog.setNegativeButton(StringResources.getInstance().getString(getContext(), R.string.common_word_cancel), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Same dialog layout as for extending. The row leaves the list only after the server answers
   * with anything other than "fail".
   */
  public final void confirmDeleteDialog(final int position) {
    final AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
    dialog.setTitleText("URL 삭제");
    dialog.setIconResource(R.drawable.delete_96);
    dialog.setMessageText("URL을 삭제합니다. 삭제 후에는 복구가 불가능합니다. 계속 하시겠습니까?");
    dialog.setPositiveButton("삭제", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is captured when the dialog opens. The delete request reads url_id from
        // whatever row is at that index when the task runs.
        new DeleteUrlTask(getContext(), position).execute();
        dialog.dismiss();
      }
    });
    dialog.setNegativeButton(StringResources.getInstance().getString(getContext(), R.string.common_word_cancel), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }
}
