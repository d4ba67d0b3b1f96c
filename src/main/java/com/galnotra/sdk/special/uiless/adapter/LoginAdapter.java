/*
 * Fills a list of login options: each row shows the item's name and a drawable looked up by name
 * at runtime. The row view's tag is set to the item's login type, so a click listener can read it
 * from the view. A null list gives zero rows.
 */
package com.galnotra.sdk.special.uiless.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.special.uiless.base.LoginItemBean;

import java.util.ArrayList;

public class LoginAdapter extends BaseAdapter {

    private Activity mActivity;

    /**
     * Raw list; every element is cast to LoginItemBean in getView, so any other element type fails
     * there.
     */
    private ArrayList mLocaleItemList;

    public LoginAdapter(Activity activity, ArrayList list) {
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
        if (convertView == null) {
            // Recycled views are reused; the holder is rebuilt on every call because the view's
            // tag carries the login type instead.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.lilith_sdk_login_item, null);
        }

        viewHolder = new ViewHolder();
        viewHolder.loginIcon = (ImageView) convertView.findViewById(R.id.lilith_sdk_login_item_login_icon);
        viewHolder.loginName = (TextView) convertView.findViewById(R.id.lilith_sdk_login_item_login_name);
        viewHolder.loginBackground = (RelativeLayout) convertView.findViewById(R.id.lilith_sdk_login_item_login);

        LoginItemBean itemBean = (LoginItemBean) getItem(position);
        if (itemBean != null) {
            viewHolder.loginName.setText(itemBean.getLoginName());
            // getIdentifier returns 0 when no drawable has that name, and a background resource of
            // 0 leaves the icon without a background.
            int resIcon = mActivity.getResources().getIdentifier(itemBean.getIconName(), "drawable", mActivity.getPackageName());
            viewHolder.loginIcon.setBackgroundResource(resIcon);
            // The tag is set only when the item is not null, so a recycled view keeps its previous
            // type otherwise.
            convertView.setTag(itemBean.getLoginType());
        }
        return convertView;
    }


    private static class ViewHolder {
        ImageView loginIcon;
        TextView loginName;
        RelativeLayout loginBackground;
    }

}
