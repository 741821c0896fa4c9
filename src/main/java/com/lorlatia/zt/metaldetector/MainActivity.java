/*
 * Runs a magnetometer-based metal detector screen, and also manages login state, ad visibility and
 * a side drawer menu. Magnetic-field events reach onSensorChanged, which computes the field
 * strength. When a background pacing thread has re-armed a flag, it passes that value to addEntry,
 * which updates the chart, the text labels, the progress bar, the colours, the beep interval and
 * the pulse speed. A self-reposting Runnable on a Handler beeps at the current interval while
 * sound is on; lifecycle methods stop and restart that chain, the sensor listener and a wake lock.
 * The stored user picks one of three drawer item lists, and CheckGoldVersion asks a server for the
 * ad-removal state, stores it in shared preferences and broadcasts it under the "ads" action.
 * Secondary screens are fragments laid over the meter by GoToFragment, with backStackIndex
 * tracking their depth for GoBack.
 */
package com.lorlatia.zt.metaldetector;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lorlatia.methods.HttpPostRequest;
import com.lorlatia.zt.metaldetector.Adapters.PanelAdapter;
import com.lorlatia.zt.metaldetector.Database.DataBaseHelper;
import com.lorlatia.zt.metaldetector.Dialogs.ConsentDialog;
import com.lorlatia.zt.metaldetector.Dialogs.ExpireDialog;
import com.lorlatia.zt.metaldetector.Dialogs.ExtendDialog;
import com.lorlatia.zt.metaldetector.Dialogs.HelpDialog;
import com.lorlatia.zt.metaldetector.Dialogs.LoginRegisterDialog;
import com.lorlatia.zt.metaldetector.Dialogs.NoNetDialog;
import com.lorlatia.zt.metaldetector.Dialogs.PreExtendDialog;
import com.lorlatia.zt.metaldetector.Dialogs.PreRegisterDialog;
import com.lorlatia.zt.metaldetector.Dialogs.RegisterDialog;
import com.lorlatia.zt.metaldetector.Fragments.AboutFragment;
import com.lorlatia.zt.metaldetector.Methods.Methods;
import com.lorlatia.zt.recommendation.AppHomeFragment;
import com.lorlatia.zt.recommendation.AppListFragment;
import com.lorlatia.zt.recommendation.Recommend;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.spournasseh.calendartool.CalendarTool;
import com.webmarketer.publisher.Advertise;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own SensorEventListener. It is registered for the magnetic sensor in
 * onCreate and onResume and unregistered in onStop.
 */
public class MainActivity extends AppCompatActivity implements  SensorEventListener {

    //region Variables
    public LinearLayout helpBtn;
    public TextView menuBtn;
    TextView menuIcon;
    public DrawerLayout mDrawerLayout;
    public LinearLayout mDrawerHolder;
    public RecyclerView mDrawerList;
    public ApplicationData applicationData;
    /**
     * Back presses counted by ExitApp; a second press within 5 seconds of the first finishes the
     * activity.
     */
    public int backPressCount = 0;
    /**
     * Static, so every instance of this activity shares one counter. onStart increments it and
     * onStop decrements it but never below zero. A value of 1 after onStart marks the screen
     * becoming visible, and 0 after onStop marks it hidden.
     */
    private static int sessionDepth = 0;
    /**
     * Request code passed to startActivityForResult for LoginActivity and matched again in
     * onActivityResult.
     */
    private static int LOGIN_CODE = 77;
    /**
     * Number of fragment screens opened since the meter was last shown. The Open*Fragment methods
     * increment it, OpenHomeFragment resets it to 0, and GoBack pops while it is above 1 and
     * returns home at exactly 1.
     */
    public int backStackIndex = 0;
    /**
     * Read by menuBtn while a fragment is showing: when true the button returns straight to the
     * meter, otherwise it pops the fragment back stack. OpenHomeFragment sets it to true.
     */
    public boolean fromHome = true;
    /**
     * True while the meter is in view, false once GoToFragment shows a fragment. menuBtn uses it
     * to choose between toggling the drawer and navigating back.
     */
    public boolean mainPagesVisible = true;
    public LinearLayout fragmentOverlay;
    public PanelAdapter adapter;
    public LinearLayout profileLoggedInHolder;
    public ImageView profileImage;
    TextView profileEmail;
    TextView profileUsername;
    TextView profileValidated;
    /**
     * Set when UpdateUserInfo finds a stored user and starts CheckGoldVersion, so the onStart that
     * follows does not send a second request. Cleared on logout and when sessionDepth falls to 0.
     */
    public boolean alreadyChecked = false;
    public boolean shownEmailDialog = false;
    /**
     * Keeps ExpireDialog to one showing per activity instance, even though CheckGoldVersion can
     * run again on later starts and network changes.
     */
    public boolean shownExpireDialog = false;
    /**
     * Server callbacks act only while this is true. onStart sets it when sessionDepth becomes 1,
     * and onStop clears it when sessionDepth returns to 0.
     */
    public boolean appActive = true;
    /**
     * The first CONNECTED event that NetworkReceiver sees only clears this flag. Later CONNECTED
     * events re-run CheckGoldVersion for a logged-in user. Nothing resets the flag.
     */
    public boolean firstNetwork = true;
    /**
     * PanelItem is an inner class of Classes, so the item lists below are built with this outer
     * instance.
     */
    private Classes classes = new Classes();
    /**
     * Drawer items for a logged-out user. The third argument is the id that MainMenuClick
     * dispatches on; id 0 here leads to the login screen.
     */
    public List<Classes.PanelItem> firstPanelItems = Arrays.asList(classes.new PanelItem("ورود به سیستم", R.string.loginIcon, 0)
            , classes.new PanelItem("فلز یاب", R.string.scanIcon, 1)
            , classes.new PanelItem("راهنما", R.string.helpLightIcon, 2)
            , classes.new PanelItem("حذف تبلیغات", R.string.starIcon, 6)
            , classes.new PanelItem("اشتراک با دوستان", R.string.shareIcon, 10)
            , classes.new PanelItem("درباره", R.string.aboutIcon, 3)
            , classes.new PanelItem("معرفی سایر نرم افزارها", R.string.appsIcon, 13));
    /**
     * Drawer items for a logged-in user whose ads are still on: id 6 starts the ad-removal
     * purchase flow and id 8 asks to log out.
     */
    public List<Classes.PanelItem> mainPanelItems = Arrays.asList(classes.new PanelItem("فلز یاب", R.string.scanIcon, 1)
            , classes.new PanelItem("راهنما", R.string.helpLightIcon, 2)
            , classes.new PanelItem("حذف تبلیغات", R.string.starIcon, 6)
            , classes.new PanelItem("اشتراک با دوستان", R.string.shareIcon, 10)
            , classes.new PanelItem("درباره", R.string.aboutIcon, 3)
            , classes.new PanelItem("معرفی سایر نرم افزارها", R.string.appsIcon, 13)
            , classes.new PanelItem("خروج از سیستم", R.string.ejectIcon, 8));
    /**
     * Drawer items used once the server reports ads "0": id 7 (extension) takes the place of id 6.
     */
    public List<Classes.PanelItem> proPanelItems = Arrays.asList(classes.new PanelItem("فلز یاب", R.string.scanIcon, 1)
            , classes.new PanelItem("راهنما", R.string.helpLightIcon, 2)
            , classes.new PanelItem("تمدید زمان حذف آگهی", R.string.starIcon, 7)
            , classes.new PanelItem("اشتراک با دوستان", R.string.shareIcon, 10)
            , classes.new PanelItem("درباره", R.string.aboutIcon, 3)
            , classes.new PanelItem("معرفی سایر نرم افزارها", R.string.appsIcon, 13)
            , classes.new PanelItem("خروج از سیستم", R.string.ejectIcon, 8));
    public ProgressDialog loader;
    Advertise adHolder;
    Methods methods = new Methods();
    private TextView meterValue;
    private TextView meterCompleteValue;
    private LineChart mChart;
    private ProgressBar progress;
    private LinearLayout meterPulse;
    private FloatingActionButton meterSoundBtn;
    private ObjectAnimator scaleAnimation;
    AboutFragment aboutFragment;
    AppHomeFragment appHomeFragment;
    AppListFragment appListFragment;
    /**
     * Created in onCreate, registered for connectivity changes in onResume and unregistered in
     * onPause.
     */
    NetworkReceiver receiver ;
    protected PowerManager.WakeLock mWakeLock;
    Recommend recommend = new Recommend();
    /**
     * Latest result of recommend.CheckDate. It drives the visibility of menuIcon and is handed to
     * AppHomeFragment.
     */
    public boolean showDot = false;
    /**
     * Filled by the recommend.FetchApps callback. Until that callback runs,
     * OpenAppCategoryFragment passes this empty list and category 0.
     */
    List<Recommend.AppCategory> appCategories = new ArrayList<>();
    int myCategory = 0;
    /**
     * Whether broadcastReceiver last left the ad view shown. It starts true because
     * OpenHomeFragment initializes the ad view itself, so the receiver calls initialize again only
     * on a change from hidden to shown.
     */
    boolean showAd = true;
    //endregion

    //region OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of setup matters here. Views are looked up first, the drawer adapter is
        // created before UpdateUserInfo may replace it, and OpenHomeFragment runs before the meter
        // setup, which needs the sensor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adHolder = findViewById(R.id.adHolder);

        helpBtn = findViewById(R.id.helpBtn);
        menuBtn = findViewById(R.id.menuBtn);
        menuIcon = findViewById(R.id.menuIcon);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerHolder = findViewById(R.id.leftPanel);
        mDrawerList = findViewById(R.id.leftPanelList);
        fragmentOverlay = findViewById(R.id.fragmentOverlay);

        profileLoggedInHolder = findViewById(R.id.leftPanelLoggedin);
        profileImage = findViewById(R.id.leftPanelPicture);
        profileEmail = findViewById(R.id.leftPanelEmail);
        profileUsername = findViewById(R.id.leftPanelName);
        profileValidated = findViewById(R.id.leftPanelNotValid);

        // Both the fragment container and the overlay start hidden so that the meter layout
        // underneath is what the user sees.
        fragmentOverlay.setVisibility(View.GONE);
        findViewById(R.id.fragmentContainer).setVisibility(View.GONE);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A dim-screen wake lock keeps the display on while the meter is in view. It is not
        // reference-counted, is acquired again in onStart and released in onStop and onDestroy.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Screen On");
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();

        // The cast only succeeds when the application class is ApplicationData. That object holds
        // the database helper and user state shared with the rest of the app.
        applicationData = (ApplicationData) getApplication();

        // Sets the app token on the recommend helper and then starts two lookups whose callbacks
        // store their results on this activity.
        recommend.SetAppToken(getString(R.string.app_id));
        // The callback shows the menu badge icon when showDot is true and hides it otherwise.
        recommend.CheckDate(this, new Recommend.CheckDateListener() {
            @Override
            public void onResult(boolean showDot) {
                MainActivity.this.showDot = showDot;

                if(showDot){
                    menuIcon.setVisibility(View.VISIBLE);
                }else{
                    menuIcon.setVisibility(View.GONE);
                }
            }
        });
        // The results are kept for OpenAppCategoryFragment, which passes them to AppHomeFragment.
        recommend.FetchApps(this, new Recommend.FetchAppResult() {
            @Override
            public void onResult(int myCategory, List<Recommend.AppCategory> appCategories) {
                MainActivity.this.myCategory = myCategory;
                MainActivity.this.appCategories = appCategories;
            }
        });

        mDrawerList.setLayoutManager(new LinearLayoutManager(this));
        // The drawer starts with the logged-out list. Every click closes the drawer before
        // MainMenuClick acts on the item id.
        adapter = new PanelAdapter(this, firstPanelItems,
                new PanelAdapter.OnPanelClickListener() {
                    @Override
                    public void onItemClick(int id) {
                        mDrawerLayout.closeDrawer(mDrawerHolder);
                        MainMenuClick(id);
                    }
                });
        mDrawerList.setAdapter(adapter);

        // The same button toggles the drawer on the meter screen and acts as a back button while a
        // fragment is showing.
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainPagesVisible) {

                    if (mDrawerLayout.isDrawerOpen(mDrawerHolder)) {
                        mDrawerLayout.closeDrawer(mDrawerHolder);
                    } else {
                        mDrawerLayout.openDrawer(mDrawerHolder);
                    }

                } else {
                    if (fromHome) {
                        OpenHomeFragment();
                    } else {
                        // A failing popBackStack is logged to Crashlytics, with the exception text
                        // and the line number of its first stack frame, instead of crashing the
                        // activity.
                        try {
                            getSupportFragmentManager().popBackStack();
                        } catch (Exception exc){
                            Crashlytics.logException(new RuntimeException(MainActivity.class + " PopBackStack " + exc.toString() + " line " + exc.getStackTrace()[0].getLineNumber()));
                        }
                    }
                }
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenHelpDialog();
            }
        });

        // Only created here; the receiver gets intents only after onResume registers it.
        receiver = new NetworkReceiver();

        // Loading the stored user may swap the drawer adapter and start a server check.
        // OpenHomeFragment then decides from the stored "ads" preference whether the ad view is
        // shown.
        UpdateUserInfo(false);
        OpenHomeFragment();

        mChart = findViewById(R.id.chart);
        meterValue = findViewById(R.id.meterValue);
        meterCompleteValue = findViewById(R.id.meterCompleteValue);
        meterPulse = findViewById(R.id.meterPulse);
        progress = findViewById(R.id.meterProgress);
        meterSoundBtn = findViewById(R.id.meterSoundBtn);

        // A maximum of 1000 matches the chart's fixed Y range, so the bar and the curve use the
        // same scaled value.
        progress.setMax(1000);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Without a magnetometer, none of the listener, sound pool, chart setup, pacing thread,
        // animation or beep chain is created, and a dialog offers to exit. soundHandler and
        // soundPool stay null, and the later null checks rely on that.
        if(magneticSensor != null) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
            CreateSoundPool();

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // Restores the saved sound setting, which defaults to on, and tints the sound button
            // green or grey to match.
            soundOn = pref.getBoolean("SOUND_ON", true);
            if(soundOn) {
                meterSoundBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                meterSoundBtn.setImageResource(R.drawable.ic_volume_up_white_24dp);
            }
            else{
                meterSoundBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.darkGrayText)));
                meterSoundBtn.setImageResource(R.drawable.ic_volume_off_white_24dp);
            }


            mChart.getDescription().setEnabled(false);

            mChart.setViewPortOffsets(0f, 0f, 0f, 0f);

            // The chart is display-only; touch, drag, scaling and pinch zoom are all disabled.
            mChart.setTouchEnabled(false);
            mChart.setDragEnabled(false);
            mChart.setScaleEnabled(false);
            mChart.setDrawGridBackground(false);

            mChart.setPinchZoom(false);
            mChart.setBackgroundColor(ContextCompat.getColor(this, R.color.darkBackGround));


            mChart.getLegend().setEnabled(false);

            // add empty data
            LineData data = new LineData();
            data.setValueTextColor(Color.WHITE);

            // The chart starts with an empty LineData. addEntry creates its single data set on the
            // first sample.
            mChart.setData(data);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineWidth(1f);
            xAxis.setAxisLineColor(ContextCompat.getColor(this, R.color.borderDark));

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setTextColor(Color.WHITE);
            leftAxis.setGridColor(ContextCompat.getColor(this, R.color.borderDark));
            // The Y axis is fixed at 0 to 1000 and does not autoscale. addEntry's scaled values
            // are meant for this range; for example, a raw 60 is drawn at 310.
            leftAxis.setAxisMaximum(1000f);
            leftAxis.setAxisMinimum(0f);
            leftAxis.setAxisLineColor(ContextCompat.getColor(this, R.color.borderDark));

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);

            leftAxis.setDrawGridLines(true);
            xAxis.setDrawGridLines(false);

            // plotData starts true, so the first sensor event is plotted even before the pacing
            // thread has run.
            startPlot();
            // The pulse view scales between 1.0 and 1.1 and back without end. addEntry shortens
            // the 700 ms duration as the field gets stronger.
            scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(meterPulse,
                    PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.1f));
            scaleAnimation.setDuration(700);
            scaleAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            scaleAnimation.setRepeatMode(ObjectAnimator.REVERSE);
            scaleAnimation.start();

            // soundPlaying is set before the first post. The onStart that follows onCreate
            // therefore sees it and does not post a second beep chain; the first beep comes after
            // 1 second.
            soundPlaying = true;
            soundHandler = new Handler();
            soundHandler.postDelayed(soundRunnable, 1000);
        }
        else{
            OpenSensorDialog();
        }

        meterSoundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning sound off only flips the flag: the pending run sees soundOn false and
                // does not repost, so the chain ends by itself.
                soundOn = !soundOn;
                if(soundOn) {
                    meterSoundBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                    meterSoundBtn.setImageResource(R.drawable.ic_volume_up_white_24dp);
                    // soundHandler is null when the device has no sensor. It is created here so
                    // posting works, and soundRunnable then does nothing because soundPool is
                    // null.
                    if(soundHandler == null) {
                        soundHandler = new Handler();
                    }
                    // Pending runs are removed before posting at 0 ms, so toggling on repeatedly
                    // never leaves two beep chains running side by side.
                    soundHandler.removeCallbacks(soundRunnable);
                    soundHandler.postDelayed(soundRunnable, 0);
                }
                else{
                    meterSoundBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.darkGrayText)));
                    meterSoundBtn.setImageResource(R.drawable.ic_volume_off_white_24dp);
                }

                // The new setting is saved under "SOUND_ON" with apply, which writes in the
                // background; onCreate reads it back on the next launch.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("SOUND_ON", soundOn);
                editor.apply();

            }
        });
    }

    //endregion

    //region OnMeter

    private Sensor magneticSensor;
    private SensorManager sensorManager;
    /**
     * Parallel window of raw samples: x is the entry index at the time of the sample and y is the
     * unscaled magnitude. addEntry keeps each list at 150 items or fewer.
     */
    private List<Float> xValues = new ArrayList<>();
    private List<Float> yValues = new ArrayList<>();
    /**
     * Volatile because the pacing thread sets it while the main thread reads and clears it in
     * onSensorChanged.
     */
    private volatile boolean plotData = true;
    private SoundPool soundPool;
    /**
     * Sound id returned by SoundPool.load in CreateSoundPool and played by soundRunnable.
     */
    private int beepSound;
    private Handler soundHandler;
    private boolean soundOn = true;
    /**
     * Whether the beep chain is believed to be running. onStart and OpenHomeFragment post a new
     * chain only when it is false; onStop and OpenAboutFragment clear it when they remove
     * callbacks.
     */
    private boolean soundPlaying = false;
    /**
     * Milliseconds between beeps. addEntry sets 1000, 800, 600 or 400 by magnitude band, and 700
     * applies until the first sample arrives.
     */
    private int interval = 700;
    /**
     * The pacing thread started by startPlot and interrupted in onDestroy.
     */
    private Thread thread;
    //endregion

    private Runnable soundRunnable = new Runnable() {
        // Each run plays one beep and reposts itself after the current interval, so the beep rate
        // follows the latest magnitude band. For example, at a magnitude of 75 the next beep comes
        // 600 ms later.
        @Override
        public void run() {
            // soundPool is null when the device has no magnetic sensor.
            if(soundOn && soundPool != null) {
                soundPlaying = true;
                // Plays at 0.2 volume on both channels, with priority 0, no loop and normal rate.
                soundPool.play(beepSound, 0.2f, 0.2f, 0, 0, 1);
                if(soundHandler != null) {
                    soundHandler.postDelayed(this, interval);
                }
            }
        }
    };
    /**
     * Starts a background loop that sets plotData to true about every 10 ms. onSensorChanged plots
     * a sample only while the flag is set and then clears it. This caps chart updates at roughly
     * one entry per 10 ms, however fast the sensor delivers events at SENSOR_DELAY_GAME. The loop
     * ends when the thread is interrupted, as onDestroy does.
     */
    private void startPlot(){
        // Interrupting any earlier thread first ensures only one pacing loop is ever setting
        // plotData.
        if (thread != null){
            thread.interrupt();
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    plotData = true;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        thread.start();
    }
    //region OnSensor

    private LineDataSet createSet() {
        // Builds the only series on the chart, at data set index 0, plotted against the left axis.
        // Dots, value labels and highlighting are off, and the line is drawn as a smoothed cubic
        // curve.
        LineDataSet set = new LineDataSet(null, "Dynamic Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setLineWidth(1f);
        set.setColor(ContextCompat.getColor(this, R.color.white));
        set.setHighlightEnabled(false);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);

        return set;
    }

    /**
     * Takes one magnitude sample and updates every meter view: the chart point, the integer and
     * two-decimal labels, the progress bar, the colour of the bar and pulse, the beep interval and
     * the pulse speed. It runs on the main thread, called from onSensorChanged.
     */
    private void addEntry(double magnitude){
        LineData data = mChart.getData();

        double plotMag = magnitude;

        // Stretches the curve for display only; the text labels keep the raw value. Examples: 12
        // becomes 24, 20 becomes 60, 30 becomes 120, 45 becomes 225. Values of 50 or more get 250
        // added, so 60 becomes 310; values below 10 stay as they are.
        if (magnitude >= 10 && magnitude< 15) plotMag = magnitude* 2;
        else if(magnitude >= 15 && magnitude < 25) plotMag = magnitude * 3;
        else if(magnitude >= 25 && magnitude < 40) plotMag = magnitude * 4;
        else if (magnitude >= 40 && magnitude < 50) plotMag = magnitude * 5;
        else if (magnitude >= 50) plotMag = magnitude + 250;
        // Does nothing if the chart has no data object; onCreate installs an empty one.
        if (data != null) {

            ILineDataSet set = data.getDataSetByIndex(0);

            // On the first sample the series does not yet exist, so it is created and added before
            // any entry is appended.
            if (set == null) {
                set = createSet();
                data.addDataSet(set);
            }

            // The x value equals the number of entries already in the series, so x rises by
            // exactly 1 per plotted sample.
            xValues.add((float)set.getEntryCount());
            yValues.add((float)magnitude);

            // Once the window passes 150 samples, the oldest pair is dropped. The lists therefore
            // hold at most 150 entries, matching the visible range set below.
            if(xValues.size() > 150) {
                xValues.remove(0);
                yValues.remove(0);
            }

            // The entry stores the scaled value and is appended to series 0. Entries are not
            // removed from the series here; only the visible X range is limited below.
            data.addEntry(new Entry(set.getEntryCount(), (float) plotMag), 0);

            // The large label shows the magnitude cut to an integer, so 47.8 shows as 47.
            meterValue.setText(String.valueOf((int) magnitude));

            // US symbols with '.' as the separator keep the decimal point the same whatever the
            // device locale. The pattern "#.00" always gives two decimals, so 47.8 becomes "47.80"
            // and 0.5 becomes ".50".
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            symbols.setDecimalSeparator('.');
            DecimalFormat decimalFormatter = new DecimalFormat("#.00", symbols);
            meterCompleteValue.setText(decimalFormatter.format(magnitude) + " " + getString(R.string.unit));
            // The bar uses the scaled value, so a raw 45 fills 225 of 1000. ProgressBar clamps any
            // value above its maximum.
            progress.setProgress((int)plotMag);

            // Bands use the raw magnitude, not plotMag. Below 40 the colour is blue, with 1000 ms
            // beeps and a 700 ms pulse; 40 to 70 is green, 800 and 500; 70 to 90 is orange, 600
            // and 300; 90 or more is red, 400 and 200. The colour goes to the layers with ids
            // progressColor and pulseColor inside the two LayerDrawables.
            if(magnitude < 40) {
                Drawable progressBarDrawable = ((LayerDrawable) progress.getProgressDrawable()).findDrawableByLayerId(R.id.progressColor);
                progressBarDrawable.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.SRC_IN);
                Drawable pulseDrawable = ((LayerDrawable) meterPulse.getBackground()).findDrawableByLayerId(R.id.pulseColor);
                pulseDrawable.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.SRC_IN);
                interval = 1000;
                scaleAnimation.setDuration(700);
            }
            else if(magnitude >= 40 && magnitude < 70) {
                Drawable progressBarDrawable = ((LayerDrawable) progress.getProgressDrawable()).findDrawableByLayerId(R.id.progressColor);
                progressBarDrawable.setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
                Drawable pulseDrawable = ((LayerDrawable) meterPulse.getBackground()).findDrawableByLayerId(R.id.pulseColor);
                pulseDrawable.setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
                interval = 800;
                scaleAnimation.setDuration(500);
            }
            else if(magnitude >= 70 && magnitude < 90) {
                Drawable progressBarDrawable = ((LayerDrawable) progress.getProgressDrawable()).findDrawableByLayerId(R.id.progressColor);
                progressBarDrawable.setColorFilter(ContextCompat.getColor(this, R.color.orange), PorterDuff.Mode.SRC_IN);
                Drawable pulseDrawable = ((LayerDrawable) meterPulse.getBackground()).findDrawableByLayerId(R.id.pulseColor);
                pulseDrawable.setColorFilter(ContextCompat.getColor(this, R.color.orange), PorterDuff.Mode.SRC_IN);
                interval = 600;
                scaleAnimation.setDuration(300);
            }
            else{
                Drawable progressBarDrawable = ((LayerDrawable) progress.getProgressDrawable()).findDrawableByLayerId(R.id.progressColor);
                progressBarDrawable.setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                Drawable pulseDrawable = ((LayerDrawable) meterPulse.getBackground()).findDrawableByLayerId(R.id.pulseColor);
                pulseDrawable.setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                interval = 400;
                scaleAnimation.setDuration(200);
            }

            // let the chart know it's data has changed
            data.notifyDataChanged();
            mChart.notifyDataSetChanged();

            // limit the number of visible entries
            mChart.setVisibleXRangeMaximum(150);

            // move to the latest entry
            mChart.moveViewToX(data.getEntryCount());

        }
    }


    /**
     * For magnetic events it takes the length of the field vector, which Android reports in
     * microtesla. For example, readings of 30, 40 and 0 give sqrt(900 + 1600) = 50.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {


        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            // find the root of the sum of squares of the 3 values
            double magnitude = Math.sqrt((event.values[0] * event.values[0])
                    + (event.values[1] * event.values[1])
                    + (event.values[2] * event.values[2]));

            // Only the first event after each pacing tick is plotted and the flag is cleared;
            // events arriving before the thread sets it again are dropped.
            if(plotData) {

                addEntry(magnitude);
                plotData = false;
            }
        }

    }

    /**
     * Changes in sensor accuracy are ignored; readings are plotted the same way whatever their
     * accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Uses SoundPool.Builder on API 21 and above and the older constructor below it. load decodes
     * the beep in the background, and the first beep is scheduled one second later in onCreate.
     */
    protected void CreateSoundPool() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            soundPool = createNewSoundPool();
        }
        else
        {
            soundPool = createOldSoundPool();
        }

        beepSound = soundPool.load(this, R.raw.beep, 1);
    }

    /**
     * Marks the sound as game-usage sonification, so it plays on the stream used for game and UI
     * effects.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected SoundPool createNewSoundPool(){
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        return new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .build();
    }

    /**
     * Up to 5 simultaneous streams on the music stream, with sample-rate quality 0.
     */
    protected SoundPool createOldSoundPool(){
        return new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    //endregion


    public void OpenAppCategoryFragment(){
        // GoToFragment executes the transaction at once, so the findFragmentByTag call below finds
        // the new fragment and can attach its data and listeners straight away.
        backStackIndex++;
        Bundle args = new Bundle();

        args.putString("token", getString(R.string.app_id));
        args.putBoolean("negate", false);
        args.putFloat("alpha", 1.0f);

        appHomeFragment = new AppHomeFragment();
        appHomeFragment.setArguments(args);

        GoToFragment("appHomeFragment", appHomeFragment);
        // Refreshes the badge result each time the app list opens, and also refreshes the drawer
        // adapter so the drawer reflects the new showDot value.
        recommend.CheckDate(this, new Recommend.CheckDateListener() {
            @Override
            public void onResult(boolean showDot) {
                MainActivity.this.showDot = showDot;

                if(showDot){
                    menuIcon.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }else{
                    menuIcon.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Data and listeners are attached after the commit. The fragment's back action routes to
        // GoBack, and picking a category opens the list screen one level deeper.
        AppHomeFragment fragment  = (AppHomeFragment) getSupportFragmentManager().findFragmentByTag("appHomeFragment");
        if(fragment != null){
            fragment.SetData(myCategory, appCategories, showDot);
            fragment.SetBackListener(new Recommend.BackListener() {
                @Override
                public void onBack() {
                    GoBack();
                }
            });
            fragment.SetClickListener(new Recommend.ListClickListener() {
                @Override
                public void onClick(int category, String title) {
                    OpenAppListFragment(category, title);
                }
            });
        }
    }

    /**
     * Opens one app category the same way: depth goes up by one, the fragment is added by tag and
     * then found again to attach a back listener that calls GoBack.
     */
    public void OpenAppListFragment(int category, String title){
        backStackIndex++;
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putString("name", title);

        appListFragment = new AppListFragment();
        appListFragment.setArguments(args);

        GoToFragment("appListFragment", appListFragment);
        AppListFragment fragment  = (AppListFragment) getSupportFragmentManager().findFragmentByTag("appListFragment");
        if(fragment != null){
            fragment.SetBackListener(new Recommend.BackListener() {
                @Override
                public void onBack() {
                    GoBack();
                }
            });
        }
    }

    /**
     * Reads the stored user from the database. If a user exists, it fills in the profile header,
     * copies the user token into applicationData.ud, switches the drawer to the logged-in list and
     * starts CheckGoldVersion, which may switch it again to the pro list.
     */
    public void UpdateUserInfo(boolean fromLogin) {
        try {
            // The database helper is created lazily and stored on the shared application object,
            // so later calls from here and from LogUserOut reuse it.
            if (applicationData.DBHelper == null ) {
                applicationData.DBHelper = new DataBaseHelper(this);
            }
            applicationData.DBHelper.opendatabase();
            applicationData.user = applicationData.DBHelper.getUser();
            if (applicationData.user != null) {
                profileLoggedInHolder.setVisibility(View.VISIBLE);
                profileEmail.setText(applicationData.user.getUsermail());
                profileUsername.setText(applicationData.user.getUserfullname());
                applicationData.ud = applicationData.user.getUsertoken();
                profileValidated.setVisibility(View.GONE);

                adapter = new PanelAdapter(this, mainPanelItems,
                        new PanelAdapter.OnPanelClickListener() {
                            @Override
                            public void onItemClick(int id) {
                                mDrawerLayout.closeDrawer(mDrawerHolder);
                                MainMenuClick(id);
                            }
                        });
                mDrawerList.setAdapter(adapter);
                // Marked before the request is sent, so onStart does not start a duplicate check
                // for the same user.
                alreadyChecked = true;
                CheckGoldVersion();
            } else {
                profileLoggedInHolder.setVisibility(View.GONE);
            }
        } catch (IOException | SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the in-memory session, restores the logged-out drawer, deletes the stored user and
     * resets the purchase preferences to ads "1" with empty values. It then broadcasts that state
     * and returns to the meter.
     */
    public void LogUserOut(){
        applicationData.ud ="";
        applicationData.user = null;
        applicationData.userName = "";
        alreadyChecked = false;
        profileLoggedInHolder.setVisibility(View.GONE);
        adapter = new PanelAdapter(this, firstPanelItems,
                new PanelAdapter.OnPanelClickListener() {
                    @Override
                    public void onItemClick(int id) {
                        mDrawerLayout.closeDrawer(mDrawerHolder);
                        MainMenuClick(id);
                    }
                });
        mDrawerList.setAdapter(adapter);

        try {
            if (applicationData.DBHelper == null) {
                applicationData.DBHelper = new DataBaseHelper(this);
            }
            applicationData.DBHelper.deleteUser();
            applicationData.DBHelper.closeDatabase();

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = pref.edit();
            // Writing ads "1" before the broadcast matters: broadcastReceiver reads the
            // preference, not the intent extras, to decide whether to show the ad view.
            editor.putString("ads", "1");
            editor.putString("noadsexpire", "");
            editor.putString("price", "");
            editor.putString("status", "");
            editor.putString("currency", "");
            editor.apply();

            Intent adsIntent = new Intent("ads");
            // Limiting the broadcast to this package keeps it to receivers inside the app, such as
            // broadcastReceiver.
            adsIntent.setPackage(getPackageName());
            adsIntent.putExtra("ads", "1");
            adsIntent.putExtra("noadsexpire", "");
            sendBroadcast(adsIntent);

            // Run after the delete, UpdateUserInfo finds no user and hides the profile header.
            UpdateUserInfo(false);
            OpenHomeFragment();
        } catch (IOException | SQLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the user token, app token, Android ID, device model and OS release to the server. It
     * expects a Base64-encoded JSON reply whose "status" is either "logout" or carries the
     * ad-removal fields. It reads applicationData.user, so callers run it only when a user is
     * loaded.
     */
    public void CheckGoldVersion(){
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceName = Build.MODEL;
        String deviceOs = Build.VERSION.RELEASE;

        HttpPostRequest req = new HttpPostRequest(null, new HttpPostRequest.TaskListener() {
            @Override
            public void onFinished(String result) {
                // Replies that arrive after the app has gone to the background are ignored
                // entirely.
                if (appActive) {
                    // An empty reply skips parsing and calls OpenHomeFragment, which reapplies the
                    // stored ad setting.
                    if (!result.equals("")) {
                        try {
                            byte[] data = Base64.decode(result, Base64.DEFAULT);
                            String text = new String(data, "UTF-8");

                            JSONObject mainObject = new JSONObject(text);
                            Log.e("json", text);
                            String status = mainObject.getString("status");
                            // On "logout", a logout request is sent after one second. LogUserOut
                            // runs once that request finishes, provided the app is still active.
                            if (status.equals("logout")) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        HttpPostRequest logoutPostRequest = new HttpPostRequest(null, new HttpPostRequest.TaskListener() {
                                            @Override
                                            public void onFinished(String result) {
                                                if (appActive) {
                                                    LogUserOut();
                                                }
                                            }
                                        });
                                        logoutPostRequest.execute(getString(R.string.ad_domain) + "app_upload/applications/appintro/api/default.aspx",
                                                "act=" + "logout" +
                                                        "&ud=" + applicationData.user.getUsertoken() +
                                                        "&token=" + getString(R.string.app_id) +
                                                        "&id=" + android_id +
                                                        "&device=" + deviceName +
                                                        "&os=android" + deviceOs);
                                    }
                                }, 1000);
                            } else {

                                // All five fields are read before apply. A missing key throws
                                // JSONException before the write, so no preference is changed in
                                // that case.
                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("ads", mainObject.getString("ads"));
                                editor.putString("noadsexpire", mainObject.getString("noadsexpire"));
                                editor.putString("price", mainObject.getString("price"));
                                editor.putString("status", mainObject.getString("status"));
                                editor.putString("currency", mainObject.getString("currency"));
                                editor.apply();

                                // ads "0" means ads are removed. The drawer switches to the pro
                                // list and the profile line shows the expiry date.
                                if (mainObject.getString("ads").equals("0")) {

                                    adapter = new PanelAdapter(MainActivity.this, proPanelItems,
                                            new PanelAdapter.OnPanelClickListener() {
                                                @Override
                                                public void onItemClick(int id) {
                                                    mDrawerLayout.closeDrawer(mDrawerHolder);
                                                    MainMenuClick(id);
                                                }
                                            });
                                    mDrawerList.setAdapter(adapter);

                                    // The expiry string is parsed with the pattern "MM/dd/yyyy
                                    // HH:mm:ss a".
                                    Date date = methods.StringDateToDate(mainObject.getString("noadsexpire"), "MM/dd/yyyy HH:mm:ss a");
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    final CalendarTool todayDate = new CalendarTool();
                                    CalendarTool exDate = new CalendarTool();
                                    // Calendar.MONTH is zero-based, so 1 is added before the date
                                    // goes to CalendarTool. The Iranian short date string shown in
                                    // the profile line comes from CalendarTool.
                                    exDate.setGregorianDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

                                    profileValidated.setText(getString(R.string.extend_until, methods.ReplaceNumber(exDate.getIranianStringShort())));
                                    profileValidated.setVisibility(View.VISIBLE);

                                    // The day count comes from CalendarTool's dateDifferenceInDays
                                    // on the expiry date and today. Only counts from 0 to 7 open
                                    // the expiry dialog, one second later; for example, a count of
                                    // 3 calls OpenExpireDialog(3).
                                    final int days = todayDate.dateDifferenceInDays(exDate.getIranianDate(), todayDate.getIranianDate());
                                    if (days <= 7 && days >= 0) {
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                OpenExpireDialog(days);
                                            }
                                        }, 1000);
                                    }

                                } else {

                                    adapter = new PanelAdapter(MainActivity.this, mainPanelItems,
                                            new PanelAdapter.OnPanelClickListener() {
                                                @Override
                                                public void onItemClick(int id) {
                                                    mDrawerLayout.closeDrawer(mDrawerHolder);
                                                    MainMenuClick(id);
                                                }
                                            });
                                    mDrawerList.setAdapter(adapter);

                                    profileValidated.setVisibility(View.GONE);

                                }

                                // The preferences are written with apply before this broadcast, so
                                // broadcastReceiver already reads the new "ads" value when it
                                // runs.
                                Intent adsIntent = new Intent("ads");
                                adsIntent.setPackage(MainActivity.this.getPackageName());
                                adsIntent.putExtra("ads", mainObject.getString("ads"));
                                adsIntent.putExtra("noadsexpire", mainObject.getString("noadsexpire"));
                                sendBroadcast(adsIntent);

                            }
                        } catch (UnsupportedEncodingException | JSONException e) {
                            // Decoding and JSON errors are only printed; the drawer and ad state
                            // stay as they were.
                            e.printStackTrace();
                        }
                    } else {
                        OpenHomeFragment();
                    }
                }
            }
        });
        // Every value is joined into one form-style body without escaping, and the endpoint path
        // is added to the configured domain string.
        req.execute(getString(R.string.ad_domain) + "app_upload/applications/appintro/api/default.aspx",
                "ud=" + applicationData.user.getUsertoken() +
                        "&token=" + getString(R.string.app_id) +
                        "&id=" + android_id +
                        "&device=" + deviceName +
                        "&os=android" + deviceOs);

    }

    /**
     * Marks the email dialog as shown and displays it. Both of its buttons have empty handlers, so
     * closing it changes nothing else.
     */
    public void OpenEmailValidationDialog(){
        shownEmailDialog = true;
        ConsentDialog consentDialog = ConsentDialog.newInstance(getString(R.string.validate_email), getString(R.string.validate_email_text), getString(R.string.continue_pay), "");
        consentDialog.SetListener(new ConsentDialog.OnSetClickListener() {
            @Override
            public void onAccept() {

            }

            @Override
            public void onReject() {

            }
        });
        consentDialog.show(getSupportFragmentManager(), "consentDialog");
    }

    public void OpenRegisterDialog(){
        RegisterDialog registerDialog = RegisterDialog.newInstance();
        registerDialog.show(getSupportFragmentManager(), "registerDialog");
    }

    /**
     * Shows an error toast instead of the purchase dialog when the stored price is "0" or missing,
     * and missing is read as "0". LogUserOut stores an empty string, which is not "0" and so
     * passes this check.
     */
    public void OpenPreRegisterDialog(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        if(pref.getString("price", "0").equals("0")){
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        } else {
            PreRegisterDialog preRegisterDialog = PreRegisterDialog.newInstance();
            preRegisterDialog.show(getSupportFragmentManager(), "preRegisterDialog");
        }
    }

    /**
     * Same price check as OpenPreRegisterDialog; the mode is passed on to PreExtendDialog
     * unchanged.
     */
    public void OpenPreExtendDialog(int mode){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        if(pref.getString("price", "0").equals("0")){
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        } else {
            PreExtendDialog preExtendDialog = PreExtendDialog.newInstance(mode);
            preExtendDialog.show(getSupportFragmentManager(), "preExtendDialog");
        }
    }

    public void OpenExtendDialog(int activationMethod){
        ExtendDialog extendDialog = ExtendDialog.newInstance(activationMethod);
        extendDialog.show(getSupportFragmentManager(), "extendDialog");
    }

    public void OpenLoginRegisterDialog(){
        LoginRegisterDialog loginRegisterDialog = LoginRegisterDialog.newInstance();
        loginRegisterDialog.show(getSupportFragmentManager(), "loginRegisterDialog");
    }

    public void OpenNoNetDialog(int message){
        NoNetDialog noNetDialog = NoNetDialog.newInstance(message);
        noNetDialog.show(getSupportFragmentManager(), "noNetDialog");
    }

    /**
     * Shows the dialog only the first time it is asked for in this activity instance.
     */
    public void OpenExpireDialog(int days){
        if(!shownExpireDialog) {
            shownExpireDialog = true;
            ExpireDialog expireDialog = ExpireDialog.newInstance(days);
            expireDialog.show(getSupportFragmentManager(), "expireDialog");
        }
    }

    public void OpenHelpDialog(){
        HelpDialog helpDialog = HelpDialog.newInstance();
        helpDialog.show(getSupportFragmentManager(), "helpDialog");
    }

    /**
     * Stops the beep chain and clears soundPlaying, so the meter is silent behind the about screen
     * and OpenHomeFragment restarts it later.
     */
    public void OpenAboutFragment(){
        if(soundHandler != null) {
            soundPlaying = false;
            soundHandler.removeCallbacks(soundRunnable);
        }
        backStackIndex++;
        Bundle args = new Bundle();

        aboutFragment = new AboutFragment();
        aboutFragment.setArguments(args);

        GoToFragment("aboutFragment", aboutFragment);
    }

    /**
     * Returns to the meter by hiding the fragment container rather than popping fragments, so any
     * fragments added earlier stay in the fragment manager. It resets the navigation state,
     * reapplies the stored ad setting and restarts beeping if it had stopped.
     */
    public void OpenHomeFragment(){
        mainPagesVisible = true;
        fromHome = true;
        findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
        backStackIndex = 0;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // An unset "ads" preference counts as "1", so the ad view is shown until the server
        // reports ads "0".
        if (pref.getString("ads", "1").equals("1")) {
            adHolder.setVisibility(View.VISIBLE);
            adHolder.initialize(MainActivity.this, "YOUR_AD_PUBLISHER_ID");
        } else {
            adHolder.setVisibility(View.GONE);
        }
        // soundHandler is null without a sensor, and soundPlaying guards against posting a second
        // chain while one is already running.
        if(soundOn && !soundPlaying && soundHandler != null) {
            soundHandler.postDelayed(soundRunnable, 0);
        }
    }

    /**
     * Offered when no magnetometer exists; accepting finishes the activity, while rejecting leaves
     * it open with the meter inactive.
     */
    public void OpenSensorDialog(){
        ConsentDialog consentDialog = ConsentDialog.newInstance(getString(R.string.no_sensor), getString(R.string.no_sensor_desc), getString(R.string.exit_app), "");
        consentDialog.SetListener(new ConsentDialog.OnSetClickListener() {
            @Override
            public void onAccept() {
                finish();
            }

            @Override
            public void onReject() {

            }
        });
        consentDialog.show(getSupportFragmentManager(), "consentDialog");
    }

    /**
     * Opens the login screen only when methods.isInternetAvailable reports a connection. Otherwise
     * it shows a dialog whose accept button calls this method again, so the user can retry as
     * often as needed.
     */
    public void OpenLoginActivity(){
        if (methods.isInternetAvailable(MainActivity.this)) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivityForResult(intent, LOGIN_CODE);
        } else {
            ConsentDialog consentDialog = ConsentDialog.newInstance(getString(R.string.no_internet), getString(R.string.no_internet_desc), getString(R.string.try_again), "");
            consentDialog.SetListener(new ConsentDialog.OnSetClickListener() {
                @Override
                public void onAccept() {
                    OpenLoginActivity();
                }

                @Override
                public void onReject() {

                }
            });
            consentDialog.show(getSupportFragmentManager(), "consentDialog");

        }
    }

    /**
     * Dispatches on the item id from the panel lists: 0 login, 1 meter, 2 help screen, 3 about, 6
     * remove ads, 7 extend, 8 logout, 10 share, 13 app recommendations. The checks are separate
     * ifs, but each id matches at most one.
     */
    public void MainMenuClick(final int id) {

        if(id == 0){
            OpenLoginActivity();
        }
        if(id == 1){
            OpenHomeFragment();
        }
        if(id == 2){
            Intent mainIntent = new Intent(MainActivity.this, HelpActivity.class);
            startActivity(mainIntent);
        }

        if(id == 3){
            OpenAboutFragment();
        }

        if(id == 10){
            Toast.makeText(this,R.string.share_friends,Toast.LENGTH_LONG).show();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareSubject = getString(R.string.app_name);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            String shareBody = "https://cafebazaar.ir/app/com.lorlatia.zt.metaldetector";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        }

        if(id == 6){
            if (!methods.isInternetAvailable(MainActivity.this)) {
                OpenNoNetDialog(0);
            } else {
                // An empty ud means no user token is loaded, so the user is asked to log in or
                // register before buying.
                if (applicationData.ud.equals("")) {
                    OpenLoginRegisterDialog();
                } else {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    // A stored EMAIL_VALID of "4" diverts to the email validation dialog; any
                    // other value, including the default "1", continues to the purchase dialog.
                    if (pref.getString("EMAIL_VALID", "1").equals("4")) {
                        OpenEmailValidationDialog();
                    } else {
                        OpenPreRegisterDialog();
                    }
                }
            }
        }

        if(id == 7){
            if (!methods.isInternetAvailable(MainActivity.this)) {
                OpenNoNetDialog(1);
            } else {
                OpenPreExtendDialog(0);
            }
        }

        if(id == 8){
            ConsentDialog consentDialog = ConsentDialog.newInstance(getString(R.string.logout_title), getString(R.string.logout_msg), getString(R.string.validate), getString(R.string.cancel));
            consentDialog.SetListener(new ConsentDialog.OnSetClickListener() {
                @Override
                public void onAccept() {
                    LogUserOut();
                }

                @Override
                public void onReject() {

                }
            });
            consentDialog.show(getSupportFragmentManager(), "consentDialog");
        }

        if(id == 13){
            OpenAppCategoryFragment();
        }

    }

    /**
     * Shows a fragment in the container and pushes the change on the back stack.
     * executePendingTransactions runs it at once so the caller can find the fragment by tag.
     * commitAllowingStateLoss lets this run even after the activity state has been saved.
     */
    public void GoToFragment(String name, Fragment newInstance) {
        mainPagesVisible = false;

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        Fragment fg = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // With nothing in the container yet, the new fragment simply replaces the empty container.
        if (fg == null) {
            trans.replace(R.id.fragmentContainer, newInstance, name);
            trans.addToBackStack(null);
            trans.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        else {
            // If no fragment with this tag exists, the current one is hidden and the new one is
            // added on top, so the earlier screen keeps its state for the back stack. If the tag
            // already exists, the container is replaced instead.
            Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(name);
            if(oldFragment == null) {
                trans.hide(fg);
                trans.add(R.id.fragmentContainer, newInstance, name);
                trans.addToBackStack(null);
                trans.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
            else{
                trans.replace(R.id.fragmentContainer, newInstance, name);
                trans.addToBackStack(null);
                trans.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }

        // Shown last, so the container becomes visible only after the fragment is in place;
        // onBackPressed tests this visibility.
        findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);

    }

    /**
     * Uses a two-press exit. The first press shows a toast and sets the count to 1, and a handler
     * resets it to 0 after 5 seconds; a second press inside that window finishes the activity.
     */
    public void ExitApp() {
        if (backPressCount == 1) {
            finish();
        } else {
            backPressCount = backPressCount + 1;
            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.exit), Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    backPressCount = 0;
                }
            }, 5000);
        }
    }

    /**
     * With no fragment showing, back goes to the exit logic; otherwise it steps back through the
     * fragment screens.
     */
    @Override
    public void onBackPressed() {
        if(findViewById(R.id.fragmentContainer).getVisibility() == View.GONE) {
            ExitApp();
        }
        else{
            GoBack();
        }
    }

    /**
     * Examples: with backStackIndex at 2 it drops to 1 and pops the top fragment; at 1 it returns
     * to the meter, resetting the index to 0; at 0 it does nothing.
     */
    public void GoBack(){
        if(backStackIndex > 1) {
            backStackIndex--;
            getSupportFragmentManager().popBackStack();
        } else if(backStackIndex == 1){
            OpenHomeFragment();
        }
    }

    /**
     * Inner receiver for connectivity changes. When the network comes back for a logged-in user it
     * repeats the ad-removal check, except on the first CONNECTED event it receives.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") ) {
                // The network state is read from the broadcast's EXTRA_NETWORK_INFO extra; only
                // the CONNECTED detailed state counts.
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.getDetailedState() ==  NetworkInfo.DetailedState.CONNECTED) {
                    if(firstNetwork){
                        firstNetwork = false;
                    }else if(applicationData.user != null) {
                        CheckGoldVersion();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The lock is not reference-counted, so this release is harmless after onStop's.
        mWakeLock.release();
        // Interrupting the pacing thread wakes it from sleep and ends its loop. The sound pool,
        // which exists only when a sensor was found, is released after it.
        if (thread != null) {
            thread.interrupt();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    /**
     * Unregisters both receivers, pairing with their registration in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(receiver);
        this.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Registers both receivers each time the activity comes forward. It also registers the sensor
     * listener again, because onStop unregisters it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);

        registerReceiver(broadcastReceiver, new IntentFilter("ads"));
        if(magneticSensor != null) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Toggles the ad view when an "ads" broadcast arrives. It reads the "ads" value from shared
     * preferences, which both senders write with apply before broadcasting, not from the intent
     * extras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            if (pref.getString("ads", "1").equals("1")) {
                // initialize is called only on a change from hidden to shown, so repeated "1"
                // broadcasts do not set up the ad view again.
                if (!showAd){
                    adHolder.initialize(MainActivity.this, "YOUR_AD_PUBLISHER_ID");
                    adHolder.setVisibility(View.VISIBLE);
                }
                showAd = true;
            } else {
                showAd = false;
                adHolder.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The counter goes up and the wake lock is taken again on every start, because onStop
        // releases it.
        sessionDepth++;
        mWakeLock.acquire();

        // At depth 1 the screen has just become visible: callbacks are enabled again, a logged-in
        // user is re-checked unless a check already ran, and the beep chain restarts if it was
        // stopped.
        if (sessionDepth == 1)
        {
            appActive = true;
            if (applicationData.user != null) {
                if(!alreadyChecked){
                    CheckGoldVersion();
                }
            }
            if(soundOn && !soundPlaying && soundHandler != null) {
                soundHandler.postDelayed(soundRunnable, 0);
            }

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the beep chain and clears soundPlaying so that onStart can restart it, then stops
        // sensor updates and releases the wake lock while the activity is hidden.
        if(soundHandler != null) {
            soundPlaying = false;
            soundHandler.removeCallbacks(soundRunnable);
        }
        sensorManager.unregisterListener(this);
        mWakeLock.release();
        // The decrement never goes below zero. At zero the app counts as inactive, so server
        // replies are ignored and the next onStart checks again.
        if (sessionDepth > 0) {
            sessionDepth--;
        }

        if (sessionDepth == 0) {
            appActive = false;
            alreadyChecked = false;
        }

    }

    /**
     * Only results for LOGIN_CODE are handled. When LoginActivity returns logged_in true, the
     * stored user is reloaded and the drawer and profile header are refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_CODE)
        {
            if (data != null) {
                // The logged_in extra defaults to false, so a result with the extra missing leaves
                // the UI unchanged.
                boolean loggedIn = data.getBooleanExtra("logged_in", false);
                if(loggedIn){
                    UpdateUserInfo(true);
                }
            }
        }
    }

}
