/*
 * Shows RFID lists on three swipeable tabs: activated, not activated and deactivated. Each page is
 * a fragment created with the matching AppConfig status value. TabLayoutMediator pairs the tab
 * titles with the ViewPager2 pages by position, so onConfigureTab and createFragment must keep the
 * same order. The Request Card button opens RequestRFIDActivity. A broadcast named after this
 * class enables or disables that button from its boolean "block" extra, and closes the screen if
 * the extras cannot be read.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.teltelio.Class.User;
import com.teltelio.Fragment.FragmentRFIDListActivated;
import com.teltelio.Fragment.FragmentRFIDListDeActivated;
import com.teltelio.Fragment.FragmentRFIDListNotActivated;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

public class RFIDListActivity extends AppCompatActivity {

    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private Button buttonRequestCard;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfidlist);

        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        buttonRequestCard = findViewById(R.id.buttonRequestCard);

        // Moves the action bar down by the status bar height so its content starts below the
        // status bar.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(RFIDListActivity.this);
        constraintLayoutActionBar.setLayoutParams(params);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // MyPagerAdapter supplies the pages, and FragmentStateAdapter creates each fragment by
        // position as the page is needed.
        viewPager.setAdapter(new MyPagerAdapter(RFIDListActivity.this));
        viewPager.endFakeDrag();

        // attach must run after setAdapter above, because TabLayoutMediator throws if the
        // ViewPager2 has no adapter yet. Positions 0 to 2 get titles. Any other position would get
        // no title, which cannot happen while getItemCount returns 3.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(getString(R.string.activated));
                } else if (position == 1) {
                    tab.setText(getString(R.string.not_activated));
                } else if (position == 2) {
                    tab.setText(getString(R.string.deactivated));
                }
            }
        }).attach();

        buttonRequestCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the request screen on top. This list stays underneath and returns when the
                // request screen closes.
                startActivity(new Intent(getBaseContext(), RequestRFIDActivity.class));
            }
        });
        // Registered with this class's name as the action, so the sender controls the button
        // through the intent's extras.
        registerReceiver(broadcastReceiver, new IntentFilter(RFIDListActivity.class.getName()));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!User.session()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RFIDListActivity.class.getName())) {
                try {
                    // getExtras() returns null for an intent with no extras, and the resulting
                    // exception is caught and finishes the screen. Extras without a "block" key
                    // read as false and enable the button.
                    if (intent.getExtras().getBoolean("block")) {
                        buttonRequestCard.setEnabled(false);
                        buttonRequestCard.setBackgroundResource(R.drawable.button_gray_border_less);
                    } else {
                        buttonRequestCard.setEnabled(true);
                        buttonRequestCard.setBackgroundResource(R.drawable.button_primary);
                    }
                } catch (Exception ignored) {
                    finish();
                }
            }
        }
    };

    /**
     * Three fixed pages, each built fresh from its status constant by position.
     */
    private class MyPagerAdapter extends FragmentStateAdapter {

        public MyPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Cases 0, 1 and 2 follow the tab title order in onCreate. The default case returns
            // the activated list, but getItemCount keeps positions from reaching it.
            switch (position) {
                case 0: {
                    return FragmentRFIDListActivated.newInstance(RFIDListActivity.this, AppConfig.ACTIVATED);
                }
                case 1: {
                    return FragmentRFIDListNotActivated.newInstance(RFIDListActivity.this, AppConfig.NOT_ACTIVATED);
                }
                case 2: {
                    return FragmentRFIDListDeActivated.newInstance(RFIDListActivity.this, AppConfig.DEACTIVATED);
                }
                default:
                    return FragmentRFIDListActivated.newInstance(RFIDListActivity.this, AppConfig.ACTIVATED);
            }
        }

        @Override
        public int getItemCount() {
            // Must match the three switch cases and the three tab titles. Raising it without
            // adding both would show the default activated page with a blank tab.
            return 3;
        }
    }
}
