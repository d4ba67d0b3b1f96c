/*
 * Binds a list of AutoLoginUser records to rows showing icon, name, UID and a last-login label.
 * The showDeleteBtn flag fixed at construction picks the mode. In delete mode a red delete button
 * replaces the time, and it is disabled on row 0. In selection mode the row at
 * selectedItemPosition gets a highlighted background. Both modes finish in initCommonView, which
 * sets the relative time text, the UID, the row click and the icon and name. Row and delete clicks
 * go to the listeners set by the caller, with the bound position.
 */
package com.galnotra.sdk.base.autologin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.AutoLoginUser;

import java.util.List;
import java.util.Locale;

public class AutoLoginSelectedAdapter extends RecyclerView.Adapter<AutoLoginSelectedAdapter.ViewHolder> {

    private final List<AutoLoginUser> mData;
    private final Context mContext;

    /**
     * Doesn't notify the adapter, so the highlight changes only when rows are bound again; set it
     * before attaching the adapter.
     */
    public void setSelectedItemPosition(int position) {
        this.selectedItemPosition = position;
    }

    /**
     * -1 matches no position, so no row is highlighted until one is set or clicked.
     */
    private int selectedItemPosition = -1;
    private final boolean mShowDeleteBtn;

    public AutoLoginSelectedAdapter(Context context, List<AutoLoginUser> data, boolean showDeleteBtn) {
        this.mData = data;
        this.mContext = context;
        this.mShowDeleteBtn = showDeleteBtn;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when items are inserted or removed.
        return position;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载 itemLayout
        View inflate = View.inflate(mContext,R.layout.lilith_park_sdk_selected_item, null);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (mShowDeleteBtn) {
            holder.time.setVisibility(View.GONE);
            holder.delete.setVisibility(View.VISIBLE);
            initShowDeleteBtnView(holder, position);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
            // Only the selected row gets the selected background; the others lose one that a
            // recycled holder may still have.
            if (position == selectedItemPosition) {
                holder.content.setBackground(ContextCompat.getDrawable(mContext, R.drawable.lilith_sdk_auto_login_item_selected_status));
            } else {
                holder.content.setBackground(null);
            }
        }

        initCommonView(holder, position);
    }

    private void initShowDeleteBtnView(ViewHolder holder, final int position) {
        //第一条不可删除
        if (position != 0) {
            // Without an SDK context this returns before the row background and name color are
            // set.
            if (SDKConfig.INSTANCE.getContext() == null) {
                return;
            }
            holder.delete.setText(SDKConfig.INSTANCE.getContext().getString(R.string.lilith_sdk_local_account_delete));
            holder.delete.setTextColor(Color.parseColor("#D32F2F"));
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemDeleteClickListener != null) {
                        itemDeleteClickListener.onItemDeleteClick(v, position);
                    }
                }
            });
            holder.delete.setEnabled(true);
        } else {
            holder.delete.setEnabled(false);
        }

        holder.content.setBackground(ContextCompat.getDrawable(mContext, R.drawable.lilith_sdk_common_border));
        holder.name.setTextColor(Color.parseColor("#333333"));
    }

    private void initCommonView(ViewHolder holder, final int position) {
        try {
            AutoLoginUser autoLoginUser = mData.get(position);
            long currentTime = System.currentTimeMillis() / 1000;
            long lastLoginTime = autoLoginUser.getLastLoginTime(); //s
            // Seconds since the last login, divided into whole minutes; abs keeps a future
            // timestamp positive. Example: 11,100 s is 185 minutes, which falls in the hour case
            // as 185 / 60 = 3 hours.
            long times = Math.abs((currentTime - lastLoginTime) / 60); //分钟数

            // Returning here leaves the time, UID, click handler and icon unbound for this row.
            if (SDKConfig.INSTANCE.getContext() == null) {
                return;
            }
            if (times == 0) {
                holder.time.setText(SDKConfig.INSTANCE.getContext().getString(R.string.lilith_sdk_auto_login_just_now));
            } else if (times < 60) {
                holder.time.setText(String.format(Locale.getDefault(), SDKConfig.INSTANCE.getContext().getString(R.string.lilith_sdk_auto_login_min_ago), times));
            } else if (times < 1440) {
                times = times / 60;
                holder.time.setText(String.format(Locale.getDefault(), SDKConfig.INSTANCE.getContext().getString(R.string.lilith_sdk_auto_login_hour_ago), times));
            } else {
                // Days come from whole hours: 2,900 minutes / 60 / 24 = 2.
                times = times / 60 / 24;
                holder.time.setText(String.format(Locale.getDefault(), SDKConfig.INSTANCE.getContext().getString(R.string.lilith_sdk_auto_login_day_ago), times));
            }

            // The label switches between "UID" and a local-language prefix by region, and the
            // number is formatted with the default locale.
            holder.appUid.setText(String.format(SDKConfig.INSTANCE.isForeign() ? "UID: %d" : "编号: %d", autoLoginUser.getAppUid()));
            // The position is captured at bind time; the selection is recorded only when a click
            // listener is set, and no notify runs, so the old highlight stays until rebinding.
            holder.content.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                    selectedItemPosition = position;
                }
            });

            AutoLoginUtil.INSTANCE.refreshAutoLoginIconAndName(mContext, holder.icon, holder.name, autoLoginUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 自定义RecyclerView的Adapter和回调接口，都是为了让RecyclerView接收点击事件
     */
    private OnItemClickListener itemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Called with the bound position when a row other than row 0 has its delete button tapped.
     */
    private onItemDeleteClickListener itemDeleteClickListener;
    public void setOnItemDeleteClickListener(onItemDeleteClickListener listener) {
        this.itemDeleteClickListener = listener;
    }
    public interface onItemDeleteClickListener {
        void onItemDeleteClick(View v, int position);
    }


    /**
     * 自定义RecyclerView的ViewHolder，缓存item中的view
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView time;
        TextView appUid;
        ImageView icon;
        LinearLayout content;
        TextView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_selected_name);
            time = itemView.findViewById(R.id.spinner_time);
            icon = itemView.findViewById(R.id.iv_selected_icon);
            content = itemView.findViewById(R.id.ll_content);
            delete = itemView.findViewById(R.id.tv_delete_account);
            appUid = itemView.findViewById(R.id.tv_app_uid);
        }
    }
}
