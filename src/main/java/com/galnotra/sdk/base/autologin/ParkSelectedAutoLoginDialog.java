/*
 * Builds an AlertDialog that shows the auto-login account picked so far and lets the user switch
 * it through a dropdown. The layout depends on the foreign or domestic region, and the initial
 * account comes from AutoLoginUtil. Tapping the account row toggles a PopupWindow list, built from
 * AutoLoginSelectedAdapter in selection mode with ParkDividerItemDecoration. Picking a row updates
 * currentLoginUser and selectedPosition and refreshes the shown icon and name. The chained setters
 * configure title, buttons and close icon, and the buttons pass currentLoginUser to their
 * callback. Builder settings such as setCancelable take effect only when show() creates the
 * dialog.
 */
package com.galnotra.sdk.base.autologin;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.AutoLoginUser;

import java.util.ArrayList;

/**
 * Description: 提供可选的一个组件，支持设置标题、一个或者两个按钮以及按钮的文案的dialog
 */
public class ParkSelectedAutoLoginDialog {

    private static final String TAG = "ParkSpinnerDialog";
    private final AlertDialog.Builder builder;
    private final LinearLayout ll_Btn_double;
    private final Button btn_cancel;
    private final Button btn_confirm_double;
    /**
     * Shared by the dropdown and every button, so a callback always gets the most recently picked
     * account.
     */
    private AutoLoginUser currentLoginUser;
    private final TextView title;
    private final ImageView ivSelectedClose;
    private AlertDialog mDialog;
    private PopupWindow popupWindow;
    /**
     * Starts at 0, so the first row is highlighted the first time the list opens.
     */
    private int selectedPosition = 0;

    public ParkSelectedAutoLoginDialog(Activity activity, ArrayList<AutoLoginUser> datas) {
        builder = new AlertDialog.Builder(activity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);

        View view;
        //国内国外使用不同布局文件
        if (LilithSDK.getInstance().isForeign()) {
            view = LayoutInflater.from(activity).inflate(R.layout.lilith_park_sdk_selected_dialog_abroad, null);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.lilith_park_sdk_selected_dialog, null);
        }

        title = view.findViewById(R.id.tv_common_dialog_title);

        ll_Btn_double = view.findViewById(R.id.ll_common_dialog_btn_double);
        btn_cancel = view.findViewById(R.id.btn_common_dialog_btn_double_cancel);
        btn_confirm_double = view.findViewById(R.id.btn_common_dialog_btn_double_confirm);
        //X关闭按钮
        ivSelectedClose = view.findViewById(R.id.iv_selected_close);
        RelativeLayout rlSelectAutoUsers = view.findViewById(R.id.rl_select_auto_users);
        TextView tvName = view.findViewById(R.id.tv_selected_name);
        ImageView ivSelectedIcon = view.findViewById(R.id.iv_selected_icon);
        ImageView ivSelectedArrow = view.findViewById(R.id.iv_selected_arrow);

        initDefaultView(activity, tvName, ivSelectedIcon);

        //使用自定义：见SingleClickListener注释
        rlSelectAutoUsers.setOnClickListener(new SingleClickListener(v -> showAutoLoginPopupWindow(activity, datas, rlSelectAutoUsers, tvName, ivSelectedIcon, ivSelectedArrow)));

        builder.setView(view);
    }

    private void showAutoLoginPopupWindow(Activity activity, ArrayList<AutoLoginUser> datas, RelativeLayout rlSelectAutoUsers, TextView tvName, ImageView ivSelectedIcon, ImageView ivSelectedArrow) {
        try {
            // Closing through dismiss runs the dismiss listener below, which restores the
            // collapsed border and arrow.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            } else {
                popupWindow = new PopupWindow(activity);
                View view = LayoutInflater.from(activity).inflate(R.layout.lilith_park_sdk_selected_list, null);
                RecyclerView rv = view.findViewById(R.id.rv_selected_auto_users);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                rv.setLayoutManager(layoutManager);
                // false selects the list mode with the time label and highlight, not the delete
                // button.
                AutoLoginSelectedAdapter adapter = new AutoLoginSelectedAdapter(activity, datas, false);
                adapter.setSelectedItemPosition(selectedPosition);
                adapter.setOnItemClickListener((v, position) -> {
                    currentLoginUser = datas.get(position);
                    selectedPosition = position;
                    // Dismissing fires the dismiss listener; the field stays set, but isShowing is
                    // then false, so the next tap builds a fresh popup.
                    popupWindow.dismiss();
                    //切换时框内ui也要刷新
                    AutoLoginUtil.INSTANCE.refreshAutoLoginIconAndName(activity, ivSelectedIcon, tvName, currentLoginUser);
                });
                rv.addItemDecoration(new ParkDividerItemDecoration(activity));
                rv.setAdapter(adapter);

                // The width is taken from the anchor at open time, so the dropdown lines up with
                // the account row.
                popupWindow.setWidth(rlSelectAutoUsers.getWidth());
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setContentView(view);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Elevation exists only from API 21, so older devices skip it.
                    popupWindow.setElevation(4);
                }
                //自动登录弹窗的背景
                popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.lilith_sdk_auto_login_border, null));
                //设置false点击外部无效
                popupWindow.setOutsideTouchable(false);
                popupWindow.setOnDismissListener(() -> {
                    //收起时恢复
                    rlSelectAutoUsers.setBackground(ContextCompat.getDrawable(activity, R.drawable.lilith_sdk_auto_login_border));
                    ivSelectedArrow.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.lilith_sdk_auto_login_expand));
                });

                // The anchor's border and arrow switch to the expanded look only after the popup
                // is shown, and the dismiss listener switches them back.
                popupWindow.showAsDropDown(rlSelectAutoUsers);
                //展开时的背景
                rlSelectAutoUsers.setBackground(ContextCompat.getDrawable(activity, R.drawable.lilith_sdk_auto_login_selected_border));
                //下拉变成上拉
                ivSelectedArrow.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.lilith_sdk_auto_login_fold));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDefaultView(Activity activity, TextView tvName, ImageView ivSelectedIcon) {
        currentLoginUser = AutoLoginUtil.INSTANCE.getLastUserFilterNotAutoLoginType();
        //初始化显示前刷新
        AutoLoginUtil.INSTANCE.refreshAutoLoginIconAndName(activity, ivSelectedIcon, tvName, currentLoginUser);
    }

    public ParkSelectedAutoLoginDialog setTitle(String title) {
        this.title.setVisibility(View.VISIBLE);
        this.title.setText(title);
        return this;
    }

    public ParkSelectedAutoLoginDialog setTitle(int title) {
        this.title.setVisibility(View.VISIBLE);
        this.title.setText(title);
        return this;
    }

    public ParkSelectedAutoLoginDialog setCancelable(boolean cancelable) {
        // Stored on the builder, so it has no effect once show() has created the dialog.
        builder.setCancelable(cancelable);
        return this;
    }

    /**
     * The close icon dismisses mDialog, which is null until show(), so tapping it earlier does
     * nothing.
     */
    public ParkSelectedAutoLoginDialog setClosable(boolean isClosable) {
        if (isClosable) {
            this.ivSelectedClose.setVisibility(View.VISIBLE);
            this.ivSelectedClose.setOnClickListener(view -> {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            });
        } else {
            this.ivSelectedClose.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * Both buttons pass currentLoginUser, so callers tell them apart only by which callback they
     * registered.
     */
    public ParkSelectedAutoLoginDialog setPositiveBtn(String content, final AutoLoginDialogCallback autoLoginCallback) {
        ll_Btn_double.setVisibility(View.VISIBLE);
        btn_confirm_double.setText(content);
        btn_confirm_double.setOnClickListener(new SingleClickListener(view -> autoLoginCallback.onResult(currentLoginUser)));
        return this;
    }

    public ParkSelectedAutoLoginDialog setNegativeBtn(String content, final AutoLoginDialogCallback autoLoginCallback) {
        ll_Btn_double.setVisibility(View.VISIBLE);
        btn_cancel.setText(content);
        btn_cancel.setOnClickListener(new SingleClickListener(view -> autoLoginCallback.onResult(currentLoginUser)));
        return this;
    }

    /**
     * Same as the positive button, but also hides the cancel button so a single confirm remains.
     */
    public ParkSelectedAutoLoginDialog setSingleConfirmBtn(String content, final AutoLoginDialogCallback autoLoginCallback) {
        ll_Btn_double.setVisibility(View.VISIBLE);
        btn_confirm_double.setVisibility(View.VISIBLE);

        btn_cancel.setVisibility(View.GONE);

        btn_confirm_double.setText(content);
        btn_confirm_double.setOnClickListener(new SingleClickListener(view -> autoLoginCallback.onResult(currentLoginUser)));
        return this;
    }

    /**
     * 展示对话框
     */
    public ParkSelectedAutoLoginDialog show() {
        try {
            // Each call builds a new dialog from the builder and stores it in mDialog, which
            // isShowing and dismiss act on.
            mDialog = builder.create();
            //自动登录弹窗的背景
            mDialog.getWindow().setBackgroundDrawableResource(R.drawable.lilith_sdk_dialog_border);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Returns false before the first show().
     */
    public boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
