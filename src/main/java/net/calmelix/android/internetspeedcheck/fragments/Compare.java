/*
 * Lists saved speed-test rows from the database, lets the user pick exactly two, and on the
 * compare button swaps the list panel for a side-by-side panel showing each row's network name,
 * upload, download, ping, jitter and relative time. onAttach must run first, since it supplies the
 * context and database handler that onCreateView uses to load rows and build the adapter through
 * setList. The selection list comparelist is shared by the adapter's click callback, the button
 * handler and setList, which empties it on every rebuild. The options menu is on only while the
 * compare panel shows, and its action_settings item animates back to the list.
 */
package net.calmelix.android.internetspeedcheck.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.adapter.CompareAdapter;
import net.calmelix.android.internetspeedcheck.interfaces.FragmentLifecycle;
import net.calmelix.android.internetspeedcheck.model.HistoryModelClass;
import net.calmelix.android.internetspeedcheck.util.DatabaseHandler;
import net.calmelix.android.internetspeedcheck.util.RobotoTextView;
import net.calmelix.android.internetspeedcheck.util.UpdateSpinnerColor;

/**
 * Receives clicks for the compare button, and implements the FragmentLifecycle hooks so a pager
 * can refresh the list when this page comes back into view.
 */
public class Compare extends Fragment implements View.OnClickListener,FragmentLifecycle {

    /**
     * Created anew on each successful compare press, because it needs a Context and is only used
     * there.
     */
    UpdateSpinnerColor updateSpinnerColor;

    private static final String TAG = "Compare Frag";
    LinearLayout mainview;
     /**
      * Views ending in 1 are filled from comparelist.get(0), and views ending in 2 from
      * comparelist.get(1).
      */
     RobotoTextView network1, pingresult1, pingstatus1, downloadresult1, downloadstatus1, jitterresult1, jitterstatus1, uploadresult1, uploadstatus1;
     RelativeTimeTextView time1;
    CircleProgressbar pingpg1, uploadpg1, downloadpg1, jitterpg1;
    CircleProgressbar pingpg2, uploadpg2, downloadpg2, jitterpg2;
     RobotoTextView network2, pingresult2, pingstatus2, downloadresult2, downloadstatus2, jitterresult2, jitterstatus2, uploadresult2, uploadstatus2;
     RelativeTimeTextView time2;
    /**
     * Last list handed to setList; onResumeFragment compares its size with a fresh query to decide
     * whether to rebuild.
     */
    private List<HistoryModelClass> allhistory;
    private TextView num, testresult;
    /**
     * Holds at most two selected rows, in the order they were tapped, and that order decides which
     * side of the compare panel each row fills.
     */
    private List<HistoryModelClass> comparelist;
    private DatabaseHandler databaseHandler;
    private Button compareitems;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private ScrollView compareview;
    /**
     * Set in onAttach, so it is null for any call made before the fragment is attached.
     */
    private Context context;
    private CompareAdapter adapter;
    /**
     * A new interstitial is built and loaded on every press of the compare button.
     */
    private InterstitialAd mPublisherInterstitialAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu stays off while the list shows; onClick turns it on once the compare panel is
        // displayed.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_compare, container, false);
        // Gives the root view a touch listener that consumes every event it receives.
        makeuntouchable(view);
        num = view.findViewById(R.id.num);
        mainview = view.findViewById(R.id.mainview);
        compareview = view.findViewById(R.id.compareview);

        testresult = view.findViewById(R.id.testresult);

        network1 = view.findViewById(R.id.network1);

        pingresult1 = view.findViewById(R.id.pingResult1);
        pingstatus1 = view.findViewById(R.id.pingStatus1);

        downloadresult1 = view.findViewById(R.id.downloadResult1);
        downloadstatus1 = view.findViewById(R.id.downloadstatus1);

        jitterresult1 = view.findViewById(R.id.jitterResult1);
        jitterstatus1 = view.findViewById(R.id.jitterstatus1);

        uploadresult1 = view.findViewById(R.id.uploadResult1);
        uploadstatus1 = view.findViewById(R.id.uploadstatus1);

        time1 = view.findViewById(R.id.time1);

        // The progress circles only display values, so each one swallows touches to keep the user
        // from changing them.
        pingpg1 = view.findViewById(R.id.pingProgress1);
        makeuntouchable(pingpg1);
        downloadpg1 = view.findViewById(R.id.downloadProgress1);
        makeuntouchable(downloadpg1);
        uploadpg1 = view.findViewById(R.id.uploadProgress1);
        makeuntouchable(uploadpg1);
        jitterpg1 = view.findViewById(R.id.jitterProgress1);
        makeuntouchable(jitterpg1);

        pingpg2 = view.findViewById(R.id.pingProgress2);
        makeuntouchable(pingpg2);
        downloadpg2 = view.findViewById(R.id.downloadProgress2);
        makeuntouchable(downloadpg2);
        uploadpg2 = view.findViewById(R.id.uploadProgress2);
        makeuntouchable(uploadpg2);
        jitterpg2 = view.findViewById(R.id.jitterProgress2);
        makeuntouchable(jitterpg2);

        network2 = view.findViewById(R.id.network2);

        time2 = view.findViewById(R.id.time2);

        pingresult2 = view.findViewById(R.id.pingResult2);
        pingstatus2 = view.findViewById(R.id.pingstatus2);

        downloadresult2 = view.findViewById(R.id.downloadResult2);
        downloadstatus2 = view.findViewById(R.id.downloadstatus2);

        jitterresult2 = view.findViewById(R.id.jitterResult2);
        jitterstatus2 = view.findViewById(R.id.jitterstatus2);

        uploadresult2 = view.findViewById(R.id.uploadResult2);
        uploadstatus2 = view.findViewById(R.id.uploadstatus2);

        compareitems = view.findViewById(R.id.compare);
        compareitems.setOnClickListener(this);
        comparelist = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recylceview);
        // Uses the context stored in onAttach.
        mLayoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(mLayoutManager);
        // databaseHandler comes from onAttach, so the query depends on the fragment being attached
        // before its view is created.
        allhistory = databaseHandler.getAllHistory();
        setList(allhistory);

        return view;
    }


    /**
     * Rebuilds the list from the given rows. It drops any selection and resets the compare button
     * to its off look, because the new adapter's item views start unselected. It then shows the
     * count, so five rows gives "5 " plus the results string, and attaches a new adapter whose
     * click callback edits comparelist.
     */
    private void setList(final List<HistoryModelClass> historyModelClassList) {
        // Clearing here keeps comparelist in step with the fresh adapter, whose items all show the
        // add label again.
        if (comparelist != null) {
            comparelist.clear();
            compareitems.setBackground(context.getResources().getDrawable(R.drawable.offcolor_transparent_btn_background));
            compareitems.setTextColor(context.getResources().getColor(R.color.offtextcolor));
        }

        String result = historyModelClassList.size() + " " + context.getResources().getString(R.string.results);
        num.setText(result);

        adapter = new CompareAdapter(context, historyModelClassList);
        adapter.setOnItemClickListener(new CompareAdapter.OnItemClickListener() {
            @Override
            public void clicking(int position, TextView textView) {
               // position indexes the same list that was given to the adapter, so it maps straight
               // to the tapped row.
               HistoryModelClass hmc = historyModelClassList.get(position);
               // Selection relies on HistoryModelClass equality through contains. With A and B
               // already chosen, tapping C matches neither branch and changes nothing, while
               // tapping A removes it and restores its add label and icon.
               if (comparelist.size() < 2 && !comparelist.contains(hmc)) {
                   textView.setText(context.getResources().getString(R.string.selected));
                   comparelist.add(hmc);
                   textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


               } else if (comparelist.contains(hmc)) {
                   comparelist.remove(hmc);
                   textView.setText(context.getResources().getString(R.string.addtocom));
                   textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_black_24dp, 0, 0, 0);

               }


               // The button looks active only when exactly two rows are chosen; with zero or one
               // it keeps the off look.
               if (comparelist.size() == 2) {
                   compareitems.setBackground(context.getResources().getDrawable(R.drawable.offcolor_selected_background));
                   compareitems.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
               } else {
                   compareitems.setBackground(context.getResources().getDrawable(R.drawable.offcolor_transparent_btn_background));
                   compareitems.setTextColor(context.getResources().getColor(R.color.offtextcolor));
               }
           }
        });




        recyclerView.setAdapter(adapter);
        // Asks the newly set adapter to bind its rows from the list just given.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

        // Handles only the compare button; clicks from any other view do nothing here.
        if (v.getId() == R.id.compare) {

            // The ad request goes out on every press, even when the selection is incomplete, and
            // the listener shows the ad whenever loading finishes.
            mPublisherInterstitialAd = new InterstitialAd(getContext());
            mPublisherInterstitialAd.setAdUnitId(getResources().getString(R.string.interestitial));
            AdRequest adRequest = new AdRequest.Builder().build();
            mPublisherInterstitialAd.loadAd(adRequest);

            mPublisherInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded(){
                    mPublisherInterstitialAd.show();
                }
            });

            // Goes on only with exactly two rows selected; any other count shows the toast and
            // leaves the list panel in place.
            if (comparelist.size() != 2) {
                Toast.makeText(context, "Select two entries at least", Toast.LENGTH_LONG).show();

            } else {
                setHasOptionsMenu(true);
                // Both slides run at once: the list drops 2000 px over 900 ms and is set GONE when
                // done, while the compare panel starts 10000 px down and rises to 0 over 1500 ms.
                mainview.animate().translationY(2000).alpha(1.0f).setDuration(900).setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mainview.setVisibility(View.GONE);


                            }
                        }
                );
                compareview.setVisibility(View.VISIBLE);
                compareview.setTranslationY(10000);
                compareview.animate().translationY(0).alpha(1.0f).setDuration(1500).setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);


                            }
                        }
                );

                // True while the compare panel is showing; the menu handler sets it back to false.
                needTocompare = true;

                // Data set up
                network1.setText(comparelist.get(0).getNetworkname());

                uploadresult1.setText(comparelist.get(0).getUpload());

                downloadresult1.setText(comparelist.get(0).getDownload());

                pingresult1.setText(comparelist.get(0).getPing());

                jitterresult1.setText(comparelist.get(0).getJitter());

                updateSpinnerColor = new UpdateSpinnerColor(getContext());
                // Stored values are parsed as numbers here, so a row whose upload, download, ping
                // or jitter text is not numeric throws NumberFormatException, which is not caught.
                updateSpinnerColor.updateDownloadSpinner(downloadpg1, downloadresult1, Double.parseDouble(comparelist.get(0).getDownload()), null, downloadstatus1);
                updateSpinnerColor.updateUploadSpinner(uploadpg1, uploadresult1, Double.parseDouble(comparelist.get(0).getUpload()),  null, uploadstatus1);
                updateSpinnerColor.updatePingSpinner(pingpg1, pingresult1, Double.valueOf(comparelist.get(0).getPing()), null, pingstatus1);
                updateSpinnerColor.updateJitterSpinner(jitterpg1, jitterresult1, Double.valueOf(comparelist.get(0).getJitter()), null, jitterstatus1);

                // Dates are parsed with the default-locale date-time format. If the first date
                // fails, the exception skips the second as well, and both relative times keep
                // their old values.
                try {
                    Date date = DateFormat.getDateTimeInstance().parse(comparelist.get(0).getDate());
                    time1.setReferenceTime(date.getTime());

                    Date date2 = DateFormat.getDateTimeInstance().parse(comparelist.get(1).getDate());
                    time2.setReferenceTime(date2.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                network2.setText(comparelist.get(1).getNetworkname());

                uploadresult2.setText(comparelist.get(1).getUpload());

                downloadresult2.setText(comparelist.get(1).getDownload());

                pingresult2.setText(comparelist.get(1).getPing());

                jitterresult2.setText(comparelist.get(1).getJitter());


                updateSpinnerColor.updateDownloadSpinner(downloadpg2, downloadresult2, Double.parseDouble(comparelist.get(1).getDownload()), null, downloadstatus2);
                updateSpinnerColor.updateUploadSpinner(uploadpg2, uploadresult2, Double.parseDouble(comparelist.get(1).getUpload()),  null, uploadstatus2);
                updateSpinnerColor.updatePingSpinner(pingpg2, pingresult2, Double.valueOf(comparelist.get(1).getPing()), null, pingstatus2);
                updateSpinnerColor.updateJitterSpinner(jitterpg2, jitterresult2, Double.valueOf(comparelist.get(1).getJitter()), null, jitterstatus2);


                // The winner is chosen by download alone. For example, 12.5 against 8.0 puts the
                // first row's name and date first, followed by the result string and the other
                // row. Upload, ping and jitter never affect the outcome, and equal downloads give
                // the fixed message.
                if (Double.parseDouble(comparelist.get(0).getDownload()) > Double.parseDouble(comparelist.get(1).getDownload())) {
                    String temp = comparelist.get(0).getNetworkname() + "  (" + comparelist.get(0).getDate() + ") " + context.getResources().getString(R.string.result) + " " + "\n" + comparelist.get(1).getNetworkname() + " (" + comparelist.get(1).getDate() + " )";
                    testresult.setText(temp);
                } else if (Double.parseDouble(comparelist.get(1).getDownload()) > Double.parseDouble(comparelist.get(0).getDownload())) {
                    String temp = comparelist.get(1).getNetworkname() + "  (" + comparelist.get(1).getDate() + ") " + context.getResources().getString(R.string.result) + " " + "\n" + comparelist.get(0).getNetworkname() + " (" + comparelist.get(0).getDate() + " )";

                    testresult.setText(temp);
                } else {
                    testresult.setText("Both networks have equal properties");
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stores the context and opens the database handler before onCreateView runs, which both
     * depend on.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        databaseHandler = new DatabaseHandler(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Nothing is paused when the page is swiped away, so an ad load or animation already started
     * keeps going.
     */
    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {
        // Reloads through a fresh handler and rebuilds the list only when there are more rows than
        // in the last list loaded; fewer rows leave the list as it is. allhistory is null until
        // onCreateView runs, so calling this earlier throws.
        List<HistoryModelClass> allHistory = new DatabaseHandler(context).getAllHistory();
        // For example, with 4 rows loaded earlier and 5 now, the list is rebuilt and any current
        // selection is lost. With 5 earlier and 4 now, nothing changes.
        if(allHistory.size() > allhistory.size()) {
            allhistory = allHistory;
            setList(allHistory);
        }

    }


// Make elements untouchable using this method

    private void makeuntouchable(View view) {
        // Returning true marks every event as handled, so the view's own touch handling never
        // runs.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }


    /**
     * Tracks whether the compare panel is showing: it is set true in onClick and false in
     * onOptionsItemSelected.
     */
    Boolean needTocompare = false;

    // Setup bottom nav for returning to main layout
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only called after setHasOptionsMenu(true), which happens once a compare is shown.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.bottom_nav_main, menu);

    }

    /**
     * The only item handled is action_settings, which returns from the compare panel to the list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Unlike the forward switch, these steps run one after another: the compare panel
                // slides down 2000 px over 1100 ms and is hidden, and only then is the list shown
                // and slid back to 0 over 1000 ms.
                compareview.animate().translationY(2000).alpha(1.0f).setDuration(1100).setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                compareview.setVisibility(View.GONE);
                                super.onAnimationEnd(animation);
                                mainview.setVisibility(View.VISIBLE);
                                mainview.animate().translationY(0).alpha(1.0f).setDuration(1000).setListener(
                                        new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);

                                            }
                                        }
                                );
                            }
                        }

                );

                needTocompare = false;
                // Only the menu is turned off here. comparelist still holds both rows and the
                // button keeps its active look, so pressing compare again shows the same pair.
                setHasOptionsMenu(false);
                return true;
            default:
                break;
        }

        // Any other item is passed to the superclass, which decides the result.
        return super.onOptionsItemSelected(item);
    }






}
