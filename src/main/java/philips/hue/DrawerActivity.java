/*
 * Adds a navigation drawer to BaseActivity. onCreate places activity_base_drawer inside the base
 * container, wires the toolbar toggle and fills a RecyclerView menu. The overridden setContentView
 * then puts subclass layouts into the drawer's content container. Menu titles and icons are two
 * parallel lists indexed by position, where positions 0 and 5 are placeholders that
 * NavigationViewAdapter draws as a header and a divider. Clicks come back through onItemClick with
 * that position, and every handled position closes the drawer.
 */
package philips.hue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.philips.hue.R;

import java.util.ArrayList;
import java.util.List;

import philips.hue.bridge.BridgeConnectionChecker;
import philips.hue.data.PreferencesManager;
import philips.hue.dialogs.ThemedInfoDialog;
import philips.hue.faq.FAQActivity;
import philips.hue.lights.AddNewLightActivity;
import philips.hue.lights.groups.GroupListActivity;
import philips.hue.onboarding.HomeActivity;
import philips.hue.schedules.SchedulesActivity;
import philips.hue.settings.SettingsActivity;
import philips.hue.utils.UiUtils;

public class DrawerActivity extends BaseActivity implements NavigationViewAdapter.ItemClickListener {

    DrawerLayout drawerLayout;
    FrameLayout container;
    ActionBarDrawerToggle drawerToggle;

    /**
     * Appends eight entries whose indexes are the positions used by onItemClick and the icon
     * array. The "0" and "5" strings are never displayed, because the adapter binds text only for
     * item rows. If you reorder entries, make the same change in setupNavigationMenu and
     * onItemClick.
     */
    public void populateMenuItems(List<String> titles) {
        titles.add("0");
        titles.add(getResources().getString(R.string.home));
        titles.add(getResources().getString(R.string.schedules));
        titles.add(getResources().getString(R.string.title_activity_add_new_light));
        titles.add(getResources().getString(R.string.menu_find_bridge));
        titles.add("5");
        titles.add(getResources().getString(R.string.faq));
        titles.add(getResources().getString(R.string.settings));
    }

    @Override
    public void onItemClick(int position) {
        // Positions 0 and 5 have no case, because the adapter attaches click listeners only to
        // item rows.
        switch (position) {
            case 1:
                startActivity(new Intent(getApplicationContext(), GroupListActivity.class));
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case 2:
                Intent i = new Intent(getApplicationContext(), SchedulesActivity.class);
                i.putExtra("from_drawer", true);
                startActivity(i);
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case 3:
                startActivity(new Intent(getApplicationContext(), AddNewLightActivity.class));
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case 4:
                // Without Wi-Fi only an informational dialog appears. Otherwise the checker is
                // stopped and saved preferences are cleared before HomeActivity starts in a fresh
                // task, so nothing from the previous bridge session stays on the back stack.
                if (!UiUtils.isWifiConnected(this)) {
                    ThemedInfoDialog dialog = ThemedInfoDialog.newInstance(getString(R.string.no_connection), getString(R.string.no_wifi_message_splash),
                            getString(R.string.ok), getString(R.string.find_bridge), false);
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), "");
                } else {
                    BridgeConnectionChecker.getInstance().stop();
                    PreferencesManager.getInstance().clearAll();

                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case 6:
                startActivity(new Intent(getApplicationContext(), FAQActivity.class));
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case 7:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
        }
    }

    public void setupNavigationMenu() {
        ArrayList<String> dataset = new ArrayList<>();
        // Same order as populateMenuItems. The 0 and 5 entries are never passed to
        // setImageResource, because header and divider rows are not bound.
        Integer[] icons = new Integer[] { 0, R.drawable.home, R.drawable.schedules, R.drawable.new_light, R.drawable.bridge_icon, 5, R.drawable.faq, R.drawable.settings };

        populateMenuItems(dataset);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new NavigationViewAdapter(dataset, icons, this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override public void onBackPressed() {
        // Back first closes an open drawer; the activity handles Back only when the drawer is
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Through super this reaches BaseActivity's override, which inflates the drawer layout
        // into baseContainer; super.onCreate must run first so that container exists.
        super.setContentView(R.layout.activity_base_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        container = findViewById(R.id.container);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toolbar indicator to the drawer's current open or closed state.
        drawerToggle.syncState();

        setupNavigationMenu();
    }

    /**
     * Subclass layouts go into the drawer's content container; onCreate must have run first so
     * that container is set.
     */
    @Override public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, container, true);
    }
}
