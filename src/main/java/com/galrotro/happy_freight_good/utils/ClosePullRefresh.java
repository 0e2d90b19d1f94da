/*
 * Ends a pull-to-refresh animation. doInBackground does no work, so once execute() is called,
 * onPostExecute runs onRefreshComplete on the UI thread.
 */
package com.galrotro.happy_freight_good.utils;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ClosePullRefresh extends AsyncTask<Void, Void, String[]>{
	private PullToRefreshListView pullToRefreshListView;
	
	public ClosePullRefresh(PullToRefreshListView pullToRefreshListView){
		this.pullToRefreshListView = pullToRefreshListView;
	}
	@Override
	protected String[] doInBackground(Void... params) {
 		return null;
	}
	@Override
	protected void onPostExecute(String[] result) {
		pullToRefreshListView.onRefreshComplete();
 		super.onPostExecute(result);
	}

}
