/*
 * The app's home screen: a toolbar, a ViewPager2 of tab fragments linked to a TabLayout, and an
 * options menu. AppConfig flags decide which tabs exist, so the favourites tab's index is recorded
 * as tabs are added. That index is then used for the SHOW_FAVORITES extra. The menu opens settings
 * or trick cards, shares the app, or starts a purchase through a BillingManager created on first
 * use.
 */
package com.obremex.mathstricks;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager2.widget.ViewPager2;

import app.billing.BillingManager;
import app.billing.PurchaseProduct;
import app.core.AppConfig;
import app.fragments.FavoritesFragment;
import app.fragments.TabGamesFragment;
import app.fragments.TabTricksFragment;
import app.fragments.VideosTabFragment;
import app.fragments.WorkoutTabFragment;
import app.ui.TitledFragmentAdapter;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * The home screen: a toolbar over the tabs. The extra SHOW_FAVORITES opens the Favorites tab.
 */
public class MainActivity extends BaseActivity {
    public static final String SHOW_FAVORITES = "SHOW_FAVORITES";

    private TitledFragmentAdapter adapter;
    private ViewPager2 viewPager;
    /**
     * Index of the favourites tab, or -1 when AppConfig leaves it out, in which case
     * SHOW_FAVORITES is ignored.
     */
    private int favoritesTab = -1;
    /**
     * Created on the first purchase tap and reused after that.
     */
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));

        adapter = new TitledFragmentAdapter(this);
        // Running addTabs first also sets favoritesTab, which the SHOW_FAVORITES check below
        // reads.
        addTabs();
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tab_layout);
        // Titles come from the adapter by position, so each tab's label matches the fragment added
        // at that index.
        new TabLayoutMediator(tabs, viewPager, (tab, position) -> tab.setText(adapter.getTitle(position))).attach();
        if (getIntent().getBooleanExtra(SHOW_FAVORITES, false) && favoritesTab >= 0) {
            // Passing false jumps straight to the tab without a smooth scroll.
            viewPager.setCurrentItem(favoritesTab, false);
        }

        // With reminders on by default, each visit moves the practice reminder forward.
        if (AppConfig.DEFAULT_NOTIFICATION) {
            AppConfig.scheduleReminder(this);
        }
    }

    /** The tab fragments, in their order on the home screen. */
    private void addTabs() {
        adapter.addFragment(WorkoutTabFragment.newInstance(0), getString(R.string.tab_workout));
        adapter.addFragment(new TabTricksFragment(), getString(R.string.tab_tricks));
        if (AppConfig.SHOW_VIDEOS) adapter.addFragment(new VideosTabFragment(), getString(R.string.tab_videos));
        if (AppConfig.SHOW_GAMES) adapter.addFragment(TabGamesFragment.newInstance(2), getString(R.string.tab_games));
        if (AppConfig.SHOW_FAVORITES) {
            // The item count before adding is this tab's position: 4 when videos and games are
            // shown, 2 when neither is.
            favoritesTab = adapter.getItemCount();
            adapter.addFragment(FavoritesFragment.newInstance(favoritesTab), getString(R.string.tab_favorites));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Purchase items show only when their AppConfig flags are on.
        menu.findItem(R.id.action_remove_ads).setVisible(AppConfig.SHOW_IN_APP_PURCHASE);
        menu.findItem(R.id.action_practice_access).setVisible(AppConfig.SHOW_PRACTICE_PURCHASE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            AppConfig.shareApp(this);
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_trick_cards) {
            startActivity(new Intent(this, WizardStackTricksActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_remove_ads || item.getItemId() == R.id.action_practice_access) {
            if (billingManager == null) billingManager = new BillingManager(this);
            // The tapped item picks the product: remove ads buys AD_FREE and practice access buys
            // PRACTICE_ACCESS.
            billingManager.connectAndStart(null, item.getItemId() == R.id.action_remove_ads
                    ? PurchaseProduct.AD_FREE : PurchaseProduct.PRACTICE_ACCESS);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
