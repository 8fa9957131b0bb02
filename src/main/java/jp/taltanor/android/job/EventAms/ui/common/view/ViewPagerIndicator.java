/*
 * Row of radio buttons, laid out horizontally and centred, that marks the current ViewPager page.
 * setCount rebuilds one button per page and checks the first. setCurrentPosition checks a clamped
 * page index, and the RadioGroup unchecks the previous button.
 */
package jp.taltanor.android.job.EventAms.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.taltanor.android.job.EventAms.R;

/**
 * ViewPager用のインジケータバー
 */
public class ViewPagerIndicator extends RadioGroup {

    private int mCount;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 個数をセット、タッチのON/OFFをセット
     *
     * @param count   個数
     * @param touchable タッチ可否
     */
    public void setCount(int count, final boolean touchable) {
        mCount = count;
        removeAllViews();
        for (int i = 0; i < count; i++) {
            RadioButton button = (RadioButton) View.inflate(getContext(), R.layout.view_pager_indicator_radio_button, null);

            button.setFocusable(false);
            button.setClickable(true);
            if(!touchable){
                // Returning true consumes every touch, so the user cannot change the checked page,
                // while setCurrentPosition can still check buttons.
                button.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return !touchable;
                    }
                });
            }
            // The view id equals the page index, so the group's checked id matches the page
            // number.
            button.setId(i);
            addView(button);
        }

        setCurrentPosition(-1);
    }

    public void setCurrentPosition(int pageIndex) {
        // Out-of-range indexes are clamped: with mCount 3, index 5 becomes 2 and -1 becomes 0;
        // with mCount 0 any index ends as -1 and nothing is checked.
        pageIndex = (pageIndex >= mCount) ? mCount - 1 : pageIndex;
        pageIndex = (pageIndex < 0) ? ((mCount > 0) ? 0 : -1) : pageIndex;
        if (0 <= pageIndex && pageIndex < mCount) {
            ((RadioButton) getChildAt(pageIndex)).setChecked(true);
        }
    }
}
