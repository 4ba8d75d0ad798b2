/*
 * A station search can start from typed text or from a scan read in onActivityResult. Both end in
 * searchStation, which opens SearchResultActivity with the text as the "query" extra. The drawer
 * and an eight-row AccountAdapter list, built once in onCreate, open the other screens. close is
 * the single exit shared by the broadcast receiver and the session check in onResume, so a
 * signed-out user is sent to login whenever it runs. The receiver is registered at the end of
 * onCreate and dropped in onDestroy.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.teltelio.Adapter.AccountAdapter;
import com.teltelio.Class.Menu;
import com.teltelio.Class.User;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

/**
 * Home screen that login opens: the drawer opens the signed-in screens and the account list shows
 * the rows that AccountAdapter routes; its buttons search the stations by a typed or scanned ID or
 * name, list the stations near a place and open the saved cards. Any broadcast on its own class
 * name closes it, including the AppConfig.CLOSE_APP one sent by Alert.alertForceToUpdateApp and the
 * one of the logout dialog; without a session it goes back to login.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private EditText editTextStationId;

    /**
     * Every broadcast this receiver gets runs close, whatever its extras.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            close();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context goes through LocaleHelper.onAttach before the activity resolves any
        // resources from it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        ((NavigationView) findViewById(R.id.navigationView)).setNavigationItemSelectedListener(this);
        findViewById(R.id.imageButtonMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        editTextStationId = findViewById(R.id.editTextStationId);
        findViewById(R.id.imageButtonSearchStationByID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A query that is blank after Utils.leftRightTrim shows a snackbar instead of
                // starting a search.
                String query = Utils.leftRightTrim(editTextStationId.getText().toString());
                if (query.isEmpty()) {
                    Alert.snackbarOk(v, getString(R.string.enter_station_id_or_name));
                } else {
                    searchStation(query);
                }
            }
        });
        findViewById(R.id.imageButtonQRScanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result does not return here; it arrives in onActivityResult, where
                // IntentIntegrator.parseActivityResult decodes it. QRScannerActivity is used as
                // the capture screen.
                new IntentIntegrator(MainActivity.this).setCaptureActivity(QRScannerActivity.class).setPrompt(getString(R.string.scan_qr_code)).initiateScan();
            }
        });
        findViewById(R.id.imageButtonNearMe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NearMeActivity.class));
            }
        });
        findViewById(R.id.buttonManageCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ManageCardActivity.class));
            }
        });

        // Eight rows, each an icon and a label, are handed to AccountAdapter in this order
        // together with this activity.
        ArrayList<Menu> list = new ArrayList<>();
        list.add(new Menu(R.drawable.ic_user, getString(R.string.my_profile)));
        list.add(new Menu(R.drawable.ic_ev, getString(R.string.my_ev)));
        list.add(new Menu(R.drawable.ic_credit_card, getString(R.string.manage_card)));
        list.add(new Menu(R.drawable.ic_rfid, getString(R.string.manage_rfid_cards)));
        list.add(new Menu(R.drawable.ic_rfid_history, getString(R.string.rfid_requests)));
        list.add(new Menu(R.drawable.ic_promocode, getString(R.string.promocode)));
        list.add(new Menu(R.drawable.ic_promocode_history, getString(R.string.promocode_history)));
        list.add(new Menu(R.drawable.ic_change_password, getString(R.string.change_password)));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AccountAdapter(this, list));

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
        // Registering last means close cannot run before the views are set up.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(MainActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back with no session closes home and, through close,
        // opens login.
        if (!User.session()) {
            close();
        }
    }

    // The scanner's answer: the scanned text, a station's ID, is searched; a scan with no text is refused.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that are not the scanner's, and those are
        // ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // A cancelled scan gives null contents. It is turned into an empty string so it gets
            // the same invalid-QR snackbar as a blank code.
            String query = result.getContents() == null ? "" : Utils.leftRightTrim(result.getContents());
            if (query.isEmpty()) {
                Alert.snackbarOk(findViewById(R.id.imageButtonQRScanner), getString(R.string.invalid_QR_code));
            } else {
                searchStation(query);
            }
        }
    }

    private void searchStation(String query) {
        startActivity(new Intent(this, SearchResultActivity.class).putExtra("query", query));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes on every selection, logout included, before the chosen action runs.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_charging_activity) {
            startActivity(new Intent(this, ChargingActivityActivity.class));
        } else if (item.getItemId() == R.id.nav_charging_session) {
            startActivity(new Intent(this, ReservationListActivity.class));
        } else if (item.getItemId() == R.id.nav_account) {
            startActivity(new Intent(this, AddMoneyActivity.class));
        } else if (item.getItemId() == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (item.getItemId() == R.id.nav_logout) {
            // This only shows the confirmation dialog; the method itself does not end the
            // activity.
            Alert.alertOkButtonWithLogout(this, getString(R.string.logout), getString(R.string.do_you_want_to_logout));
        }
        // Returning false leaves the tapped item unmarked as selected in the drawer.
        return false;
    }

    // Closes the home; a signed-out user is taken back to login.
    private void close() {
        // Checked here because close also runs from broadcasts. If a session is still present,
        // only finish runs and no login screen opens.
        if (!User.session()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped so that unregistering a receiver that is not registered cannot throw out of
        // onDestroy.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }
}
