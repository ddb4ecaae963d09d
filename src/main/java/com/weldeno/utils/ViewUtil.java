/*
 * Small view helpers: rounding dp to pixels, inflating a layout without a parent, looking up a
 * resource id by name in the app's package, appending a coloured clickable span to a TextView, and
 * blocking a button's touches until a set time has passed.
 */
package com.weldeno.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.ui.widget.CHToast;

/**
 * View相关工具
 */
public class ViewUtil {

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
        // 0.5 = 5.0, giving 5 rather than 4.
        return (int) (dp * density + 0.5f);
    }

    public static View inflateByPlugin(Context context, int layoutId) {
        // With a null root, the layout's own root layout params are not applied, and the caller
        // must attach the view.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static int getIdentifier(Context context, String type, String name) {
        // Returns 0 when no resource of that type and name exists in this package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 在TextView末尾追加一段带颜色、可点击的文字
     */
    public static void setClickableTextView(TextView textView, String text, final int color,
                                            final View.OnClickListener listener, final boolean underline) {
        SpannableString span = new SpannableString(text);
        // The span covers the whole appended text; with a null listener it is still drawn as a
        // link but a tap does nothing.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps the existing text, so each call adds one more span after it.
        textView.append(span);
        // LinkMovementMethod is what sends taps to the ClickableSpan, and a highlight colour of 0
        // stops the tapped text from being tinted.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
    }

    /**
     * 按钮在limitMillis内不响应点击，点击时提示toast
     */
    public static void setClickLimit(Button button, int limitMillis, final String toast) {
        // The deadline is fixed when the listener is set, on uptimeMillis, which does not move
        // when the wall clock is changed.
        final long unlockTime = SystemClock.uptimeMillis() + limitMillis;
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (SystemClock.uptimeMillis() >= unlockTime) {
                    // After the deadline the touch is not consumed, so the button's normal click
                    // handling runs.
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    CHToast.show(v.getContext(), toast);
                }
                // Before the deadline every event is consumed, so no click fires; the toast shows
                // once per finger release, not on down or move.
                return true;
            }
        });
    }
}
