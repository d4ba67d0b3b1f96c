/*
 * Lists login methods for account linking, showing each row's icon, name and a status label. For
 * each row, getLoginType checks whether the current user's bound login types include that row's
 * type. A bound row shows the linked label in the layout's own colors and is disabled. An unbound
 * row shows a blue bind prompt and stays enabled. Each row view's tag is set to the item's login
 * type so a click listener can read it from the view.
 */
package com.galnotra.sdk.special.uiless.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.base.LoginItemBean;

import java.util.ArrayList;

public class UserInfoAdapter extends BaseAdapter {

    private Activity mActivity;

    /**
     * Raw list whose elements getView casts to LoginItemBean.
     */
    private ArrayList mLocaleItemList;

    public UserInfoAdapter(Activity activity, ArrayList list) {
        mActivity = activity;
        mLocaleItemList = list;
    }

    @Override
    public int getCount() {
        if (mLocaleItemList == null) {
            return 0;
        } else {
            return mLocaleItemList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mLocaleItemList == null) {
            return null;
        } else {
            return mLocaleItemList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The nickname's layout colors are kept in its tag, so a recycled row can get them back.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.lilith_sdk_account_info_item, null);
            TextView nickname = (TextView) convertView.findViewById(R.id.lilith_sdk_account_item_nickname);
            nickname.setTag(nickname.getTextColors());
        }

        viewHolder = new ViewHolder();
        // The holder is rebuilt on every call because the row view's tag holds the login type, not
        // a holder.
        viewHolder.infoIcon = (ImageView) convertView.findViewById(R.id.lilith_sdk_account_item_icon);
        viewHolder.infoName = (TextView) convertView.findViewById(R.id.lilith_sdk_account_item_name);
        viewHolder.infoNickname = (TextView) convertView.findViewById(R.id.lilith_sdk_account_item_nickname);

        LoginItemBean itemBean = (LoginItemBean) getItem(position);
        if (itemBean != null) {
            viewHolder.infoName.setText(itemBean.getName());
            // A drawable name that cannot be found resolves to 0, so no icon is shown.
            int resIcon = mActivity.getResources().getIdentifier(itemBean.getIconName(), "drawable", mActivity.getPackageName());
            viewHolder.infoIcon.setImageResource(resIcon);

            // An empty label means the type is not bound or there is no current user; both cases
            // show the bind prompt.
            String labelText = getLoginType(itemBean.getLoginType());
            if (!labelText.isEmpty()) {
                viewHolder.infoNickname.setText(labelText);
                // Restores the colors saved at inflation, so a recycled row that was blue as a
                // bind prompt returns to its normal colors.
                viewHolder.infoNickname.setTextColor((ColorStateList) viewHolder.infoNickname.getTag());
                // Disabling the bound row gives it a disabled look; whether it still takes clicks
                // depends on how the list handles them.
                convertView.setEnabled(false);
            }else {
                convertView.setEnabled(true);
                viewHolder.infoNickname.setText(R.string.lilith_park_sdk_uiless_bind_context);
                viewHolder.infoNickname.setTextColor(mActivity.getResources().getColor(R.color.lilith_sdk_font_content_blue));
            }

            convertView.setTag(itemBean.getLoginType());
        }
        return convertView;
    }

    /**
     * Get the linked label if the login type is bound to the current user
     * @param type int
     * @return String
     */
    private String getLoginType(int type) {
        // The current user is looked up again for every row, so redrawing the list reflects new
        // bindings.
        User user = ((UserManager)SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        String labelText = "";
        // With no signed-in user, every row is treated as unbound.
        if (user == null) return labelText;
        UserInfo info = user.userInfo;
        LoginType loginType = LoginType.parseValue(type, -1);
        // Membership is checked against the parsed LoginType, so a row code the parser does not
        // recognise counts as unbound.
        if (info.getBoundLoginTypes().contains(loginType)) {
            labelText = mActivity.getResources().getString(R.string.lilith_sdk_sp_uiless_swith_or_link_linked_label);
        }
        return labelText;
    }

    private static class ViewHolder {
        ImageView infoIcon;
        TextView infoName;
        TextView infoNickname;
    }

}
