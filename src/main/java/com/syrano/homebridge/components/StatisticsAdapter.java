/*
 * Shows a list of transfer session records, one row per session with client, direction, connection
 * type, protocol, speed and progress. The adapter keeps its own copy of the records, taken from
 * the given collection in the constructor and from Statistics.getSessionsData in updateData.
 * getView reads each record through getData and fills a row inflated from statistics_list_item.
 */
package com.syrano.homebridge.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.statistics.Statistics;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class StatisticsAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Holds the adapter's own copy of the records, so later changes to the caller's collection do
     * not reach the list until updateData runs.
     */
    private List<Statistics.SessionData> dataList = new LinkedList<>();

	public StatisticsAdapter(Context context, Collection<Statistics.SessionData> collection) {
		this.context = context;
        dataList.addAll(collection);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * Casts the value from getItem; the position must lie between 0 and getCount() - 1, or the
	 * list lookup throws.
	 */
	public Statistics.SessionData getData(int position) {
		return (Statistics.SessionData) getItem(position);
	}

	
	@Override
	public Filter getFilter() {
		return null;
	}

    @Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Statistics.SessionData data = getData(position);
		View view = convertView;
		// Inflates a new row only when no recycled row is given; a recycled row gets every field
		// set again below.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.statistics_list_item, null);
		}
        TextView tvClient = (TextView) view.findViewById(R.id.client);
        TextView tvSessionType = (TextView) view.findViewById(R.id.sessionType);
        TextView tvConnectionType = (TextView) view.findViewById(R.id.connectionType);
        TextView tvProtocol = (TextView) view.findViewById(R.id.protocol);
        TextView tvSpeed = (TextView) view.findViewById(R.id.speed);
        TextView tvProgress = (TextView) view.findViewById(R.id.progressText);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Percent of bytes sent, rounded down by the int cast: 512 sent of 2048 total gives 0.25 *
        // 100 = 25.
        int progressInt = (int) ((double) data.sessionProgressSent / (double) data.sessionProgressTotal * 100.0d);
        tvClient.setText("Client: " + data.sessionClient);
        // Type 0 is shown as incoming; any other value is shown as outgoing.
        tvSessionType.setText("Session type: " + (data.sessionType == 0 ? "incoming" : "outgoing"));
        tvConnectionType.setText("Connection type: " + data.sessionConnectionType);
        tvProtocol.setText("Protocol: " + data.sessionProtocol);
        tvSpeed.setText("Transmission speed: " + FileUtils.byteCountToDisplaySize(data.sessionSpeed) + "/sec.");
        tvProgress.setText(String.format("Progress: %s%% (%s/%s)", progressInt, FileUtils.byteCountToDisplaySize(data.sessionProgressSent), FileUtils.byteCountToDisplaySize(data.sessionProgressTotal)));
        progressBar.setProgress(progressInt);
		return view;
	}

    /**
     * Swaps the whole list for the current records, then notifies so the list view redraws its
     * rows.
     */
    public void updateData() {
        dataList.clear();
        dataList.addAll(Statistics.getSessionsData());
        notifyDataSetChanged();
    }
}
