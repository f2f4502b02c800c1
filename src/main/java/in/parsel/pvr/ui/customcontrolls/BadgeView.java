package in.parsel.pvr.ui.customcontrolls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count label drawn over a corner of another view. The target is put inside a FrameLayout
 * that takes its place and layout params in its parent, and the badge sits on top of it. The badge
 * shows only while it has text.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(10));
        background.setColor(Color.parseColor("#D32F2F"));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        setMinWidth(dp(20));
        setPadding(dp(6), dp(1), dp(6), dp(1));
        // Above a raised Button, which would otherwise be drawn over the badge.
        setElevation(dp(8));

        attachTo(target);
        setBadgePosition(2);
    }

    private void attachTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    /**
     * Where on the target the badge sits: 1 top left, 2 top right, 3 bottom left, 4 bottom right,
     * 5 centre.
     */
    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case 1:
                gravity = Gravity.TOP | Gravity.START;
                break;
            case 3:
                gravity = Gravity.BOTTOM | Gravity.START;
                break;
            case 4:
                gravity = Gravity.BOTTOM | Gravity.END;
                break;
            case 5:
                gravity = Gravity.CENTER;
                break;
            default:
                gravity = Gravity.TOP | Gravity.END;
                break;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(dp(4), dp(4), dp(4), dp(4));
        setLayoutParams(params);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
