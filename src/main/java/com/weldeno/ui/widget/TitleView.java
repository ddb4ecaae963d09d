/*
 * A white title bar with a back control and a title text, driven through the TitleViewAction
 * methods. The back control is shown only while going back is possible, and a click on it goes to
 * the EventListener given to setListener. setSize collapses or restores the bar's height when it
 * sits in a LinearLayout.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeno.moduel.floatview.TitleViewAction;
import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;

public class TitleView extends RelativeLayout implements View.OnClickListener, TitleViewAction {
    private View viewBack;
    private TextView tvTitle;
    private EventListener listener;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The layout is inflated in the constructor, so the views are ready as soon as the object
        // exists, whether it is built in code or from XML.
        super(context, attrs, defStyleAttr);

        loadXml();
        initView();
    }

    private void loadXml() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(RR.layout.ch_layout_float_title, this, true);
    }

    private void initView() {
        setBackgroundColor(Color.parseColor("#ffffff"));
        viewBack = findViewById(RR.id.ch_float_title_back);
        tvTitle = findViewById(RR.id.ch_float_title_tv);

        viewBack.setOnClickListener(this);
    }


    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(int progress, String url) {
    }

    @Override
    public void setTitle(String url) {
        // A blank page address shows as an empty title; any other value, null included, is passed
        // to setText unchanged.
        if ("about:blank".equals(url)) {
            tvTitle.setText("");
        } else {
            tvTitle.setText(url);
        }
    }

    @Override
    public void canGoBack(boolean canback) {
        // INVISIBLE rather than GONE keeps the back control's space in the layout.
        viewBack.setVisibility(canback ? VISIBLE : INVISIBLE);
    }

    public void setSize(boolean show) {
        // Acts only inside a LinearLayout parent; elsewhere the call does nothing. Hidden means a
        // height of 0, shown means 50dp.
        if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            params.height = show ? ViewUtil.dp2px(getContext(), 50) : 0;
            setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == viewBack) {
            // setListener must have been called before the back control can be clicked.
            listener.backClick();
        }
    }

    public interface EventListener {
        //点击返回
        boolean backClick();
    }
}
