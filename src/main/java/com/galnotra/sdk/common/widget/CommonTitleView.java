/*
 * Builds a title bar by inflating a layout that holds a left image button, a right image button
 * and a title text, then configuring them from XML attributes. initView reads the attributes
 * first, hides each button unless its flag is set, and fills in the title only when one is given.
 * Click handlers and the title can be changed later. The setters use the three child views found
 * in initView, which every constructor reaches through the three-argument one.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.listener.SingleClickListener;

public class CommonTitleView extends RelativeLayout {

    private ImageView leftBtn;
    private ImageView rightBtn;
    private TextView titleTv;

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attributes are read and the TypedArray recycled before inflation. Both flags default
        // to false, so a button with no attribute ends up GONE.
        TypedArray t =  context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView);
        boolean showLeftDrawable = t.getBoolean(R.styleable.CommonTitleView_showLeftDrawable, false);
        boolean showRightDrawable = t.getBoolean(R.styleable.CommonTitleView_showRightDrawable, false);
        String titleContext = t.getString(R.styleable.CommonTitleView_titleContent);
        t.recycle();
        // Inflating with this as the root attaches the layout's views to this RelativeLayout,
        // which is why findViewById below finds them among its children.
        LayoutInflater.from(context).inflate(R.layout.lilith_park_sdk_common_title, this);
        leftBtn = findViewById(R.id.iv_common_title_left_btn);
        rightBtn = findViewById(R.id.iv_common_title_right_btn);
        titleTv = findViewById(R.id.tv_common_title_context);
        if (showLeftDrawable) {
            leftBtn.setVisibility(VISIBLE);
        } else {
            leftBtn.setVisibility(GONE);
        }
        if (showRightDrawable) {
            rightBtn.setVisibility(VISIBLE);
        } else {
            rightBtn.setVisibility(GONE);
        }
        // A missing or empty titleContent leaves whatever text the layout itself sets.
        if (!TextUtils.isEmpty(titleContext)) {
            titleTv.setText(titleContext);
        }
    }

    /**
     * View keeps one click listener, so each call replaces the previous one. The listener is
     * wrapped in SingleClickListener rather than set directly.
     */
    public void setOnLeftClickListener (OnClickListener clickListener) {
        leftBtn.setOnClickListener(new SingleClickListener(clickListener));
    }

    public void setOnRightClickListener (OnClickListener clickListener) {
        rightBtn.setOnClickListener(new SingleClickListener(clickListener));
    }

    /**
     * Unlike the attribute path, this sets the text even when it is null or empty.
     */
    public void setTitle(String context) {
        titleTv.setText(context);
    }
}
