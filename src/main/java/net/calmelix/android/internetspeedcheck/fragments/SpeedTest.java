package net.calmelix.android.internetspeedcheck.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.interfaces.FragmentLifecycle;
import net.calmelix.android.internetspeedcheck.model.HistoryModelClass;
import net.calmelix.android.internetspeedcheck.services.SpeedCheck;
import net.calmelix.android.internetspeedcheck.util.AppPerformenceMeasure;
import net.calmelix.android.internetspeedcheck.util.DatabaseHandler;
import net.calmelix.android.internetspeedcheck.util.RobotoTextView;
import net.calmelix.android.internetspeedcheck.util.SharedPref;

/**
 * One onClick handles every clickable view in the layout by switching on its id, and the
 * FragmentLifecycle hooks only log.
 */
public class SpeedTest extends Fragment implements View.OnClickListener,FragmentLifecycle {

    /**
     * TAG and label only prefix the log lines written by onPauseFragment and onResumeFragment.
     */
    private String TAG = "Speed Test";
    private String label = "SpeedTest";
    /**
     * Set in onAttach; every resource lookup, toast and system service call here goes through it,
     * so it must not be used before the fragment is attached.
     */
    Context context;
    /**
     * Written only by getWifiName; onClick reads it right after calling getWifiName to decide
     * whether a run may start.
     */
    Boolean isConnected = false;
    /**
     * The parent passed to onCreateView; used to keep the screen on during a run and as the anchor
     * for the permission snackbars.
     */
    ViewGroup container ;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the storage permission answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_SCREENSHOT = 100 ;
    /** Animation Elements */
    RelativeLayout starting_layout ;

    /**
     * Results of the current run, held as formatted strings; replaced with a new object at the
     * start of each run and saved by finishRun.
     */
    HistoryModelClass historyModelClass;

    Button  starttest , startperformencetest;

    /* Shared Elements */
    DatabaseHandler databaseHandler ;
    /**
     * Preference store for the ping host, the speed test server, the running flag and the
     * first-run flag.
     */
    SharedPref sharedPref;
    /**
     * Created in finishRun, so it is null until a run has completed; the app-row click handlers
     * use it.
     */
    AppPerformenceMeasure appPerformenceMeasure;

    /**
     * The three intro rings that fly off screen when the start button is pressed.
     */
    CircleProgressbar center , outer , middle ;

    /**
     * Rings for the four phases; each one's change listener starts the next phase when its
     * animation reaches 100.
     */
    CircleProgressbar pingProgress , jitterProgress , downloadProgress , uploadProgress ;
    ScrollView main_operation ;
    RobotoTextView date,wifiname ,provider, status,pingstatus,jitterStatus,downloadStatus,uploadStatus,
            downloadResult,uploadresult,jitterResult,pingResult,pingms,jitterms,downloadmbps,uploadmbps;

    /**
     * A new socket pair is made for every run; the task listeners clear themselves and close the
     * socket once the phase ends.
     */
    private SpeedTestSocket downloadSocket;
    private SpeedTestSocket uploadSocket;
    /**
     * Rates in Mbps from the last completed download and upload, derived from the library's bit
     * rate divided by 1,000,000.
     */
    Double downloadspeed ,  uploadspeed ;
    /** Connection type: 1 Wi-Fi, 2 mobile, 3 LAN, 4 other */
    private  int networktype ;
    /**
     * Gates for the socket callbacks: set to true just before a run, cleared by the first
     * completion, 100% progress or error callback that reaches the UI thread, so later callbacks
     * of the same phase are ignored.
     */
    Boolean uploadfinished = false;
    Boolean downloadfinished = false;
    RobotoTextView youtube , crome , whatsapp , skype , facebook , twitter , share;
    int animationDuration =  2400; // in milliseconds

    /**
     * The plane animation whose rotation shows the current phase; it ends with the done animation
     * in finishRun.
     */
    private LottieAnimationView lottieAnimationView;

    RobotoTextView cromereport , youtubereport , facebookreport , twitterreport ,whatsappreport , skypereport;
    LinearLayout  operationviewarea , applistlayout, appperformencelayout , youtubedetail , cromedetail,  skypedetail,  facebookdetail , twitterdetail , whatsappdetail ;

    LinearLayout skypeclick , youtubeclick , facebookclick , whatsappclick , cromeclick , twitterclick;
    /**
     * Captured in onStart; the socket callbacks run off the main thread and use it to post their
     * UI work.
     */
    FragmentActivity activity;
    /**
     * Tracks whether the app list is hidden, so each press of the performance button flips it
     * between shown and hidden.
     */
    Boolean isperf_closed = true;

    /**
     * Intent for the SpeedCheck service, started once after the first completed run.
     */
    Intent myIntent ;

    DecimalFormat df ;

    public SpeedTest() {
        // Required empty public constructor
    }

    /**
     * Sets up the number formatter and keeps the options menu off until an app detail view is
     * opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One decimal, rounded up: 12.31 shows as "12.4" and 12.0 as "12". The formatted strings
        // are written back into historyModelClass, so stored values carry this rounding. The
        // decimal point is a dot in every locale, so that Double.parseDouble reads them back.
        df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.CEILING);
        // The close item lives in the options menu, so it stays hidden until an app row turns the
        // menu on.
        setHasOptionsMenu(false);
    }

    /**
     * Binds every view to its field, wires the click listeners and starts the intro animations;
     * context is already set because onAttach runs first.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        // Kept so a run can hold the screen on and snackbars have a view to attach to.
        this.container = container ;

        /* Animation Part of the code */
        starting_layout = view.findViewById(R.id.startting_layout);
        outer = view.findViewById(R.id.outer);
        middle = view.findViewById(R.id.middle);
        center = view.findViewById(R.id.center);

        main_operation = view.findViewById(R.id.main_operation_area);
        appperformencelayout = view.findViewById(R.id.appperformance);
        applistlayout = view.findViewById(R.id.performancelayout);

        // Main Layout of app performence
        operationviewarea = view.findViewById(R.id.operationviewarea);

        // Performance View Elements of the code
        youtubedetail = view.findViewById(R.id.youtubedetail);
        cromedetail = view.findViewById(R.id.cromedetail);
        skypedetail = view.findViewById(R.id.skypedetail);
        facebookdetail = view.findViewById(R.id.facebookdetail);
        twitterdetail = view.findViewById(R.id.twitterdetail);
        whatsappdetail = view.findViewById(R.id.whatsappdetail);

        // Clickable On layouts
        youtubeclick = view.findViewById(R.id.youtubeclick);
        youtubeclick.setOnClickListener(this);
        cromeclick = view.findViewById(R.id.cromeclick);
        cromeclick.setOnClickListener(this);
        facebookclick = view.findViewById(R.id.facebookclick);
        facebookclick.setOnClickListener(this);
        skypeclick = view.findViewById(R.id.skypeclick);
        skypeclick.setOnClickListener(this);
        facebookclick = view.findViewById(R.id.facebookclick);
        facebookclick.setOnClickListener(this);
        twitterclick = view.findViewById(R.id.twitterclick);
        twitterclick.setOnClickListener(this);
        whatsappclick = view.findViewById(R.id.whatsappclick);
        whatsappclick.setOnClickListener(this);

        //Buttons ON clicks
        starttest = view.findViewById(R.id.startbutton);
        starttest.setOnClickListener(this);
        startperformencetest = view.findViewById(R.id.startperformancetest);
        startperformencetest.setOnClickListener(this);

        /*   Section element initialization */

        lottieAnimationView = view.findViewById(R.id.animation_view);
        // The plane view is disabled and, below, also made to consume touches, so the user cannot
        // interact with it during a run.
        lottieAnimationView.setEnabled(false);

        date = view.findViewById(R.id.date);
        wifiname = view.findViewById(R.id.wifiname);
        provider = view.findViewById(R.id.wifiprovider);

        status = view.findViewById(R.id.statustext);
        status.setOnClickListener(this);

        pingstatus = view.findViewById(R.id.pingStatus);
        jitterStatus = view.findViewById(R.id.jitterStatus);
        downloadStatus = view.findViewById(R.id.downloadStatus);
        uploadStatus = view.findViewById(R.id.uploadStatus);

        pingResult = view.findViewById(R.id.pingResult);
        uploadresult = view.findViewById(R.id.uploadResult);
        downloadResult = view.findViewById(R.id.downloadResult);
        jitterResult = view.findViewById(R.id.jitterResult);

        pingms = view.findViewById(R.id.pingms);
        jitterms = view.findViewById(R.id.jitterms);
        downloadmbps = view.findViewById(R.id.downloadmbps);
        uploadmbps = view.findViewById(R.id.uploadmbps);

        crome = view.findViewById(R.id.crome);
        facebook = view.findViewById(R.id.facebook);
        skype = view.findViewById(R.id.skype);
        youtube = view.findViewById(R.id.youtube);
        twitter = view.findViewById(R.id.twitter);
        whatsapp = view.findViewById(R.id.whatsapp);

        cromereport = view.findViewById(R.id.cromereport);
        facebookreport= view.findViewById(R.id.facebookreport);
        skypereport = view.findViewById(R.id.skypereport);
        youtubereport = view.findViewById(R.id.youtubereport);
        twitterreport = view.findViewById(R.id.twitterreport);
        whatsappreport = view.findViewById(R.id.whatsappreport);

        /*   Section element initialization section End */

        pingProgress = view.findViewById(R.id.pingProgress);
        jitterProgress = view.findViewById(R.id.jitterProgress);
        downloadProgress = view.findViewById(R.id.downloadProgress);
        uploadProgress = view.findViewById(R.id.uploadProgress);

        /* Make the components untouchables to stop the touch effects on spinner while measurments  */
        makeuntouchable(pingProgress);
        makeuntouchable(jitterProgress);
        makeuntouchable(downloadProgress);
        makeuntouchable(uploadProgress);
        makeuntouchable(lottieAnimationView);


        //share result objects
        share = view.findViewById(R.id.share_result);
        share.setOnClickListener(this);

        /* Animation initialization   */
        center.setAnimation(AnimationUtils.loadAnimation(context, R.anim.leftbottomtocenter));
        outer.setAnimation(AnimationUtils.loadAnimation(context, R.anim.rightbottomtocenter));
        middle.setAnimation(AnimationUtils.loadAnimation(context, R.anim.toprighttocenter));
        starttest.setAnimation(AnimationUtils.loadAnimation(context, R.anim.toplefttocenter));

        return view;
    }

    /**
     * Attaches a touch listener that returns true for every event, consuming each touch so the
     * view's own touch handling never runs.
     */
    private void makeuntouchable(View component){
        component.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Returns a label for the active network and, as side effects, sets isConnected, networktype
     * and the provider text and icon. Wi-Fi gives the SSID, mobile the operator name, Ethernet the
     * type name and any other type its subtype name; no active connection gives an offline label
     * plus a toast.
     */
    public String getWifiName() {
        String wifiName = "You are Offline" ;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                isConnected = true;
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        provider.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_wifi_black_24dp,0);
                        provider.setText(context.getResources().getString(R.string.wifi));
                        provider.setCompoundDrawablePadding(10);
                        networktype = 1;
                        // SSIDs come wrapped in quotes, so a network named Home reads as "Home"
                        // and is shown as Home after the replace.
                        wifiName = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                    } else {
                        wifiName = "Could not find wifi Info";
                    }
                } else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    String provider_text = context.getResources().getString(R.string.Mobile) + " type: "+ networkInfo.getSubtypeName() ;
                    provider.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_network_cell_black_24dp,0);
                    provider.setText(provider_text);
                    networktype = 2 ;
                    // networktype 2 makes the download and upload tasks use the smaller payloads.
                    wifiName = telephonyManager.getNetworkOperatorName();
                } else if(networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET){
                    String provider_text = context.getResources().getString(R.string.Lan)+ " type: "+ networkInfo.getSubtypeName() ;
                    provider.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_wifi_black_24dp,0);
                    provider.setCompoundDrawablePadding(10);
                    provider.setText(provider_text);
                    networktype = 3;
                    wifiName = networkInfo.getTypeName();
                } else {
                    String provider_text = context.getResources().getString(R.string.other)+ " type: "+ networkInfo.getSubtypeName() ;
                    provider.setText(provider_text);
                    provider.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_wifi_black_24dp,0);
                    networktype = 4 ;
                    wifiName = networkInfo.getSubtypeName();
                }
            } else {
                // Offline path: isConnected becomes false, so the caller skips the test and shows
                // the offline texts.
                Toast.makeText(context, "You are Offline", Toast.LENGTH_SHORT).show();
                isConnected = false;
                wifiName = "You are offline";
            }
        } else {
            wifiName = "You are Offline";
        }
        return wifiName;
    }

    /**
     * Start button and status text both begin a run; the app rows open a detail view rated from
     * the last run; the performance button toggles the app list; share sends the results as text.
     */
    @Override
    public void onClick(View v) {
      switch (v.getId()){

          case R.id.startbutton :
              /* Animation Codes goes here  */

              center.animate().translationY(-10000).alpha(1.0f).setDuration(2500);
              middle.animate().translationX(10000).alpha(1.0f).setDuration(2500);
              outer.animate().translationX(-10000).alpha(1.0f).setDuration(2500);
              starttest.animate().translationY(10000).alpha(1.0f).setDuration(2500).setListener(new AnimatorListenerAdapter(){
                  @Override
                  public void onAnimationEnd(Animator animation) {
                      super.onAnimationEnd(animation);
                      starting_layout.setVisibility(View.GONE);
                  }
              });

              // The results area is made visible, pushed 10000 pixels down, then slid up to its
              // resting place over 2000 ms.
              main_operation.setVisibility(View.VISIBLE);
              main_operation.setTranslationY(10000);
              main_operation.animate().translationY(0).alpha(1.0f).setDuration(2000).setListener(new AnimatorListenerAdapter(){
                  @Override
                  public void onAnimationEnd(Animator animation) {
                      super.onAnimationEnd(animation);

                  }
              })
              ;

              /* Animation codes End here  */

              date.setText(DateFormat.getDateTimeInstance().format(new Date()));
              // Each run fills a fresh model object; the ping, jitter, download and upload
              // spinners write their formatted values into it as they finish.
              historyModelClass = new HistoryModelClass();
              // Must run before the isConnected check below, because that flag is set inside this
              // call.
              String wifi_name = getWifiName();
              wifiname.setText(wifi_name);
              historyModelClass.setNetworkname(wifi_name);
              if(isConnected){

                  /* Keep the screen on while the test runs */
                  container.setKeepScreenOn(true);

                  /**
                   *  DlSpeed init
                   */
                  downloadSocket = new SpeedTestSocket();
                  uploadSocket = new SpeedTestSocket();

                  // The status text doubles as the restart button. It stays unclickable until
                  // finishRun() finishes the run or endFailedRun() ends it.
                  status.setClickable(false);
                  // Cleared again by finishRun or endFailedRun.
                  sharedPref.setisTestRunning(true);
                  status.setText(getString(R.string.pingstatus));
                  lottieAnimationView.setRotation(30);
                  // Both gates are opened before the chain starts so the first download and upload
                  // callbacks are accepted.
                  uploadfinished = true;
                  downloadfinished = true;

                  // Starts the chain ping, jitter, download, upload; each later phase is started
                  // from the previous ring's animation listener, not from here.
                  new PingTestTask().execute(sharedPref.getpingHost());
              } else {
                  wifiname.setText(context.getResources().getString(R.string.offline));
                  status.setText(context.getResources().getString(R.string.offline));
                  provider.setText(context.getResources().getString(R.string.provideroffline));
              }
              break;
          // Restart from the status text after a run: same steps as the start button, but the
          // intro animation is skipped and the views are reset first.
          case R.id.statustext :
              String wifiName = getWifiName();
              date.setText(DateFormat.getDateTimeInstance().format(new Date()));
              historyModelClass = new HistoryModelClass();
              /** Section to Take Data */
              historyModelClass = new HistoryModelClass();
              historyModelClass.setNetworkname(wifiName);
              wifiname.setText(wifiName);

              if(isConnected){
                  downloadSocket = new SpeedTestSocket();
                  uploadSocket = new SpeedTestSocket();

                  /** Re-intialize the view Elements */
                  resetViewElements();

                  lottieAnimationView.setRotation(30);

                  uploadfinished = true;
                  downloadfinished = true;

                  new PingTestTask().execute(sharedPref.getpingHost());
              } else {
                  wifiname.setText(context.getResources().getString(R.string.offline));
                  status.setText(context.getResources().getString(R.string.offline));
                  provider.setText(context.getResources().getString(R.string.provideroffline));
              }
              break;

          // Shows or hides the list of app rows on alternate presses.
          case R.id.startperformancetest :

            if(isperf_closed){
                applistlayout.setVisibility(View.VISIBLE);
                isperf_closed = false;
            }else {
                applistlayout.setVisibility(View.GONE);
                isperf_closed = true ;
            }

            break;

          // Each app row turns on the close menu, rates that app from the stored download, ping
          // and jitter strings into its report view, and swaps the main area for the detail view.
          // The strings are parsed with Double.parseDouble, so this depends on a finished run
          // having stored all three.
          case R.id.cromeclick:
              needToShowClose = true ;
              // Makes the fragment contribute its menu, whose close item (action_settings) undoes
              // this swap in onOptionsItemSelected.
              setHasOptionsMenu(true);
              appPerformenceMeasure.measureGoogle(cromereport, Double.parseDouble(historyModelClass.getDownload()),
                      Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
              operationviewarea.setVisibility(View.GONE);
              cromedetail.setVisibility(View.VISIBLE);

              applistlayout.setVisibility(View.GONE);
              appperformencelayout.setVisibility(View.GONE);

              break;

          case R.id.youtubeclick:
              needToShowClose = true ;
              setHasOptionsMenu(true);

              appPerformenceMeasure.measureYoutube(youtubereport, Double.parseDouble(historyModelClass.getDownload()),
                      Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
              operationviewarea.setVisibility(View.GONE);
              youtubedetail.setVisibility(View.VISIBLE);
              applistlayout.setVisibility(View.GONE);
              appperformencelayout.setVisibility(View.GONE);
              break;

          case R.id.facebookclick:
              needToShowClose = true ;
              setHasOptionsMenu(true);
              appPerformenceMeasure.measureFacebook(facebookreport, Double.parseDouble(historyModelClass.getDownload()),
                      Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
              operationviewarea.setVisibility(View.GONE);
              facebookdetail.setVisibility(View.VISIBLE);
              applistlayout.setVisibility(View.GONE);
              appperformencelayout.setVisibility(View.GONE);

              break;
          case R.id.skypeclick:
              needToShowClose = true ;
              setHasOptionsMenu(true);
              appPerformenceMeasure.measureSkype(skypereport, Double.parseDouble(historyModelClass.getDownload()),
                      Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
              operationviewarea.setVisibility(View.GONE);
              skypedetail.setVisibility(View.VISIBLE);
              applistlayout.setVisibility(View.GONE);
              appperformencelayout.setVisibility(View.GONE);
              break;

          case R.id.twitterclick :
              needToShowClose = true ;
              setHasOptionsMenu(true);
              appPerformenceMeasure.measureTwitter(twitterreport, Double.parseDouble(historyModelClass.getDownload()),
                      Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
              operationviewarea.setVisibility(View.GONE);
              twitterdetail.setVisibility(View.VISIBLE);
              applistlayout.setVisibility(View.GONE);
              appperformencelayout.setVisibility(View.GONE);

              break;
          case R.id.whatsappclick :
              needToShowClose = true ;
              setHasOptionsMenu(true);
              appPerformenceMeasure.measureSkype(whatsappreport, Double.parseDouble(historyModelClass.getDownload()),
                      Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
              operationviewarea.setVisibility(View.GONE);
              whatsappdetail.setVisibility(View.VISIBLE);
              applistlayout.setVisibility(View.GONE);
              appperformencelayout.setVisibility(View.GONE);
              break;

          // Shares only when both storage permissions are held; otherwise it requests them, and a
          // grant later shares from onRequestPermissionsResult.
          case R.id.share_result :
              // need to take permission to do that
              if(checkPermission()){
                  shareresult();
              } else {
                  Snackbar.make(container, "Please request permission to take screen shot of speed test result.", Snackbar.LENGTH_LONG).show();
                  requestPermission();
                  if(checkPermission()){
                      shareresult();
                  }
              }

              break;
      }
    }

    /**
     * Sends the four stored results as plain text through the system chooser; the values are the
     * formatted strings the spinners stored, so a run must have finished.
     */
    private void shareresult() {
        Intent sharingintent = new Intent(Intent.ACTION_SEND );
        sharingintent.setType("text/plain");
        sharingintent.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Test Result \nProvided By : "+getResources().getString(R.string.app_name));
        sharingintent.putExtra(Intent.EXTRA_TEXT,
                "Ping "+historyModelClass.getPing().toString()+"ms\n"+
                        "Jitter "+historyModelClass.getJitter().toString()+"ms\n"+
                        "Download "+historyModelClass.getDownload().toString()+"Mbps\n"+
                        "Upload "+historyModelClass.getUpload().toString()+"Mbps\n"+
                        "You Should Checkout this Cool App \nPlay Store Link: https://link.example/app");
        // With no app able to handle the chooser, a toast is shown instead of the activity call
        // throwing.
        try {
            startActivity(Intent.createChooser(sharingintent, "Share Using"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, " unable to find  app in to resolve this action ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registers the upload listener and starts a fixed upload to the configured server; the result
     * reaches the UI through the activity and then updateUploadSpinner.
     */
    private class UploadSpeedTestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Completion and 100% progress may both arrive for one upload; both paths do the same
            // work and the uploadfinished gate lets only the first through.
            uploadSocket.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(final SpeedTestReport report) {
                    // called when download/upload is complete
                    uploadSocket.clearListeners();
                    // Listeners are cleared first so nothing else is delivered, then the task is
                    // stopped and the socket closed.
                    uploadSocket.forceStopTask();
                    uploadSocket.closeSocket();
                    // use the main thread to modify UI elements
                    Log.v("speedtest", "[UPLOADPROGRESSCOMPLETE] rate in Mb/s : " + report.getTransferRateBit().doubleValue() / (1000 * 1000));
                    // UI widgets must be touched on the main thread, so the result is handed over
                    // through the activity captured in onStart.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(uploadfinished) {
                                uploadfinished = false;
                                // The report rate is in bits per second, so dividing by 1,000,000
                                // gives Mbps: 12,500,000 bit/s becomes 12.5.
                                uploadspeed = report.getTransferRateBit().doubleValue() / (1000 * 1000);
                                updateUploadSpinner(uploadProgress, uploadresult, uploadspeed);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(float percent, final SpeedTestReport report) {

                    // called to notify download/upload progress
                    Log.v("speedtest", "[UPLOADPROGRESS] progress : " + Math.round(percent) + "%");
                    Log.v("speedtest", "[UPLOADPROGRESS] rate in Mb/s : " + report.getTransferRateBit().doubleValue() / (1000 * 1000));
                    // Rounding the percentage means 99.5 or more counts as done, so the phase can
                    // end from a progress report as well as from onCompletion.
                    if (Math.round(percent) == 100) {
                        uploadSocket.clearListeners();
                        uploadSocket.forceStopTask();
                        uploadSocket.closeSocket();
                        Log.v("speedtest", "[UPLOADPROGRESSCOMPLETE] rate in Mb/s : " + report.getTransferRateBit().doubleValue() / (1000 * 1000));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(uploadfinished) {
                                    uploadfinished = false;
                                    uploadspeed = report.getTransferRateBit().doubleValue() / (1000 * 1000);
                                    updateUploadSpinner(uploadProgress, uploadresult, uploadspeed);
                                }
                            }
                        });
                    }
                }

                // An error ends the run only if no result was accepted yet; the gate stops a late
                // error from undoing a finished phase.
                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {
                    // called when a download/upload error occur
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(uploadfinished) {
                                uploadfinished = false;
                                endFailedRun();
                            }
                        }
                    });
                }
            });

            // Mobile connections (networktype 2) upload 1,000,000 bytes and every other type
            // 1,500,000; 10000 is passed as the time limit in milliseconds.
            if (networktype == 2)
                uploadSocket.startFixedUpload(sharedPref.getspeedTestServer(), 1000000, 10000);
            else
                uploadSocket.startFixedUpload(sharedPref.getspeedTestServer(), 1500000, 10000);

            return null;
        }
    }

    /**
     * Same flow as the upload task but with a download: the listener ends the phase, and
     * updateDownloadSpinner starts the upload.
     */
    private final class DownloadSpeedTestTask extends AsyncTask<Void, Void, String> {
        /**
         * Running sum and count of the per-report rates; their average is only logged at 100%,
         * while the value shown and stored is the rate in the final report. Reports of 8, 10 and
         * 12 Mbps log an average of 10.
         */
        double downloadtotal = 0 ;
        int downloadtimes = 0 ;
        @Override
        protected String doInBackground(Void... voids) {
            downloadSocket.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(final SpeedTestReport report) {
                    // called when download/upload is complete
                    downloadSocket.clearListeners();
                    downloadSocket.forceStopTask();
                    downloadSocket.closeSocket();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(downloadfinished) {
                                downloadfinished = false;
                                downloadspeed = report.getTransferRateBit().doubleValue() / (1000 * 1000);
                                updateDownloadSpinner(downloadProgress, downloadResult, downloadspeed);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(float percent, final SpeedTestReport report) {
                    // called to notify download/upload progress
                    Log.v("speedtest", "[DOWNLOADPROGRESS] progress : " + Math.round(percent) + "%");
                    Log.v("speedtest", "[DOWNLOADPROGRESS] rate in Mb/s : " + report.getTransferRateBit().doubleValue() / (1000 * 1000));
                    // Every progress report adds its rate in Mbps, so the count equals the number
                    // of reports received.
                    downloadtotal += report.getTransferRateBit().doubleValue() / (1000 * 1000);
                    downloadtimes += 1;
                    if (Math.round(percent) == 100) {
                        downloadSocket.clearListeners();
                        downloadSocket.forceStopTask();
                        downloadSocket.closeSocket();
                        Log.v("speedtest", "[DOWNLOADPROGRESSCOMPLETE] rate in Mb/s : " + report.getTransferRateBit().doubleValue() / (1000 * 1000));
                        Log.v("speedtest", "[AVGDOWNLOADPROGRESSCOMPLETE] rate in Mb/s : " + downloadtotal / downloadtimes);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(downloadfinished) {
                                    downloadfinished = false;
                                    downloadspeed = report.getTransferRateBit().doubleValue() / (1000 * 1000);
                                    updateDownloadSpinner(downloadProgress, downloadResult, downloadspeed);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {
                    // called when a download/upload error occur
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(downloadfinished) {
                                downloadfinished = false;
                                endFailedRun();
                            }
                        }
                    });
                }
            });

            // The file name is appended to the configured server string: a 500k file on mobile and
            // a 1M file otherwise, with 10000 as the time limit in milliseconds.
            if (networktype == 2)
                downloadSocket.startFixedDownload(sharedPref.getspeedTestServer() + "500k.iso", 10000);
            else
                downloadSocket.startFixedDownload(sharedPref.getspeedTestServer() + "1M.iso", 10000);

            return null;
        }
    }

    /**
     * Runs the system ping command off the main thread and, on the main thread, parses its summary
     * into ping and jitter before starting the ping ring.
     */
    private final class PingTestTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... params) {
            try {
                StringBuffer echo = new StringBuffer();
                // Sends four echo requests to the host from preferences; params[0] is the only
                // argument used.
                Process process = Runtime.getRuntime().exec("ping -c 4 " + params[0] );
                // The whole output is read only after the process exits, so this blocks the
                // background thread for the full ping.
                process.waitFor();

                process.exitValue();
                InputStreamReader reader = new InputStreamReader(process.getInputStream());
                BufferedReader buffer = new BufferedReader(reader);
                String line = "";
                while ((line = buffer.readLine()) != null) {
                    echo.append(line + "\n");
                }
                reader.close();
                buffer.close();
                return echo.toString();

            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            // Reached after an IOException or InterruptedException; onPostExecute treats null as a
            // failed ping.
            return null;
        }

        @Override
        protected void onPostExecute(String pingResult) {
            Log.d("PINGResult", String.valueOf(pingResult));
            // When ping fails or every reply is lost nothing is stored, the jitter, download and
            // upload phases do not start, and the run ends.
            if (pingResult != null && !pingResult.contains("100% packet loss")) {
                // The last line holds "min/avg/max/mdev"
                String[] lines = pingResult.split("\n");
                // The summary looks like "rtt min/avg/max/mdev = 12.3/15.6/20.1/2.4 ms"; splitting
                // on "=" keeps " 12.3/15.6/20.1/2.4 ms" in summary[1].
                String[] summary = lines[lines.length - 1].split("=");
                // Splitting on "/" gives " 12.3", "15.6", "20.1" and "2.4 ms"; index 1 is the
                // average and index 3 the mdev with its unit.
                String[] rttValues = summary[1].split("/");

                // Dropping the unit leaves "2.4" as jitter, and the average "15.6" becomes the
                // ping.
                String[] jitter = rttValues[3].split(" ");
                historyModelClass.setJitter(jitter[0]);
                historyModelClass.setPing(rttValues[1]);
                // SpeedTest.this is needed because the pingResult parameter hides the fragment's
                // pingResult text view.
                updatePingSpinner(pingProgress, SpeedTest.this.pingResult, Double.parseDouble(historyModelClass.getPing()));
            } else {
                endFailedRun();
            }
            super.onPostExecute(pingResult);
        }
    }

    /**
     * Resets the plane to its start heading and plays the looping plane animation; used by the
     * restart path.
     */
    private void setupanimation(){

        lottieAnimationView.setRotation(0);
        lottieAnimationView.setAnimation(R.raw.aeroplane);
        lottieAnimationView.playAnimation();
        lottieAnimationView.loop(true);
    }

    /**
     * Paints both arcs of a ring in the rating colour and shows the rating label tinted with the
     * same colour.
     */
    private void setProgressbarColorStatus(CircleProgressbar progressbar, int color, RobotoTextView statustext, String status ){
        progressbar.setForegroundProgressColor(color);
        progressbar.setBackgroundProgressColor(color);
        statustext.setText(status);
        statustext.setVisibility(View.VISIBLE);
        statustext.setBackgroundTintList(ColorStateList.valueOf(color));
        // Only the exact text "Fair" switches the label to black; other labels keep whatever text
        // colour they already have.
        if(status.equals("Fair")){
            statustext.setTextColor(context.getResources().getColor(R.color.textBlack));
        }
    }

    /**
     * Colours the ping ring by round-trip time in ms: below 50 is Awesome, [50, 70] Excellent,
     * (70, 100] Good, (100, 150) Fair and 150 or more poor. The ring then animates to 100, and at
     * the end the value is shown and the jitter phase starts.
     */
    public void updatePingSpinner(final CircleProgressbar progressbar, final TextView networkspeedTextview, final Double finalTestresult) {

        if (finalTestresult < 50.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.awsome), pingstatus, context.getResources().getString(R.string.Awesome));
        } else if (finalTestresult >= 50.0 && finalTestresult <= 70.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.execelent), pingstatus, context.getResources().getString(R.string.Excellent));
        } else if (finalTestresult > 70.0 && finalTestresult <= 100.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.good), pingstatus, context.getResources().getString(R.string.Good));
        } else if (finalTestresult > 100.0 && finalTestresult < 150.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.normal), pingstatus, context.getResources().getString(R.string.Fair));
        } else if (finalTestresult >= 150.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.poor), pingstatus, context.getResources().getString(R.string.poor));
        }
        // Animates from the ring's current value to 100 over animationDuration (2400 ms); the
        // listener below does the phase's work when the value reaches 100.
        progressbar.setProgressWithAnimation(100, animationDuration);
        // Setting a new listener replaces the previous one, so each ring only runs the handler of
        // the phase that set it last.
        progressbar.setOnProgressbarChangeListener(new CircleProgressbar.OnProgressbarChangeListener() {
            @Override
            public void onProgressChanged(CircleProgressbar circleProgressBar, float progress, boolean fromUser) {

                // The exact value 100 marks the end of the animation; earlier values only move the
                // ring.
                if (progress == 100)
                {
                    // Stores the value rounded up to one decimal, so a ping of 15.62 is saved and
                    // shown as 15.7.
                    historyModelClass.setPing(df.format(finalTestresult));
                    networkspeedTextview.setText(df.format(finalTestresult));
                    networkspeedTextview.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                    pingms.setTextColor(context.getResources().getColor(R.color.textColorPrimary));

                    status.setText(context.getResources().getString(R.string.jitterstatus));
                    lottieAnimationView.setRotation(-150);
                    // The jitter parsed in PingTestTask is read back from the model, which still
                    // holds the raw ping output value at this point.
                    updateJitterSpinner(jitterProgress, jitterResult, Double.parseDouble(historyModelClass.getJitter()));
                }

            }

            @Override
            public void onStartTracking(CircleProgressbar circleProgressBar) {


            }

            @Override
            public void onStopTracking(CircleProgressbar circleProgressBar) {

            }
        });
    }

    /**
     * Jitter below 30 ms is Awesome and 30 ms or more is poor. When the animation ends the
     * download task starts.
     */
    public void updateJitterSpinner(final CircleProgressbar progressbar, final TextView networkspeedTextview, final Double finalTestresult) {
        // Only two bands: 29.9 ms is rated Awesome and 30 ms is rated poor.
        if (finalTestresult < 30.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.awsome), jitterStatus, context.getResources().getString(R.string.Awesome));
        } else if (finalTestresult >= 30.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.poor), jitterStatus, context.getResources().getString(R.string.poor));
        }
        progressbar.setProgressWithAnimation(100, animationDuration);
        progressbar.setOnProgressbarChangeListener(new CircleProgressbar.OnProgressbarChangeListener() {
            @Override
            public void onProgressChanged(CircleProgressbar circleProgressBar, float progress, boolean fromUser) {

                if (progress == 100)
                {
                    // Overwrites the raw jitter string with the one-decimal rounded-up form before
                    // the download starts.
                    historyModelClass.setJitter(df.format(finalTestresult));
                    networkspeedTextview.setText(df.format(finalTestresult));
                    networkspeedTextview.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                    jitterms.setTextColor(context.getResources().getColor(R.color.textColorPrimary));

                    status.setText(context.getResources().getString(R.string.downloadstatus));
                    lottieAnimationView.setRotation(120);
                    // The download phase begins only after the jitter ring has finished animating.
                    new DownloadSpeedTestTask().execute();
                }
            }

            @Override
            public void onStartTracking(CircleProgressbar circleProgressBar) {

            }

            @Override
            public void onStopTracking(CircleProgressbar circleProgressBar) {

            }
        });
    }

    /**
     * Rates the download in Mbps and also writes that rating into the model as the run's overall
     * status. Bands: 10 or more Awesome, 6 to under 10 Excellent, 4 to under 6 Good, 2 to under 4
     * Fair, above 1 and under 2 Usual, anything else Poor.
     */
    public void updateDownloadSpinner(final CircleProgressbar progressbar, final TextView networkspeedTextview, final double finalTestresult) {
        if (finalTestresult >= 2.0 && finalTestresult < 4.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.normal), downloadStatus, context.getResources().getString(R.string.Fair));
            historyModelClass.setOverallstatus(context.getResources().getString(R.string.Fair));
        } else if (finalTestresult >= 4.0 && finalTestresult < 6.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.good), downloadStatus, context.getResources().getString(R.string.Good));
            historyModelClass.setOverallstatus(context.getResources().getString(R.string.Good));
        } else if (finalTestresult >= 6.0 && finalTestresult < 10.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.execelent), downloadStatus, context.getResources().getString(R.string.Excellent));
            historyModelClass.setOverallstatus(context.getResources().getString(R.string.Excellent));
        } else if (finalTestresult >= 10.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.awsome), downloadStatus, context.getResources().getString(R.string.Awesome));
            historyModelClass.setOverallstatus(context.getResources().getString(R.string.Awesome));
        }else if (finalTestresult > 1.0 && finalTestresult < 2.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.usual), downloadStatus, context.getResources().getString(R.string.Usual));
            historyModelClass.setOverallstatus(context.getResources().getString(R.string.Usual));
        } else {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.poor), downloadStatus, context.getResources().getString(R.string.Poor));
            historyModelClass.setOverallstatus(context.getResources().getString(R.string.Poor));
        }


        // Same animation and listener pattern as the ping ring, ending by starting the upload
        // phase.
        progressbar.setProgressWithAnimation(100, animationDuration);
        progressbar.setOnProgressbarChangeListener(new CircleProgressbar.OnProgressbarChangeListener() {
            @Override
            public void onProgressChanged(CircleProgressbar circleProgressBar, float progress, boolean fromUser) {

                if (progress == 100)
                {
                    historyModelClass.setDownload(df.format(finalTestresult));
                    networkspeedTextview.setText(df.format(finalTestresult));
                    networkspeedTextview.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                    downloadmbps.setTextColor(context.getResources().getColor(R.color.textColorPrimary));

                    status.setText(context.getResources().getString(R.string.uploadstatus));
                    lottieAnimationView.setRotation(-60);
                    // The upload task is created only here, so the upload phase always follows a
                    // finished download animation.
                    new UploadSpeedTestTask().execute();
                }

            }

            @Override
            public void onStartTracking(CircleProgressbar circleProgressBar) {

            }

            @Override
            public void onStopTracking(CircleProgressbar circleProgressBar) {

            }
        });
    }

    /**
     * Uses the same Mbps bands as updateDownloadSpinner but leaves the overall status alone, which
     * therefore always reflects the download.
     */
    public void updateUploadSpinner(final CircleProgressbar progressbar, final TextView networkspeedTextview, final double finalTestresult) {
        if (finalTestresult >= 2.0 && finalTestresult < 4.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.normal), uploadStatus, context.getResources().getString(R.string.Fair));
        } else if (finalTestresult >= 4.0 && finalTestresult < 6.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.good), uploadStatus, context.getResources().getString(R.string.Good));
        } else if (finalTestresult >= 6.0 && finalTestresult < 10.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.execelent), uploadStatus, context.getResources().getString(R.string.Excellent));
        } else if (finalTestresult >= 10.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.awsome), uploadStatus, context.getResources().getString(R.string.Awesome));
        }else if (finalTestresult > 1.0 && finalTestresult < 2.0) {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.usual), uploadStatus, context.getResources().getString(R.string.Usual));
        } else {
            setProgressbarColorStatus(progressbar, context.getResources().getColor(R.color.poor), uploadStatus, context.getResources().getString(R.string.Poor));
        }
        // When this ring reaches 100 the upload value is stored and the run is completed by
        // finishRun.
        progressbar.setProgressWithAnimation(100, animationDuration);
        progressbar.setOnProgressbarChangeListener(new CircleProgressbar.OnProgressbarChangeListener() {
            @Override
            public void onProgressChanged(CircleProgressbar circleProgressBar, float progress, boolean fromUser) {

                if (progress == 100)
                {
                    status.setText(context.getResources().getString(R.string.insert));
                    historyModelClass.setUpload(df.format(finalTestresult));
                    networkspeedTextview.setText(df.format(finalTestresult));
                    networkspeedTextview.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                    uploadmbps.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                    // Called after the upload value is stored, since finishRun saves the model as
                    // it stands.
                    finishRun();
                }
            }

            @Override
            public void onStartTracking(CircleProgressbar circleProgressBar) {

            }

            @Override
            public void onStopTracking(CircleProgressbar circleProgressBar) {

            }
        });
    }

    /**
     * Completes a successful run: stamps the date, saves the model, releases the running flag and
     * screen lock, rates each app from the stored strings and turns the status text into a restart
     * button.
     */
    protected void finishRun() {

        historyModelClass.setDate(DateFormat.getDateTimeInstance().format(new Date()));
        // The packetloss field receives the provider label shown on screen, such as the Wi-Fi or
        // mobile type text.
        historyModelClass.setPacketloss(provider.getText().toString());
        // The model holds all four formatted values here because each spinner stored its own
        // before this call.
        databaseHandler.addHistory(historyModelClass);
        sharedPref.setisTestRunning(false);
        container.setKeepScreenOn(false);
        // logic with app performance
        appPerformenceMeasure = new AppPerformenceMeasure(context);
        appPerformenceMeasure.measureYoutube(youtube,Double.parseDouble(historyModelClass.getDownload()),
                Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
        appPerformenceMeasure.measureFacebook(facebook,Double.parseDouble(historyModelClass.getDownload()),
                Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
        appPerformenceMeasure.measureGoogle(crome,Double.parseDouble(historyModelClass.getDownload()),
                Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
        appPerformenceMeasure.measureSkype(skype,Double.parseDouble(historyModelClass.getDownload()),
                Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
        appPerformenceMeasure.measureTwitter(twitter,Double.parseDouble(historyModelClass.getDownload()),
                Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
        appPerformenceMeasure.measureSkype(whatsapp,Double.parseDouble(historyModelClass.getDownload()),
                Double.parseDouble(historyModelClass.getPing()), Double.parseDouble(historyModelClass.getJitter()));
        // Reveals the app performance area that resetViewElements hides at the start of a restart.
        appperformencelayout.setVisibility(View.VISIBLE);
        lottieAnimationView.setRotation(0);
        lottieAnimationView.setAnimation(R.raw.done);
        lottieAnimationView.playAnimation();
        lottieAnimationView.loop(false);
        // Re-enabling the status text here, or in endFailedRun, is what allows a new run; every
        // run makes it unclickable at its start.
        status.setClickable(true);
        setButtonBackgroundColor(status);
        status.setText(context.getResources().getString(R.string.startnew));
        share.setVisibility(View.VISIBLE);

        // Only the first completed run starts the SpeedCheck service with commandType 1; the flag
        // is cleared so later runs skip this.
        if(sharedPref.getisFirst()){
            myIntent = new Intent(context, SpeedCheck.class);
            sharedPref.setisisFirst(false);
            myIntent.putExtra("commandType",1);
            context.startService(myIntent);
        }
    }

    /**
     * Ends a run whose ping, download or upload failed: nothing is saved and the status text
     * starts a new run.
     */
    private void endFailedRun() {
        Toast.makeText(context, "Speed test failed, please try again", Toast.LENGTH_LONG).show();
        sharedPref.setisTestRunning(false);
        container.setKeepScreenOn(false);
        status.setClickable(true);
        setButtonBackgroundColor(status);
        status.setText(context.getResources().getString(R.string.startnew));
    }

    /**
     * Restores the start look of every ring, value and label, hides sharing and the app areas, and
     * starts the plane animation, ready for a new ping.
     */
    private void resetViewElements() {
        status.setBackground(context.getResources().getDrawable(R.drawable.transparent_btn_background_plain));
        share.setVisibility(View.GONE);
        pingProgress.setBackgroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        jitterProgress.setBackgroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        uploadProgress.setBackgroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        downloadProgress.setBackgroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        pingProgress.setForegroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        jitterProgress.setForegroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        uploadProgress.setForegroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        downloadProgress.setForegroundProgressColor(context.getResources().getColor(R.color.initialcolor));

        // Rings restart from 2, not 100, so the next setProgressWithAnimation(100) animates again;
        // a value of 2 also fails the progress == 100 check of any listener left from the previous
        // run.
        pingProgress.setProgress(2);
        downloadProgress.setProgress(2);
        uploadProgress.setProgress(2);
        jitterProgress.setProgress(2);


        pingms.setTextColor(context.getResources().getColor(R.color.initialcolor));
        jitterms.setTextColor(context.getResources().getColor(R.color.initialcolor));
        downloadmbps.setTextColor(context.getResources().getColor(R.color.initialcolor));
        uploadmbps.setTextColor(context.getResources().getColor(R.color.initialcolor));

        pingResult.setText(context.getResources().getString(R.string.zero));
        jitterResult.setText(context.getResources().getString(R.string.zero));
        downloadResult.setText(context.getResources().getString(R.string.zero));
        uploadresult.setText(context.getResources().getString(R.string.zero));

        pingResult.setTextColor(context.getResources().getColor(R.color.initialcolor));
        jitterResult.setTextColor(context.getResources().getColor(R.color.initialcolor));
        downloadResult.setTextColor(context.getResources().getColor(R.color.initialcolor));
        uploadresult.setTextColor(context.getResources().getColor(R.color.initialcolor));

        pingstatus.setVisibility(View.INVISIBLE);
        jitterStatus.setVisibility(View.INVISIBLE);
        downloadStatus.setVisibility(View.INVISIBLE);
        uploadStatus.setVisibility(View.INVISIBLE);

        downloadStatus.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
        uploadStatus.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
        pingstatus.setTextColor(context.getResources().getColor(R.color.textColorPrimary));

        applistlayout.setVisibility(View.GONE);
        appperformencelayout.setVisibility(View.GONE);

        // Keeps the status text unclickable until finishRun or endFailedRun ends this run.
        status.setClickable(false);
        status.setText(getString(R.string.pingstatus));
        setupanimation();
    }

    /**
     * Runs before onCreateView, so context, the database handler and the preferences exist when
     * views are built and a run starts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        databaseHandler = new DatabaseHandler(context);
        sharedPref = new SharedPref(context);
    }

    /**
     * The activity is captured here because the socket callbacks need it to post to the main
     * thread.
     */
    @Override
    public void onStart() {
        activity = getActivity();
        super.onStart();
    }

    /**
     * Gives the status text its button look once a run has ended, so it reads as a restart
     * control.
     */
    private void setButtonBackgroundColor(TextView v){
        v.setBackground(context.getResources().getDrawable(R.drawable.offcolor_selected_background));
        v.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
    }

    /**
     * FragmentLifecycle hooks; here they only log.
     */
    @Override
    public void onPauseFragment() {
        Log.i(TAG, label + "onPauseFragment()");
    }

    @Override
    public void onResumeFragment() {

        Log.i(TAG, "onResumeFragment()");
    }

    /**
     * Called only while setHasOptionsMenu(true) is in effect, which the app-row clicks turn on and
     * the close item turns off.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        //Here I am just inflating the menu and adding it to action bar
        menuInflater.inflate(R.menu.bottom_nav_main, menu);
    }

    /**
     * Written by the app-row clicks and by the close item; the shown code reads only
     * setHasOptionsMenu for the menu itself.
     */
    private boolean needToShowClose = false ;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Here I marked case on basis of ID of menu
        switch (item.getItemId())
        {
            // The close item hides every app detail view, brings back the main results and app
            // area, and removes the menu again.
            case R.id.action_settings:
                /* Logic with the close button here */

                    youtubedetail.setVisibility(View.GONE);
                    cromedetail.setVisibility(View.GONE);
                    facebookdetail.setVisibility(View.GONE);
                    skypedetail.setVisibility(View.GONE);
                    twitterdetail.setVisibility(View.GONE);
                    whatsappdetail.setVisibility(View.GONE);

                    operationviewarea.setVisibility(View.VISIBLE);
                    appperformencelayout.setVisibility(View.VISIBLE);

                    needToShowClose = false ;
                    setHasOptionsMenu(false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only if both write and read external storage are granted.
     */
    private boolean checkPermission() {
        int writePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        return writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer arrives later in onRequestPermissionsResult under
     * MY_PERMISSIONS_REQUEST_SCREENSHOT.
     */
    private void requestPermission() {
        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_SCREENSHOT);
    }

    /**
     * Both grants lead to sharing; on a denial on Android M and later, a dialog whose OK asks
     * again is shown when the platform says a rationale should be given.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SCREENSHOT:
                if (grantResults.length > 0) {
                    boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (writeAccepted && readAccepted) {
                        Snackbar.make(container, "Permission Granted, Now you can access location data and camera.", Snackbar.LENGTH_LONG).show();
                        shareresult();
                    } else {

                        Snackbar.make(container, "Permission Denied, You cannot access location data and camera.", Snackbar.LENGTH_LONG).show();

                        // shouldShowRequestPermissionRationale is checked for the write permission
                        // only.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                                            MY_PERMISSIONS_REQUEST_SCREENSHOT);
                                                }
                                            }
                                        });
                                return;
                            }
                        }

                    }
                }
                break;
        }
    }

    /**
     * Builds a two-button dialog; OK runs the given listener and Cancel just closes it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

}
