/*
 * Pages through the tutorial images in a ViewPager, keeping an indicator and one button in step
 * with the page shown. Both a swipe and a tap on the button end in showPage, which moves the
 * indicator and switches the label to "done" on the last page. A tap on the last page stores the
 * read flag through PreferencesUtil and finishes the activity.
 */
package jp.taltanor.android.job.EventAms.ui.first;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.ui.common.activity.DefaultActivity;
import jp.taltanor.android.job.EventAms.ui.common.view.ViewPagerIndicator;
import jp.taltanor.android.job.EventAms.utils.PreferencesUtil;

/**
 * チュートリアル画面
 * The last page's button records that the tutorial was read and closes it.
 */
public class TutrialActivity extends DefaultActivity {

    /**
     * Page order of the tutorial; the adapter, the indicator count, the button's bounds check and
     * its label all take their counts from PAGES.length.
     */
    private static final int[] PAGES = {R.drawable.tutrial_page_1, R.drawable.tutrial_page_2, R.drawable.tutrial_page_3};

    private ViewPager mViewPager;
    private ViewPagerIndicator mIndicator;
    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutrial);

        mViewPager = (ViewPager) findViewById(R.id.viewPager_tutrial);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.indicator_tutrial);
        mNextButton = (Button) findViewById(R.id.button_tutrial_next);

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, so identity comparison is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(TutrialActivity.this);
                page.setImageResource(PAGES[position]);
                // The adapter must add the view to the container itself; destroyItem removes that
                // same view when the page leaves the pager's cache.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator.setCount(PAGES.length, false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes arrive here too, so the indicator and label stay right whichever way the
                // page changed.
                showPage(position);
            }
        });
        mNextButton.setOnClickListener(v -> {
            // With three pages, a tap on position 2 gives next 3, which is not below 3, so the
            // read flag is stored and the screen closes instead of moving.
            int next = mViewPager.getCurrentItem() + 1;
            if (next < PAGES.length) {
                mViewPager.setCurrentItem(next);
            } else {
                PreferencesUtil.setReadTutrial(this, true);
                finish();
            }
        });
        // Setting the adapter does not fire onPageSelected for the first page, so page 0 is shown
        // explicitly.
        showPage(0);
    }

    private void showPage(int position) {
        mIndicator.setCurrentPosition(position);
        // Positions 0 and 1 show the next label; position 2, the last, shows the done label.
        mNextButton.setText(position < PAGES.length - 1 ? R.string.tutrial_button_next : R.string.tutrial_button_done);
    }
}
