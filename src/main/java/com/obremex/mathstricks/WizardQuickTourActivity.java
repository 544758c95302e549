/*
 * Runs a three-page walkthrough in a ViewPager with a row of dot markers and a NEXT/DONE button.
 * Paging by swipe or by button updates the dots and the label. DONE on the last page forwards the
 * launching intent's extras to ChapterStickyListActivity and finishes. Back is ignored, so DONE is
 * the only way out.
 */
package com.obremex.mathstricks;

import app.fragments.ChapterPageFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

public class WizardQuickTourActivity extends BaseActivity {

    private ViewPager viewPager;
    private QuickTourPagerAdapter pagerAdapter;
    private TextView nextButton;
    private int startPage;
    private TextView dotsText;

    /**
     * Rebuilds the markers from scratch: one per page, active at the current index, each followed
     * by two spaces. With 3 pages on index 1 it yields inactive, active, inactive.
     */
    public void updateDots() {
        String dots = "";
        for (int x = 0; x < pagerAdapter.getCount(); x++) {
            if(x == viewPager.getCurrentItem()) {
                dots += getString(R.string.dot_active)+"  ";
            }else {
                dots += getString(R.string.dot_inactive)+"  ";
            }
        }
        dotsText.setText(dots);
    }
    /**
     * Left empty, so back neither closes the tour nor moves between pages.
     */
    @Override
    public void onBackPressed() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quicktour_stickylist);
        getSupportActionBar().setTitle("Understanding UI");
        // Kept unchanged and forwarded to the chapter list when DONE is pressed.
        Bundle extras = getIntent().getExtras();

        startPage = 0;


        viewPager=findViewById(R.id.viewpager);
        nextButton = findViewById(R.id.nextButton);
        dotsText = findViewById(R.id.dots);

        pagerAdapter = new QuickTourPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPage);

        updateDots();

        // The last page is index getCount() - 1, which is 2 here. Selecting it relabels the button
        // DONE, and any other page relabels it NEXT.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Check if this is the last page
                if (viewPager.getCurrentItem() == (viewPager.getAdapter().getCount() - 1)) {
                    nextButton.setText("DONE");
                } else {
                    nextButton.setText("NEXT");
                }
                updateDots();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the last page the button opens the chapter list and finishes this activity.
                // Elsewhere it advances one page, which also fires onPageSelected.
                if (viewPager.getCurrentItem() == (viewPager.getAdapter().getCount() - 1)) {
                    Toast.makeText(WizardQuickTourActivity.this, "Done", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(WizardQuickTourActivity.this, ChapterStickyListActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                    finish();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                updateDots();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The adapter for viewpager
     */
    public class QuickTourPagerAdapter extends FragmentPagerAdapter {

        public QuickTourPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a ChapterPageFragment for its index, 0 to 2.
            return ChapterPageFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // The fixed count of 3 sets both the number of dots and the index of the DONE page.
            return 3;
        }
    }
}
