/*
 * Compound list row that inflates its own layout and configures it from XML attributes: an
 * optional recommend badge, an icon, a name, an optional tips image and an optional status text.
 * The status text and color come from one of two pairs read at construction, the enabled pair or
 * the disabled pair, and setStatus switches between them at runtime. A color of 0 counts as unset,
 * so the layout's own text color is kept in that case.
 */
package com.galnotra.sdk.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;

public class PassItemView extends RelativeLayout {


    private ImageView ivRecommend;
    private ImageView ivIcon;
    private TextView tvName;
    private ImageView tvTips;
    private TextView tvStatus;
    /**
     * Labels and colors for the two status states, kept so that setStatus can apply them again
     * later.
     */
    private String enabledStatusName;
    private String disabledStatusName;
    private int statusEnableColor;
    private int statusDisableColor;


    public PassItemView(Context context) {
        this(context, null);
    }

    public PassItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // When the view is created from code, attrs is null, so every value below falls back to
        // the default given in its get call.
        @SuppressLint("CustomViewStyleable") final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PassItemView);

        boolean showRecommend = a.getBoolean(R.styleable.PassItemView_showRecommend, false);
        boolean showTips = a.getBoolean(R.styleable.PassItemView_showTips, false);
        boolean showStatus = a.getBoolean(R.styleable.PassItemView_showStatus, false);
        // The icon is shown by default; the recommend badge, tips and status are hidden unless the
        // XML enables them.
        boolean showIcon = a.getBoolean(R.styleable.PassItemView_showIcon, true);

        Drawable drawable = a.getDrawable(R.styleable.PassItemView_iconSrc);
        String name = a.getString(R.styleable.PassItemView_itemName);

        enabledStatusName = a.getString(R.styleable.PassItemView_enabledStatusName);
        disabledStatusName = a.getString(R.styleable.PassItemView_disabledStatusName);

        // 0 is the default that means no color, so an explicit color value of 0 would also be
        // treated as unset.
        statusEnableColor = a.getColor(R.styleable.PassItemView_statusEnabledColor, 0);
        statusDisableColor = a.getColor(R.styleable.PassItemView_statusDisabledColor, 0);


        // Recycled once every value has been copied out; the TypedArray must not be read after
        // this.
        a.recycle();

        // Inflating with this as the root attaches the layout's children directly under this
        // RelativeLayout, so findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.lilith_park_sdk_pass_item, this);
        ivRecommend = findViewById(R.id.iv_pass_item_recommend);
        ivIcon = findViewById(R.id.iv_pass_item_icon);
        tvName = findViewById(R.id.tv_pass_item_name);
        tvTips = findViewById(R.id.tv_pass_item_tips);
        tvStatus = findViewById(R.id.tv_pass_item_status);

        if (showRecommend) {
            ivRecommend.setVisibility(View.VISIBLE);
        } else {
            ivRecommend.setVisibility(View.GONE);
        }
        if (showIcon) {
            ivIcon.setVisibility(View.VISIBLE);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
        if (showTips) {
            tvTips.setVisibility(View.VISIBLE);
        } else {
            tvTips.setVisibility(View.GONE);
        }
        if (showStatus) {
            tvStatus.setVisibility(View.VISIBLE);
        } else {
            tvStatus.setVisibility(View.GONE);
        }
        ivIcon.setImageDrawable(drawable);
        tvName.setText(name);

        // At construction the status view's enabled state comes from the layout, and views are
        // enabled by default, so the enabled label and color normally apply until setStatus(false)
        // is called.
        if (tvStatus.isEnabled()) {
            tvStatus.setText(enabledStatusName);
            if (statusEnableColor != 0){
                tvStatus.setTextColor(statusEnableColor);
            }
        } else {
            tvStatus.setText(disabledStatusName);
            if (statusDisableColor != 0){
                tvStatus.setTextColor(statusDisableColor);
            }
        }

    }


    /**
     * Changes only the visible text; the stored disabledStatusName stays the same, so a later
     * setStatus(false) shows the value from XML again.
     */
    public void setDisabledStatusName(String statusName) {
        tvStatus.setText(statusName);
    }

    /**
     * Sets the enabled state of both this row and the status view, then picks the label and color
     * for that state; for example, setStatus(false) shows disabledStatusName and applies
     * statusDisableColor if it is not 0.
     */
    public void setStatus(boolean status) {
        setEnabled(status);
        this.tvStatus.setEnabled(status);
        if (status) {
            tvStatus.setText(enabledStatusName);
            if (statusEnableColor != 0){
                tvStatus.setTextColor(statusEnableColor);
            }
        } else {
            tvStatus.setText(disabledStatusName);
            if (statusDisableColor != 0){
                tvStatus.setTextColor(statusDisableColor);
            }
        }
    }


    /**
     * Shows or hides the tips image at runtime, overriding the showTips attribute; showRecommend
     * does the same for the badge.
     */
    public void showTips(boolean flag) {
        if (flag) {
            tvTips.setVisibility(View.VISIBLE);
        } else {
            tvTips.setVisibility(View.GONE);
        }
    }

    public void showRecommend(boolean flag) {
        if (flag) {
            ivRecommend.setVisibility(View.VISIBLE);
        } else {
            ivRecommend.setVisibility(View.GONE);
        }
    }

    public void setIconResource(int resId) {
        ivIcon.setImageResource(resId);
    }

    public void setName(CharSequence text) {
        tvName.setText(text);
    }

}
