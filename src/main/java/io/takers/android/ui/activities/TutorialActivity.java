/*
 * Runs a four-slide intro in a ViewPager, with a row of dot indicators and Skip and Next buttons.
 * Each page change redraws the dots. On the last slide, Next shows the start label and Skip is
 * hidden. Skip, pressing Next past the last slide, or tapping a tutor_finished view inside a slide
 * all call finishTutorial. That method either returns RESULT_OK to the caller when the tutorial
 * was pending, or opens the team selector or the map.
 */
package io.takers.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.base.BaseActivity;

public class TutorialActivity extends BaseActivity {

    private ViewPager pager;
    private SlidePagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dots;

    /**
     * Layout ids of the slides in display order; its length sets the page count, the dot count and
     * the last-page checks.
     */
    private int[] slideLayouts;
    private Button skipButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        pager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);

        // slideLayouts must be filled before addDots and the adapter run, because both read its
        // length.
        slideLayouts = new int[]{
            R.layout.tutor_slide1,
                R.layout.tutor_slide2,
                R.layout.tutor_slide3,
                R.layout.tutor_slide4
        };

        // adding bottom dots
        addDots(0);

        setStatusBarTransparent();

        pagerAdapter = new SlidePagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        skipButton.setOnClickListener((v) -> onSkipClick(v));
        nextButton.setOnClickListener((v) -> onNextClick(v));
    }

    private void onSkipClick(View v) {
        finishTutorial();
    }

    /**
     * Moves to the next slide, or finishes once past the last one. On slide 3 of slides 0 to 3,
     * next is 4, which is not below 4, so the tutorial ends.
     */
    private void onNextClick(View view) {
        int next = nextPosition(1);
        if (next < slideLayouts.length) {
            pager.setCurrentItem(next);
        } else {
            finishTutorial();
        }
    }

    /**
     * The listener is created along with the activity but reads slideLayouts only when a page is
     * selected, after onCreate has set it.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            addDots(position);
            if (position == slideLayouts.length - 1) {
                nextButton.setText(getString(R.string.tutorial_start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.tutorial_next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Rebuilds every dot on each call. Both colours are taken at index currentPage, so all dots
     * share that page's inactive colour and the current dot gets that page's active colour. The
     * two resource arrays therefore need at least as many entries as there are slides.
     */
    private void addDots(int currentPage) {
        dots = new TextView[slideLayouts.length];

        int[] dotsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] dotsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Each dot is a bullet character sized 35 dp.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
            dots[i].setTextColor(dotsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards against an empty slide list, where dots[currentPage] would not exist.
        if (dots.length > 0)
            dots[currentPage].setTextColor(dotsActive[currentPage]);
    }
    private int nextPosition(int dir) {
        return pager.getCurrentItem() + dir;
    }


    /**
     *  View pager adapter
     */
    public class SlidePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        /**
         * Inflates the slide for this position, attaches it to the pager and returns the view
         * itself as the page key, which isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);
            // tutor_finished is optional; only slides whose layout contains it get the finishing
            // click.
            View finished = view.findViewById(R.id.tutor_finished);
            if (finished != null) {
                finished.setOnClickListener((v) -> onFinishedClick(v));
            }
            return view;
        }

        private void onFinishedClick(View v) {
            finishTutorial();
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        /**
         * Detaches the page view that instantiateItem added.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * When the tutorial was pending, this records the preference and hands RESULT_OK back to the
     * caller. Otherwise it starts the next screen, which is TeamSelectorActivity only when the
     * user's joinTeam is "1". FLAG_ACTIVITY_CLEAR_TOP clears any activities above that screen if
     * it is already in the task.
     */
    private void finishTutorial() {
        if (AppPreferences.isTutorialPending()) {
            AppPreferences.setShowTutorial(true);
            setResult(RESULT_OK);
            finish();
        } else {
            // start the team selector or the map
            startActivity(
                new Intent(
                    this,
                    AppPreferences.getUser().joinTeam != null && AppPreferences.getUser().joinTeam.equals("1") ? TeamSelectorActivity.class : MapActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            );
            finish();
        }
    }

    /**
     * setStatusBarColor exists only from API 21, so older versions keep their default status bar.
     */
    private void setStatusBarTransparent() {
        // making notification bar transparent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
    }
}
