/*
 * Shows saved speed-test records from DatabaseHandler in a RecyclerView, lets the user narrow the
 * list to today, the last 7 days or the last 30 days, and opens one record in a detail panel.
 * onAttach stores the Context that onCreate, onCreateView and the helpers use, onCreate builds the
 * row-click listener, and onCreateView binds the views and loads the full list once into
 * allhistory, which every filter reads from. Clicking a row slides the list away and the detail
 * panel in, loads an interstitial ad, and fills four CircleProgressbar gauges through
 * UpdateSpinnerColor once the slide ends. The options menu is on only while the detail panel is
 * showing, and its action_settings item reverses the slide. The chosen record is kept in
 * historyModelClass, which the share button also reads.
 */
package net.calmelix.android.internetspeedcheck.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.adapter.HistoryAdapter;
import net.calmelix.android.internetspeedcheck.interfaces.CustomItemClickListener;
import net.calmelix.android.internetspeedcheck.interfaces.FragmentLifecycle;
import net.calmelix.android.internetspeedcheck.model.HistoryModelClass;
import net.calmelix.android.internetspeedcheck.util.DatabaseHandler;
import net.calmelix.android.internetspeedcheck.util.RobotoTextView;
import net.calmelix.android.internetspeedcheck.util.UpdateSpinnerColor;

public class History extends Fragment implements View.OnClickListener,FragmentLifecycle {
    /**
     * Full list loaded in onCreateView. The filters only read it, and onResumeFragment replaces
     * its contents in place.
     */
    List<HistoryModelClass> allhistory;
    LinearLayoutManager mLayoutManager;
    RecyclerView recyclerView;
    LinearLayout historylayout,historydetail;
    RobotoTextView downloadmbps, uploadmbps, pingms, jitterms;
    RobotoTextView  downloadStatus, uploadStatus, pingstatus, jitterStatus;
    RobotoTextView pingResult, jitterResult, uploadresult, downloadResult;
    RobotoTextView wifiname,provider,datetext,share_result;
    /**
     * Record last clicked in the list. The detail panel and the share text read it, and it is only
     * assigned in the row-click listener.
     */
    HistoryModelClass historyModelClass;
    Activity activity;
    String currentTime=null;
    Calendar currentCalender;
    TextView num;
    private HistoryAdapter adapter;
    CustomItemClickListener customItemClickListener;
    /**
     * True while the detail panel is open. It is set on a row click and cleared when
     * action_settings closes the panel.
     */
    Boolean needTocompare=false;
    /**
     * current is the highlighted filter button and prev is the one highlighted before it. Both
     * start as allbutton.
     */
    Button allbutton,todaybutton,monthbutton,weekbutton,current,prev;
    DatabaseHandler databaseHandler;
    List<HistoryModelClass>today,week,month;
    CircleProgressbar pingProgress,jitterProgress,downloadProgress,uploadProgress;
    UpdateSpinnerColor updateSpinnerColor;
    private InterstitialAd mPublisherInterstitialAd;
    /**
     * Set in onAttach, which runs before onCreate, so the DatabaseHandler built in onCreate
     * receives it.
     */
    Context context;

    /**
     * Prepares what the rest of the class needs before the view exists: the database handler, the
     * gauge helper and the row-click listener. The options menu starts off here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        activity = getActivity();
        DateFormat dfDateTime = DateFormat.getDateTimeInstance(); //uses default locale format
        currentTime=dfDateTime.format(new Date());
        currentCalender = Calendar.getInstance();
        databaseHandler = new DatabaseHandler(context);
        updateSpinnerColor=new UpdateSpinnerColor(getContext());

        // Runs for a clicked row. It stores the record, turns the menu on, resets the gauges to
        // their start state, and then swaps the list for the detail panel.
        customItemClickListener=new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, HistoryModelClass historyModelClass) {
                needTocompare=true;
                History.this.historyModelClass=historyModelClass;
                setHasOptionsMenu(true);

                resetViewElements();
                // A new interstitial is built and requested on every row click, and the listener
                // shows it as soon as it finishes loading.
                mPublisherInterstitialAd = new InterstitialAd(getContext());
                mPublisherInterstitialAd.setAdUnitId(getResources().getString(R.string.interestitial));
                mPublisherInterstitialAd.loadAd(new AdRequest.Builder().build());
                mPublisherInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mPublisherInterstitialAd.show();
                    }
                });
                // Slides the list 2000 px down over 900 ms and hides it only at the end, so it
                // stays visible while it moves.
                historylayout.animate().translationY(2000).alpha(1.0f)
                        .setDuration(900).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        historylayout.setVisibility(View.GONE);
                    }
                });
                historydetail.setVisibility(View.VISIBLE);
                // Starting 10000 px below and animating to 0 makes the panel slide up into place
                // over 1500 ms.
                historydetail.setTranslationY(10000);
                historydetail.animate().translationY(0).alpha(1.0f)
                        .setDuration(1500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The record's values are written only after the slide ends. provider
                        // shows the record's packet-loss value. Double.parseDouble throws
                        // NumberFormatException if a stored ping, jitter, download or upload
                        // string is not a number.
                        wifiname.setText(History.this.historyModelClass.getNetworkname());
                        provider.setText(History.this.historyModelClass.getPacketloss());
                        datetext.setText(History.this.historyModelClass.getDate());
                        updatePingSpinner(pingProgress, pingResult, Double.parseDouble(History.this.historyModelClass.getPing()));
                        updateJitterSpinner(jitterProgress, jitterResult, Double.parseDouble(History.this.historyModelClass.getJitter()));
                        updateDownloadSpinner(downloadProgress, downloadResult, Double.parseDouble(History.this.historyModelClass.getDownload()));
                        updateUploadSpinner(uploadProgress, uploadresult, Double.parseDouble(History.this.historyModelClass.getUpload()));
                    }
                });
            }
        };

    }


    /**
     * Binds every view, wires the four filter buttons and the share button to onClick, and loads
     * the whole history once. All later filtering works on that loaded list.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_history, container, false);
        num=view.findViewById(R.id.num);
        historydetail=view.findViewById(R.id.historydetail);
        historylayout=view.findViewById(R.id.historylayout);
        pingProgress=view.findViewById(R.id.pingProgress);
        jitterProgress=view.findViewById(R.id.jitterProgress);
        downloadProgress=view.findViewById(R.id.downloadProgress);
        uploadProgress=view.findViewById(R.id.uploadProgress);
        pingstatus=view.findViewById(R.id.pingStatus);
        jitterStatus=view.findViewById(R.id.jitterStatus);
        downloadStatus=view.findViewById(R.id.downloadStatus);
        uploadStatus=view.findViewById(R.id.uploadStatus);
        pingResult=view.findViewById(R.id.pingResult);
        uploadresult=view.findViewById(R.id.uploadResult);
        downloadResult=view.findViewById(R.id.downloadResult);
        jitterResult=view.findViewById(R.id.jitterResult);
        datetext=view.findViewById(R.id.date);
        wifiname=view.findViewById(R.id.wifiname);
        provider=view.findViewById(R.id.wifiprovider);
        pingms=view.findViewById(R.id.pingms);
        jitterms=view.findViewById(R.id.jitterms);
        downloadmbps=view.findViewById(R.id.downloadmbps);
        uploadmbps=view.findViewById(R.id.uploadmbps);
        share_result=view.findViewById(R.id.share_result);
        share_result.setOnClickListener(this);
        allbutton=view.findViewById(R.id.all);
        todaybutton=view.findViewById(R.id.today);
        weekbutton=view.findViewById(R.id.week);
        monthbutton=view.findViewById(R.id.month);
        // Both start on allbutton, so setButtonBackgroundColor marks All as selected when the view
        // opens.
        current=allbutton;prev=allbutton;

        allbutton.setOnClickListener(this);
        todaybutton.setOnClickListener(this);
        weekbutton.setOnClickListener(this);
        monthbutton.setOnClickListener(this);
        setButtonBackgroundColor(current,prev);

        // The gauges only display values, and each one swallows touches (see makeuntouchable).
        makeuntouchable(pingProgress);
        makeuntouchable(jitterProgress);
        makeuntouchable(downloadProgress);
        makeuntouchable(uploadProgress);

        recyclerView=view.findViewById(R.id.recylceview);
        allhistory=databaseHandler.getAllHistory();


        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        setList(allhistory);

        return view;
    }

    /**
     * Shows the given list with a fresh HistoryAdapter on each call and writes its size; for
     * example, 3 records give "3 results". The same click listener is handed to every adapter.
     */
    private void setList(List<HistoryModelClass> allhistory) {
        num.setText(allhistory.size()+" results");
        adapter = new HistoryAdapter(context,allhistory,customItemClickListener);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Handles the four filter buttons and the share button. Each filter highlights its button,
     * builds its list from allhistory, and shows that list only if it is non-empty. An empty
     * result shows a toast and leaves the RecyclerView on the list it already had.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.all:
                prev=current;
                current=allbutton;
                setButtonBackgroundColor(current,prev);
                setList(allhistory);
                break;
            case R.id.today:
                prev=current;
                current=todaybutton;
                setButtonBackgroundColor(current,prev);
                // A record counts as today when calculateTimeDiffernce returns 0 whole days.
                // Parsing a date-only string gives midnight of that day, so a record from today is
                // 0 to 23 hours behind now, which is 0 days, while yesterday's is at least 24
                // hours, which is 1 day.
                today=new ArrayList<>();
                Date date=new Date();
                for(int i=0;i<allhistory.size();i++)
                {
                    HistoryModelClass temp=allhistory.get(i);
                    // getDateInstance uses the default locale's medium date format. parse
                    // reads from the start of the string and ignores any trailing text, so a
                    // stored date that does not begin in that format is skipped.
                    try {
                        Date historydate=DateFormat.getDateInstance().parse(temp.getDate());
                        long diff=calculateTimeDiffernce(historydate,date,"days");
                        if(diff==0)
                        {
                            today.add(temp);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                if(today.size()==0)
                {
                    Toast.makeText(context.getApplicationContext(),"No History found today",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(context.getApplicationContext(),"All History found today",Toast.LENGTH_SHORT).show();

                    setList(today);
                }
                break;
            case R.id.week:
                prev=current;
                current=weekbutton;
                setButtonBackgroundColor(current,prev);
                // Keeps records whose day count is at most 7. With midnight parsing, a record from
                // 7 days ago gives 7 and is kept, while one from 8 days ago gives 8 and is
                // dropped. A date later than now gives a count of 0 or less, which also passes.
                week=new ArrayList<>();
                date=new Date();
                for(int i=0;i<allhistory.size();i++)
                {
                    HistoryModelClass temp=allhistory.get(i);
                    try {
                        Date historydate=DateFormat.getDateInstance().parse(temp.getDate());
                        long diff=calculateTimeDiffernce(historydate,date,"days");
                        if(diff<=7)
                        {
                            week.add(temp);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                if(week.size()==0)
                {
                    Toast.makeText(context.getApplicationContext(),"No History found for last week",Toast.LENGTH_SHORT).show();
                }
                else
                {  Toast.makeText(context.getApplicationContext(),"All History found for last week",Toast.LENGTH_SHORT).show();

                    setList(week);
                }

                break;
            case R.id.month:
                prev=current;
                current=monthbutton;
                setButtonBackgroundColor(current,prev);
                // Same test with a limit of 30 days. Dates that fail to parse are skipped, as in
                // the today case.
                month=new ArrayList<>();
                date=new Date();
                for(int i=0;i<allhistory.size();i++)
                {
                    try {
                        Date historydate=DateFormat.getDateInstance().parse(allhistory.get(i).getDate());
                        long diff=calculateTimeDiffernce(historydate,date,"days");
                        if(diff<=30)
                        {
                            month.add(allhistory.get(i));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                if(month.size()==0)
                {
                    Toast.makeText(context.getApplicationContext(),"No History found for month",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(context.getApplicationContext(),"All History found for last 1 month",Toast.LENGTH_SHORT).show();

                    setList(month);
                }

                break;
            // Builds a plain-text summary of the record in historyModelClass and lets the user
            // pick an app through a chooser. If no activity can take ACTION_SEND, the toast is
            // shown instead.
            case R.id.share_result:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Test Result");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Internet Speed Test Result \nProvided By : "+getResources().getString(R.string.app_name)+"\nPing "+historyModelClass.getPing()+"ms\nJitter "+historyModelClass.getJitter()+"ms\nDownload "+historyModelClass.getDownload()+"Mbps\nUpload "+historyModelClass.getUpload()+"Mbps\n Tested on "+historyModelClass.getDate() +"\nYou Should Checkout this Cool App \nPlay Store Link: https://store.example/app");
                try
                {
                    startActivity(Intent.createChooser(shareIntent, "Share Using"));
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(context, " unable to find  app in to resolve this action ", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Styles prev as unselected first and current as selected second, so when the same button is
     * tapped twice (prev == current) it still ends selected.
     */
    private void setButtonBackgroundColor(Button current, Button prev) {
        prev.setBackground(context.getResources().getDrawable(R.drawable.offcolor_transparent_btn_background));
        prev.setTextColor(context.getResources().getColor(R.color.offtextcolor));
        current.setBackground(context.getResources().getDrawable(R.drawable.offcolor_selected_background));
        current.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
    }

    /**
     * Stores the Context. onAttach runs before onCreate, so onCreate can pass this Context to
     * DatabaseHandler.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;

    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPauseFragment() {
    }

    /**
     * Reached through FragmentLifecycle. It reloads from a new DatabaseHandler and refreshes only
     * when the row count grew, for example from 5 stored rows to 6. An equal or smaller count
     * leaves the shown list as it is. allhistory is refilled in place so the filters see the new
     * rows.
     */
    @Override
    public void onResumeFragment() {
        List<HistoryModelClass> allhistory_updated=new DatabaseHandler(context).getAllHistory();
        if(allhistory_updated.size()>allhistory.size()) {
            allhistory.clear();
            allhistory.addAll(allhistory_updated);
            setList(allhistory);
        }
    }

    /**
     * Returns whole hours (0 to 23, the remainder after whole days) for "hour", whole days for
     * "days", and 0 for any other unit. The result is positive when dateobj1 is earlier. Integer
     * division truncates toward zero: 90,061,000 ms gives 1 day, 1 hour (25 % 24), 1 minute and 1
     * second, while -3,600,000 ms (one hour ahead) gives 0 days.
     */
    public long calculateTimeDiffernce(Date dateobj1, Date dateobj2,String unit)
    {
        long diff = dateobj2.getTime() - dateobj1.getTime();

        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        if(unit.equals("hour"))
        {
            return diffHours;
        }
        else if(unit.equals("days"))
        {
            return diffDays;
        }
        else
        {
            return 0;
        }
    }


    /**
     * Takes effect only while setHasOptionsMenu(true) is in force, which is while a record's
     * detail panel is open.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.bottom_nav_main,menu);
    }


    /**
     * action_settings reverses the row-click animation. The panel slides down 2000 px over 1100
     * ms, is then hidden, and the list is shown and slid back to 0 over 1000 ms. The menu is
     * turned off at once, before the animation finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Closes the detail view and shows the history list again
            case R.id.action_settings:
                historydetail.animate().translationY(2000).alpha(1.0f)
                        .setDuration(1100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        historydetail.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                        historylayout.setVisibility(View.VISIBLE);
                        historylayout.animate().translationY(0).alpha(1.0f)
                                .setDuration(1000).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
                    }
                });
                setHasOptionsMenu(false);
                needTocompare=false;
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of the four update methods hands its gauge, its result text and currentvalue to
     * UpdateSpinnerColor, together with the matching unit label and status label fields.
     */
    public void updatePingSpinner(CircleProgressbar pingProgress, TextView pingResult, Double currentvalue) {
       updateSpinnerColor.updatePingSpinner(pingProgress,pingResult,currentvalue,pingms,pingstatus);
    }
    public void updateJitterSpinner(CircleProgressbar jitterProgress, TextView jitterResult,Double currentvalue) {
        updateSpinnerColor.updateJitterSpinner(jitterProgress,jitterResult,currentvalue,jitterms,jitterStatus);
    }
    public void updateDownloadSpinner(CircleProgressbar downloadProgress, TextView downloadResult, double currentvalue) {
        updateSpinnerColor.updateDownloadSpinner(downloadProgress,downloadResult,currentvalue,downloadmbps,downloadStatus);
    }
    public void updateUploadSpinner(CircleProgressbar uploadProgress, TextView uploadResult,double currentvalue) {
        updateSpinnerColor.updateUploadSpinner(uploadProgress,uploadResult,currentvalue,uploadmbps,uploadStatus);
    }
    /**
     * Puts all four gauges back to their start state before a record is shown. Both ring colours
     * and the unit and result text use initialcolor, progress is set to 2, the result text is set
     * to R.string.zero, and the status labels are hidden. Status text colour is reset for ping,
     * download and upload only.
     */
    private void resetViewElements(){
        pingProgress.setBackgroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        jitterProgress.setBackgroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        uploadProgress.setBackgroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        downloadProgress.setBackgroundProgressColor(context.getResources().getColor(R.color.initialcolor));

        pingProgress.setForegroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        jitterProgress.setForegroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        uploadProgress.setForegroundProgressColor(context.getResources().getColor(R.color.initialcolor));
        downloadProgress.setForegroundProgressColor(context.getResources().getColor(R.color.initialcolor));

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
    }
    /**
     * Registers a listener that returns true for every MotionEvent. This consumes the touch, so
     * the view's own touch handling never runs.
     */
    private void makeuntouchable(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
}
