/*
 * Shows a user's charging sessions for a chosen date range as a chart and a paged list, both
 * loaded from the authenticated API. onCreate sets the default range to today and the six days
 * before it. It then wires the buttons, the scroll pager and a broadcast receiver, and calls
 * loadPage. loadPage requests page 0, rebuilds graphList and activityList from the reply and shows
 * the chart in Spent mode, while loadNextPage, driven by the scroll listener, appends later pages
 * to activityList. The fields startDate, endDate, currentPage, totalPages, isLoading and
 * isLastPage are shared by these steps, so every range change is followed by loadPage to restart
 * paging. Failed loads show the error panel in loadPage or a snackbar in loadNextPage, and a 401
 * in loadPage or a missing-account reply clears the stored user and shows an alert.
 */
package com.teltelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.gson.Gson;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.ChargingActivityResponse;
import com.teltelio.Adapter.ChargingActivityAdapter;
import com.teltelio.Adapter.FragmentGraph;
import com.teltelio.Class.ChargingActivity;
import com.teltelio.Class.GraphData;
import com.teltelio.Class.User;
import com.teltelio.Custom.PaginationScrollListener;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.LocaleHelper;
import com.teltelio.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lives from onCreate to onDestroy with one receiver registered in between. activityList is handed
 * to chargingActivityAdapter once in onCreate and is afterwards only cleared, filled or appended
 * in place, each time followed by notifyDataSetChanged.
 */
public class ChargingActivityActivity extends AppCompatActivity {

    //Initializing Layout editor field
    private ConstraintLayout constraintLayoutActionBar;
    private ImageButton imageButtonBack;
    private CardView cardViewGraph;
    private Button buttonPeriod, buttonSpent, buttonKwh;
    private FrameLayout frameLayoutGraph;
    private RecyclerView recyclerView;
    private NestedScrollView nestedScrollView;
    private ProgressBar progressBar;
    /**
     * Error panel shared by every failure state in loadPage; its image and both texts are
     * rewritten each time before it is made visible.
     */
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle;
    private TextView textViewErrorDescription;
    private Button buttonTryAgain;

    //Declaring Events field
    private Calendar calendar;
    /**
     * Range as a pair of epoch milliseconds. The presets store the local start and end instants,
     * while a custom pick stores the picker's values unchanged. Requests read startDate and
     * endDate instead, and dateRangePicker only checks this pair for null.
     */
    private Pair<Long, Long> dateRangeSelection;
    /**
     * The instants every request is built from. loadPage and loadNextPage format both ends the
     * same way, so pages fetched while scrolling cover the same range as page 0 until the range
     * changes and loadPage runs again.
     */
    private Date startDate,endDate;

    //Declaring Implements field
    private ApiInterface apiService;

    //Declaring ChargingActivity list field
    private ChargingActivityAdapter chargingActivityAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<ChargingActivity> activityList;
    /**
     * currentPage is the number of the next page to request: loadPage sends 0 and then sets it to
     * 1, loadMoreItems bumps it after each request, and failures roll it back. totalPages is
     * ceil(total / limit) from the latest reply. pageLimit takes the limit the server reports,
     * while both requests send AppConfig.LIST_LIMIT.
     */
    private int currentPage=0,totalPages=0,pageLimit=AppConfig.LIST_LIMIT;
    /**
     * Boxed flags read by the scroll listener through the overrides in onCreate: isLoading is true
     * while a next-page request is in flight, and isLastPage is set once currentPage reaches
     * totalPages.
     */
    private Boolean isLoading=false,isLastPage=false;

    //Declaring ChargingActivity graph list field
    ArrayList<GraphData> graphList;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The incoming context is passed through LocaleHelper.onAttach before the activity is
        // attached, so the getString calls below resolve against the context that call returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_activity);

        //Binding layout editor field
        constraintLayoutActionBar = findViewById(R.id.constraintLayoutActionBar);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        cardViewGraph = findViewById(R.id.cardViewGraph);
        buttonPeriod = findViewById(R.id.buttonPeriod);
        frameLayoutGraph = findViewById(R.id.frameLayoutGraph);
        buttonSpent = findViewById(R.id.buttonSpent);
        buttonKwh = findViewById(R.id.buttonKwh);
        recyclerView = findViewById(R.id.recyclerView);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        progressBar = findViewById(R.id.progressBar);
        constraintLayoutError = findViewById(R.id.constraintLayoutError);
        imageViewError = findViewById(R.id.imageViewError);
        textViewErrorTitle = findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);

        // Built from the authenticated Retrofit client; this one instance serves both loadPage and
        // loadNextPage.
        apiService = ApiClient.getAuthClient().create(ApiInterface.class);
        //Screen design setting
        {
            //Setting margin on constraint layout action bar for below notch screen
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayoutActionBar.getLayoutParams();
            layoutParams.topMargin = Utils.getStatusBarHeight(this);
            constraintLayoutActionBar.setLayoutParams(layoutParams);

            // Starts with only the error panel visible; loadPage at the end of onCreate swaps it
            // for the progress bar when online, or fills it with the offline message otherwise.
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            cardViewGraph.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        //Events setting
        {
            //Initializing calendar object
            calendar = Calendar.getInstance();
            //Setting today date to calendar object
            calendar.setTime(new Date());
            //Subtracting 6 day as last day from calendar object
            calendar.add(Calendar.DAY_OF_YEAR,-6);
            //Getting last day date from calendar object
            startDate= calendar.getTime();
            //Getting today date
            endDate=new Date();
            //Converting date to long millisecond
            dateRangeSelection=new Pair<Long, Long>(startDate.getTime(),endDate.getTime());
        }

        //Graph items setting
        {
            // Chart points, refilled by each successful loadPage and passed to every FragmentGraph
            // that the Spent and kWh buttons create.
            graphList=new ArrayList<>();
        }

        //Recycler view charging activity items setting
        {
            //Initializing charging activity item list
            activityList =new ArrayList<>();
            //Initializing charging activity adapter
            chargingActivityAdapter =new ChargingActivityAdapter(this, activityList);
            //Initializing linear layout manger
            linearLayoutManager =new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
            //Attaching linear layout to recycler view
            recyclerView.setLayoutManager(linearLayoutManager);
            //Settings has fixed size of recycler view
            recyclerView.hasFixedSize();
            //Attaching adapter to recycler view
            recyclerView.setAdapter(chargingActivityAdapter);
        }

        //Focusing graph on load
        nestedScrollView.getParent().requestChildFocus(frameLayoutGraph, frameLayoutGraph);

        //Method binding
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar back button through onBackPressed, which finishes the
                // activity.
                onBackPressed();
            }
        });

        // Each tap builds a fresh popup from menu_period. Each preset updates the label,
        // recomputes startDate and endDate from the current time and reloads from page 0.
        buttonPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(ChargingActivityActivity.this, v);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.menu_period, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Subtracting 6 days makes today the seventh day: on the 10th, the
                            // range runs from the 4th at the current clock time up to now.
                            case R.id.nav_last_7_days:
                                buttonPeriod.setText(getString(R.string.last_7_days));
                                calendar = Calendar.getInstance();
                                calendar.setTime(new Date());
                                calendar.add(Calendar.DAY_OF_YEAR, -6);
                                startDate = calendar.getTime();
                                endDate = new Date();
                                dateRangeSelection = new Pair<Long, Long>(startDate.getTime(), endDate.getTime());
                                loadPage(ChargingActivityActivity.this);
                                return true;
                            // Goes 30 days back from now, so on the 31st the range starts on the
                            // 1st at the current clock time and ends now.
                            case R.id.nav_last_30_days:
                                buttonPeriod.setText(getString(R.string.last_30_days));
                                calendar = Calendar.getInstance();
                                calendar.setTime(new Date());
                                calendar.add(Calendar.DAY_OF_YEAR, -30);
                                startDate = calendar.getTime();
                                endDate = new Date();
                                dateRangeSelection = new Pair<Long, Long>(startDate.getTime(), endDate.getTime());
                                loadPage(ChargingActivityActivity.this);
                                return true;
                            // Nothing changes here; the label, range and reload are applied only
                            // if the picker's positive button returns a start day.
                            case R.id.nav_custom:
                                dateRangePicker();
                                return true;
                            // Returning false leaves any other menu id unhandled.
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });

        // The button reads the spent string followed by the currency symbol from AppConfig in
        // brackets, giving the chart's amounts a unit.
        buttonSpent.setText(getString(R.string.spent) + " (" + AppConfig.currencySymbol() + ")");
        buttonSpent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new FragmentGraph is made on every tap. setData is called through the class
                // before the replace, so the fragment gets the points from the last successful
                // loadPage in Spent mode.
                FragmentGraph fragmentGraph=new FragmentGraph();
                FragmentGraph.setData(graphList,"Spent");
                fragmentChange(fragmentGraph);
            }
        });

        buttonKwh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the Spent button but passes kWh, which switches the chart to energy
                // values from the same graphList.
                FragmentGraph fragmentGraph=new FragmentGraph();
                FragmentGraph.setData(graphList,"kWh");
                fragmentChange(fragmentGraph);
            }
        });

        //Implements pagination scroll listener
        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Skips the call while a page request is in flight. loadNextPage receives the page
                // number before the increment, so after loadPage the first scroll asks for page 1
                // and leaves currentPage at 2.
                if (isLoading==false){
                    loadNextPage(ChargingActivityActivity.this,currentPage);
                    currentPage++;
                }
            }

            // These overrides give PaginationScrollListener, built around linearLayoutManager, the
            // activity's current paging state.
            @Override
            public int getTotalPageCount() {
                return totalPages;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        //Method binding
        this.buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the whole first-page load, which resets the lists and the paging state on
                // success.
                loadPage(ChargingActivityActivity.this);
            }
        });

        // First load, using the default seven-day range set above.
        loadPage(this);

        //Receiver registration
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(ChargingActivityActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** On Activity Pressed to GoBack Event */
    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so the graph fragments that fragmentChange
        // pushed on the back stack are not popped; one back press closes the screen.
        finish();
    } //onBackPressed Method end

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate, so coming back to this
        // screen after the session has ended closes it.
        if (User.session()==false){
            finish();
        }
    }

    /**
     * Receives intents whose action is this class's name. The filter is registered as not exported
     * in onCreate, so broadcasts from other apps are not delivered to it.
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ChargingActivityActivity.class.getName())) {
                try {
                    // An extra named action equal to UPDATE_FEEDBACK, ignoring case, updates one
                    // row, and any other value closes the screen. A missing extras bundle or
                    // action string throws and lands in the catch below.
                    if (intent.getExtras().getString("action").equalsIgnoreCase(AppConfig.UPDATE_FEEDBACK)) {
                        Gson gson = new Gson();
                        // The chargingActivity extra carries a JSON form of ChargingActivity; Gson
                        // rebuilds it, and the adapter's setItem applies it.
                        ChargingActivity chargingActivity = gson.fromJson(intent.getExtras().getString("chargingActivity"), ChargingActivity.class);
                        chargingActivityAdapter.setItem(chargingActivity);
                    } else {
                        finish();
                    }
                } catch (Exception ex) {
                    // Any failure while reading, parsing or applying the extras also finishes the
                    // activity.
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the empty catch keeps onDestroy from failing in that case.
            unregisterReceiver(broadcastReceiver);
        }
        catch (Exception ex){
        }
    }

    /** Fragment GraphData Change Event */
    private void fragmentChange(Fragment fragment){
        // Replaces whatever frameLayoutGraph holds with the given fragment. The isDestroyed check
        // skips the transaction once the manager has been torn down, because committing there
        // would throw IllegalStateException.
        FragmentManager fragmentManager=getSupportFragmentManager();
        if (fragmentManager.isDestroyed()==false) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.frameLayoutGraph, fragment);
            // Each replacement is added to the back stack with no name; because onBackPressed
            // finishes the activity, the back button does not pop these entries.
            ft.addToBackStack(null);
            ft.commit();
        }
    } //fragmentChange Method end

    private void dateRangePicker(){
        // Switches the process default locale and the resources configuration to the app's chosen
        // language before the picker is built. From here on, Locale.getDefault() in the period
        // label and in the request formatting of both loaders returns that language.
        Locale locale = new Locale(LocaleHelper.getLanguage(this));
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // setLayoutDirection exists only from API 17, so it is guarded; it gives the configuration
        // the direction of the chosen language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        // Range picker with an empty title and the app's calendar theme.
        MaterialDatePicker.Builder<Pair<Long, Long>> builder= MaterialDatePicker.Builder.dateRangePicker();
        builder.setTitleText("");
        builder.setTheme(R.style.CalenderTheme);
        // For example, in UTC+2 a local midnight is 22:00 UTC on the day before, and adding the
        // two-hour offset moves it to 00:00 UTC on the local day. Preset times are not midnights,
        // but adding the offset still keeps each instant on its local calendar day.
        if (dateRangeSelection!=null) {
            // The picker reads its longs as UTC days, so it gets the local days as UTC midnights.
            builder.setSelection(new Pair<Long, Long>(startDate.getTime()+TimeZone.getDefault().getOffset(startDate.getTime()), endDate.getTime()+TimeZone.getDefault().getOffset(endDate.getTime())));
        }
        MaterialDatePicker<Pair<Long, Long>> materialDatePicker=builder.build();
        // Passes the locale-adjusted configuration to the picker fragment before it is shown.
        materialDatePicker.onConfigurationChanged(configuration);
        // The picker's own toString serves as the fragment tag.
        materialDatePicker.show(getSupportFragmentManager(),materialDatePicker.toString());
        materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(Pair<Long, Long> selection) {
                dateRangeSelection=selection;
                Long first=dateRangeSelection.first;
                Long second=dateRangeSelection.second;
                // A null start leaves the range, the label and the list as they were.
                if (first!=null) {
                    // The picker gives UTC midnights; each is taken back to the same day's local
                    // midnight.
                    startDate = new Date(first-TimeZone.getDefault().getOffset(first));
                    // With no end day, the range collapses to the single start day, and both ends
                    // get the same local midnight.
                    if (second==null){
                        endDate=new Date(first-TimeZone.getDefault().getOffset(first));
                    }
                    else {
                        endDate = new Date(second-TimeZone.getDefault().getOffset(second));
                    }
                    // The label uses the MMM dd, yyyy pattern in the default locale set above,
                    // with the two local days joined by a dash.
                    String period=new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(startDate)+" - "+new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(endDate);
                    buttonPeriod.setText(period);
                    // Reloads from page 0 with the new range.
                    loadPage(ChargingActivityActivity.this);
                }
            }
        });
    }

    /** Loading Charging activity Event */
    private void loadPage(Context context){
        // Offline skips the request and shows the network error panel in the else branch at the
        // end.
        if (Utils.isOnline(context)){
            // Shows only the progress bar while the first page loads. buttonTryAgain is made
            // visible here because the empty-result branch hides it.
            progressBar.setVisibility(View.VISIBLE);
            constraintLayoutError.setVisibility(View.GONE);
            cardViewGraph.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            buttonTryAgain.setVisibility(View.VISIBLE);

            String fromDate,toDate;
            // Both ends are formatted as local date-time strings and passed to
            // Utils.localDateToUTCDateTime with the date-only pattern; the only difference between
            // them is the final flag, false for the start and true for the end.
            fromDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(startDate);
            fromDate= Utils.localDateToUTCDateTime(fromDate,"yyyy-MM-dd",false);
            toDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(endDate);
            toDate = Utils.localDateToUTCDateTime(toDate, "yyyy-MM-dd", true);
            // Always requests page 0 with AppConfig.LIST_LIMIT, whatever currentPage holds,
            // because this call starts the list over; AppConfig's timestamp is sent with each
            // request.
            Call<ChargingActivityResponse> chargingActivityResponseCall=apiService.chargingActivity(User.userId,AppConfig.ORG_ID,fromDate,toDate,0,AppConfig.LIST_LIMIT,AppConfig.timestamp());
            chargingActivityResponseCall.enqueue(new Callback<ChargingActivityResponse>() {
                @Override
                public void onResponse(Call<ChargingActivityResponse> call, Response<ChargingActivityResponse> response) {
                    if (response.isSuccessful()){
                        Utils.printResponseTime(response);
                        // Both lists are cleared on any successful HTTP reply before the status is
                        // checked, so a non-200 body leaves them empty behind the error panel.
                        graphList.clear();
                        activityList.clear();
                        if (response.body().getStatus()==200){
                            // Page 0 is now loaded, so the next scroll request is page 1.
                            currentPage=1;
                            pageLimit=response.body().getData().getList().getLimit();
                            // totalPages is the page count rounded up: 45 items with a limit of 20
                            // give 2.25 and so 3 pages, while 15 items give 0.75 and so 1 page.
                            double total=(double) response.body().getData().getList().getTotal()/response.body().getData().getList().getLimit();
                            totalPages=(int) Math.ceil(total);
                            isLastPage=false;
                            // With a single page, currentPage 1 equals totalPages 1, so paging
                            // ends at once. The flag is cleared first because an earlier range may
                            // have reached its last page.
                            if (currentPage==totalPages){
                                isLastPage=true;
                            }
                            ArrayList<ChargingActivityResponse.Data.Graph> responseGraphList = response.body().getData().getGraphItems();
                            for(int i = 0; i< responseGraphList.size(); i++){
                                GraphData graphData = new GraphData();
                                // Captions are localised by replacing the first keyword found,
                                // checked in the order Day, Week, Month, Year, with the app's
                                // string, so a caption such as Week 2 keeps its number; captions
                                // with none of these words are shown as sent.
                                if (responseGraphList.get(i).getCaption().contains("Day")){
                                    graphData.day=responseGraphList.get(i).getCaption().replace("Day",getString(R.string.day));
                                }
                                else if (responseGraphList.get(i).getCaption().contains("Week")){
                                    graphData.day=responseGraphList.get(i).getCaption().replace("Week",getString(R.string.week));
                                }
                                else if (responseGraphList.get(i).getCaption().contains("Month")){
                                    graphData.day=responseGraphList.get(i).getCaption().replace("Month",getString(R.string.month));
                                }
                                else if (responseGraphList.get(i).getCaption().contains("Year")){
                                    graphData.day=responseGraphList.get(i).getCaption().replace("Year",getString(R.string.year));
                                }
                                else {
                                    graphData.day=responseGraphList.get(i).getCaption();
                                }
                                // Spent and kWh are turned into Float through their text form, so
                                // a value that prints as 12.5 becomes 12.5f.
                                graphData.amount=Float.valueOf(String.valueOf(responseGraphList.get(i).getSpent()));
                                graphData.kWh=Float.valueOf(String.valueOf(responseGraphList.get(i).getkWhUsed()));
                                graphList.add(graphData);
                            }
                            // Each item is copied field by field into a ChargingActivity in server
                            // order. loadNextPage repeats this mapping for later pages, so a new
                            // field must be added in both places.
                            ArrayList<ChargingActivityResponse.Data.List.Item> responseActivityList = response.body().getData().getList().getItems();
                            for (int i = 0; i< responseActivityList.size(); i++){
                                ChargingActivity chargingActivity = new ChargingActivity();
                                chargingActivity.referNo=responseActivityList.get(i).getReferNo();
                                chargingActivity.stationName=responseActivityList.get(i).getStationName();
                                chargingActivity.stationAddress=responseActivityList.get(i).getStationAddress();
                                chargingActivity.port=responseActivityList.get(i).getPortName();
                                chargingActivity.level=responseActivityList.get(i).getLevel();
                                chargingActivity.sessionId =responseActivityList.get(i).getSessionId();
                                chargingActivity.kWhUsed=responseActivityList.get(i).getkWhUsed();
                                chargingActivity.startTime=responseActivityList.get(i).getStartDate();
                                chargingActivity.endTime=responseActivityList.get(i).getEndDate();
                                chargingActivity.duration=responseActivityList.get(i).getDuration();
                                chargingActivity.price=responseActivityList.get(i).getPortPrice();
                                chargingActivity.pricePerUnit=responseActivityList.get(i).getPortPriceUnit();
                                chargingActivity.cost=responseActivityList.get(i).getCost();
                                chargingActivity.transactionFee=responseActivityList.get(i).getTransactionFee();
                                chargingActivity.VAT=responseActivityList.get(i).getVAT();
                                chargingActivity.total=responseActivityList.get(i).getTotalAmount();
                                chargingActivity.currencyCode=responseActivityList.get(i).getCurrencyCode();
                                chargingActivity.currencySymbol=responseActivityList.get(i).getCurrencySymbol();
                                chargingActivity.feedbackId=responseActivityList.get(i).getFeedbackId();
                                chargingActivity.feedbackCount=responseActivityList.get(i).getFeedBackCount();
                                chargingActivity.feedbackComment=responseActivityList.get(i).getFeedBackComment();
                                activityList.add(chargingActivity);
                            }

                            // Each successful reload resets the chart to Spent mode, even if kWh
                            // was showing, using the refilled graphList.
                            FragmentGraph fragmentGraph=new FragmentGraph();
                            FragmentGraph.setData(graphList,"Spent");
                            fragmentChange(fragmentGraph);
                            // The adapter is notified only after activityList has been rebuilt in
                            // place.
                            chargingActivityAdapter.notifyDataSetChanged();
                            nestedScrollView.getParent().requestChildFocus(frameLayoutGraph, frameLayoutGraph);

                            // An empty page 0 counts as no records: the panel shows the not-found
                            // image and text, and the retry button is hidden.
                            if (activityList.size()>0){
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.GONE);
                                cardViewGraph.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            else {
                                imageViewError.setImageResource(R.drawable.ic_item_not_found);
                                textViewErrorTitle.setText(getString(R.string.record_not_found));
                                textViewErrorDescription.setText(getString(R.string.item_not_found_in_charging_activity_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                cardViewGraph.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        }
                        else {
                            // A 200 HTTP reply can still carry a failing status. The message
                            // Account Id Not Exist, ignoring case, clears the stored user and
                            // shows the not-exist alert; any other message shows the generic error
                            // panel.
                            if (response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")){
                                User.clear(context);
                                Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.account_not_exist));
                            }
                            else {
                                imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                                textViewErrorTitle.setText(getString(R.string.somthing_went_wrong));
                                textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                                progressBar.setVisibility(View.GONE);
                                constraintLayoutError.setVisibility(View.VISIBLE);
                                cardViewGraph.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        // HTTP 401 clears the stored user and shows the session-expired alert;
                        // other HTTP errors show the server-failed panel with the retry button
                        // still visible.
                        if (response.code()==401){
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.session_expired));
                        }
                        else {
                            imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                            textViewErrorTitle.setText(getString(R.string.server_failed));
                            textViewErrorDescription.setText(getString(R.string.somthing_went_wrong_info));
                            progressBar.setVisibility(View.GONE);
                            constraintLayoutError.setVisibility(View.VISIBLE);
                            cardViewGraph.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChargingActivityResponse> call, Throwable t) {
                    // Network and conversion failures show the Throwable's own message as the
                    // description.
                    imageViewError.setImageResource(R.drawable.ic_server_maintenance);
                    textViewErrorTitle.setText(getString(R.string.server_failed));
                    textViewErrorDescription.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    constraintLayoutError.setVisibility(View.VISIBLE);
                    cardViewGraph.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        }
        else {
            // Offline sends nothing and fills the panel with the no-connection text.
            imageViewError.setImageResource(R.drawable.ic_network_error);
            textViewErrorTitle.setText(getString(R.string.no_internet_connection));
            textViewErrorDescription.setText(getString(R.string.no_internet_connection_info));
            progressBar.setVisibility(View.GONE);
            constraintLayoutError.setVisibility(View.VISIBLE);
            cardViewGraph.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    } //loadPage Method end

    /** Loading Next page Charging activity Event */
    private void loadNextPage(Context context,int currentPage){
        if (Utils.isOnline(context)){
            // isLoading turns true before the request is queued, so loadMoreItems ignores further
            // scroll triggers; every callback path below sets it back to false.
            isLoading=true;
            // The footer row marks the pending page, and every callback path removes it again.
            chargingActivityAdapter.addLoadingFooter();

            String fromDate,toDate;
            fromDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(startDate);
            fromDate= Utils.localDateToUTCDateTime(fromDate,"yyyy-MM-dd",false);
            toDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(endDate);
            toDate = Utils.localDateToUTCDateTime(toDate, "yyyy-MM-dd", true);
            // Sends the page parameter, which is the value currentPage held before loadMoreItems
            // incremented it, with the same range and limit as loadPage.
            Call<ChargingActivityResponse> chargingActivityResponseCall=apiService.chargingActivity(User.userId,AppConfig.ORG_ID,fromDate,toDate,currentPage,AppConfig.LIST_LIMIT,AppConfig.timestamp());
            chargingActivityResponseCall.enqueue(new Callback<ChargingActivityResponse>() {
                @Override
                public void onResponse(Call<ChargingActivityResponse> call, Response<ChargingActivityResponse> response) {
                    if (response.isSuccessful()){
                        Utils.printResponseTime(response);
                        if (response.body().getStatus()==200){
                            isLoading=false;
                            // totalPages is recomputed from this reply the same way as in
                            // loadPage, so a change in the server's total is picked up while
                            // scrolling.
                            double total=(double) response.body().getData().getList().getTotal()/response.body().getData().getList().getLimit();
                            totalPages=(int) Math.ceil(total);
                            // Compares the field, which already points past the page just fetched:
                            // with 3 pages, fetching page 2 leaves currentPage at 3, which equals
                            // totalPages and ends paging.
                            if (ChargingActivityActivity.this.currentPage==totalPages){
                                isLastPage=true;
                            }
                            chargingActivityAdapter.removeLoadingFooter();
                            ArrayList<ChargingActivityResponse.Data.List.Item> responseActivityList = response.body().getData().getList().getItems();
                            // Same field mapping as in loadPage, but the rows are appended after
                            // those already shown.
                            for (int i = 0; i< responseActivityList.size(); i++){
                                ChargingActivity chargingActivity = new ChargingActivity();
                                chargingActivity.referNo=responseActivityList.get(i).getReferNo();
                                chargingActivity.stationName=responseActivityList.get(i).getStationName();
                                chargingActivity.stationAddress=responseActivityList.get(i).getStationAddress();
                                chargingActivity.port=responseActivityList.get(i).getPortName();
                                chargingActivity.level=responseActivityList.get(i).getLevel();
                                chargingActivity.sessionId =responseActivityList.get(i).getSessionId();
                                chargingActivity.kWhUsed=responseActivityList.get(i).getkWhUsed();
                                chargingActivity.startTime=responseActivityList.get(i).getStartDate();
                                chargingActivity.endTime=responseActivityList.get(i).getEndDate();
                                chargingActivity.duration=responseActivityList.get(i).getDuration();
                                chargingActivity.price=responseActivityList.get(i).getPortPrice();
                                chargingActivity.pricePerUnit=responseActivityList.get(i).getPortPriceUnit();
                                chargingActivity.cost=responseActivityList.get(i).getCost();
                                chargingActivity.transactionFee=responseActivityList.get(i).getTransactionFee();
                                chargingActivity.VAT=responseActivityList.get(i).getVAT();
                                chargingActivity.total=responseActivityList.get(i).getTotalAmount();
                                chargingActivity.currencyCode=responseActivityList.get(i).getCurrencyCode();
                                chargingActivity.currencySymbol=responseActivityList.get(i).getCurrencySymbol();
                                chargingActivity.feedbackId=responseActivityList.get(i).getFeedbackId();
                                chargingActivity.feedbackCount=responseActivityList.get(i).getFeedBackCount();
                                chargingActivity.feedbackComment=responseActivityList.get(i).getFeedBackComment();
                                activityList.add(chargingActivity);
                            }
                            // One notify covers the whole appended page.
                            chargingActivityAdapter.notifyDataSetChanged();
                        }
                        else {
                            isLoading=false;
                            // Rolling currentPage back makes the next scroll ask for the same page
                            // again, since loadMoreItems had already moved it forward.
                            ChargingActivityActivity.this.currentPage--;
                            chargingActivityAdapter.removeLoadingFooter();
                            // Same missing-account handling as in loadPage; any other failing
                            // status only shows a snackbar, so the rows already loaded stay on
                            // screen.
                            if (response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")){
                                User.clear(context);
                                Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.account_not_exist));
                            }
                            else {
                                Alert.snackbarOk(recyclerView,getString(R.string.somthing_went_wrong));
                            }
                        }
                    }
                    else {
                        isLoading=false;
                        // Same rollback and footer removal as for a failing status.
                        ChargingActivityActivity.this.currentPage--;
                        chargingActivityAdapter.removeLoadingFooter();
                        //An unsuccessful response usually carries no parsed body
                        if (response.body()!=null && response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")){
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context,null,getString(R.string.account_not_exist));
                        }
                        else {
                            Alert.snackbarOk(recyclerView,getString(R.string.server_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChargingActivityResponse> call, Throwable t) {
                    isLoading=false;
                    // Transport failures roll back the page and remove the footer the same way,
                    // keeping the loaded rows.
                    ChargingActivityActivity.this.currentPage--;
                    chargingActivityAdapter.removeLoadingFooter();
                    Alert.snackbarOk(recyclerView,getString(R.string.server_failed));
                }
            });
        }
        else {
            // Offline shows a message and rolls the page counter back like the failures above.
            // Nothing is marked as loading and no footer is added.
            ChargingActivityActivity.this.currentPage--;
            // loadMoreItems adds one to currentPage after this method returns, so this decrement
            // leaves it at the page that was just tried.
            Alert.snackbarOk(recyclerView,getString(R.string.no_internet_connection));
        }
    } //loadNextPage Method end
}
