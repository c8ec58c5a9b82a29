/*
 * Lists session statistics in a ListFragment and refreshes them while the fragment is resumed.
 * afterViews builds a StatisticsAdapter over Statistics.getSessionsData() and a listener whose
 * no-argument sendNotify calls updateData. onResume binds that listener to Statistics and onPause
 * unbinds it, so updates arrive only between those two calls.
 */
package com.syrano.homebridge.fragment;

import android.support.v4.app.ListFragment;

import com.syrano.homebridge.components.StatisticsAdapter;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.statistics.Statistics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class StatisticsFragment extends ListFragment {

    public Statistics.Listener listener;
    public StatisticsAdapter statisticsAdapter;
    public HomeBridgeService.ServiceStateListener serviceStateListener;

    @AfterViews
    public void afterViews() {
        statisticsAdapter = new StatisticsAdapter(getActivity(), Statistics.getSessionsData());
        setListAdapter(statisticsAdapter);

        listener = new Statistics.Listener() {

            @Override
            public void sendNotify() {
                updateData();
            }

            @Override
            public void sendNotify(final Statistics.UpdateObject updateObject) {
            }
        };

        // Each afterViews creates a fresh listener; onResume binds it and onPause unbinds it.
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding depends on afterViews having created the listener, which happens when the view
        // is created, before the fragment resumes.
        Statistics.bindListener(listener);
    }

    @Override
    public void onPause() {
        Statistics.unbindListener(listener);
        super.onPause();
    }

    @UiThread
    public void updateData() {
        // Marked @UiThread so the adapter is updated on the main thread even when Statistics sends
        // a notification from another thread.
        statisticsAdapter.updateData();
    }

}
