/*
 * Lists the saved auto-login accounts in a vertical RecyclerView, using the list that
 * AutoLoginUtil returns. Tapping an item's delete control opens a confirmation dialog. Confirming
 * removes the account from the list the adapter shows and then from AutoLoginUtil. The title's
 * left button and the back event both close the screen.
 */
package com.galnotra.sdk.base.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.autologin.AutoLoginSelectedAdapter;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.widget.CommonTitleView;
import com.galnotra.sdk.common.widget.ParkDialog;

import java.util.List;

@NotifyLifeCycle()
public class LocalAccountsActivity extends BaseDialogActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setContentView must run before any findViewById below. The portrait layout is paired with
    // doNotchHandler(1) and the landscape layout with doNotchHandler(2).
    if (!isLandScape()) {
      setContentView(R.layout.lilith_sdk_local_accounts_portrait);
      doNotchHandler(1);
    } else {
      setContentView(R.layout.lilith_sdk_local_accounts_landscape);
      doNotchHandler(2);
    }

    CommonTitleView titleView = findViewById(R.id.ctv_more_title);
    titleView.setOnLeftClickListener(v -> finish());

    RecyclerView rvAccounts = findViewById(R.id.rv_local_accounts);
    rvAccounts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    // This same list instance is handed to the adapter, so removing from it in the delete handler
    // is what makes the row disappear.
    final List<AutoLoginUser> accounts = AutoLoginUtil.INSTANCE.getReversedAutoLoginUsers();
    final AutoLoginSelectedAdapter adapter = new AutoLoginSelectedAdapter(this, accounts, true);
    adapter.setOnItemDeleteClickListener((view, pos) -> {
      // The item is read when the delete control is clicked, so the dialog text and the later
      // deletion both refer to the same account.
      AutoLoginUser item = accounts.get(pos);
      String name = item.getName();
      // The display name comes from the account name and its login type, and String.format places
      // it into the confirmation string.
      final String finalName = AutoLoginUtil.INSTANCE.getFinalName(this, name, item.getLoginType());
      ParkDialog dialog = new ParkDialog(this);
      dialog
          .setMessage(String.format(getString(R.string.lilith_sdk_local_account_delete_confirm), finalName))
          .setCancelable(true)
          .setNegativeBtn(getString(R.string.lilith_sdk_hint_cancel), dialog1 -> {
            if (dialog1 != null) {
              dialog1.dismiss();
            }
          })
          .setPositiveBtn(getString(R.string.lilith_sdk_local_account_delete), dialog12 -> {
            if (dialog12 != null) {
              dialog12.dismiss();
            }
            // The list removal and adapter notification come before the stored deletion. If any
            // step throws, the exception is printed and the later steps are skipped.
            try {
              accounts.remove(pos);
              adapter.notifyItemRemoved(pos);
              adapter.notifyDataSetChanged();
              AutoLoginUtil.INSTANCE.deleteAutoLoginUser(item);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          })
          .show();
    });
    rvAccounts.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                 @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every row gets a bottom gap of 10 dp converted to pixels, including the last row.
        outRect.bottom = (int) CommonWidgetUtils.dp2px(10.0F);
      }
    });
    rvAccounts.setAdapter(adapter);
  }

  @Override
  public boolean getIsHiddenTitleView() {
    return true;
  }

  @Override
  public boolean getIsFullScreen() {
    return true;
  }

  /**
   * The back event finishes the screen in the same way as the title's left button.
   */
  @Override
  protected void onBackEvent() {
    finish();
  }
}
