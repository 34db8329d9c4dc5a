/*
 * Supplies gallery pages, one SleekWebView per URL in the files list, from a cache keyed by
 * position instead of recycling convertView. getView goes through findViewFromCache, which returns
 * the cached view or else inflates webview_style, sets the click listener, loads the URL and
 * stores the view. Once the cache holds cacheSize views, a new position evicts one that lies more
 * than two positions away from it.
 */
package com.zalrorix.raindrop_package5686.style.product.addone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalrorix.raindrop_package5686.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class WebViewAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private View.OnClickListener mListener ;
	private HashMap<Integer,SleekWebView> mCacheViews;
	private ArrayList<String> files;
	private int cacheSize=5;
	public WebViewAdapter(Context context,ArrayList<String> files,View.OnClickListener clickSendListener)
	{
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCacheViews = new HashMap<Integer,SleekWebView>();
		mListener = clickSendListener;
		this.files=files;
	}
	@Override
	public int getCount() {
		return files.size();
	}
	
	@Override
	public Object getItem(int position) {
		// getItem returns the position itself, not the URL.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Clears the old content and form data, then loads the URL at this position; position must be
	 * a valid index into files.
	 */
	private void loadUrl(View v ,final int position){
		((SleekWebView)v).clearView();
		((SleekWebView)v).clearFormData();
		System.out.println(files.get(position));
		((SleekWebView)v).loadUrl(files.get(position));
	}
	private View findViewFromCache(final int position)
	{
		SleekWebView task = null;
		if (this.mCacheViews.containsKey(position))
		{
			 task = this.mCacheViews.get(position);
			 task.setTag(position);
		}else{
			if(this.mCacheViews.size()>=cacheSize)
			{
				// drop the first cached view outside position-2..position+2 and build a new one
				Set<Integer> mset = this.mCacheViews.keySet();
				for(int i : mset)
				{
					// With position 6 the kept window is 4..8, so keys 0 to 3 can be evicted.
					if(i<position-2||i>position+2)
					{
						task= this.mCacheViews.remove(i);
						View v = mInflater.inflate(R.layout.webview_style, null);
						task = (SleekWebView)v.findViewById(R.id.sleekWebView);
						task.setTag(position);
						task.setOnClickListener(mListener);
						loadUrl(task,position);
						this.mCacheViews.put(position,task);
						return task;
					}
				}
			}else{
			View v = mInflater.inflate(R.layout.webview_style, null);
			task = (SleekWebView)v.findViewById(R.id.sleekWebView);
			task.setTag(position);
			task.setOnClickListener(mListener);;
			loadUrl(task,position);
			this.mCacheViews.put(position,task);
		}
		}
		return task;
		
	}
	
	public void setCacheSize(int size){
		// Sizes below 5 are ignored, so the cache always has room for the five-position window.
		if(size>=5)
		this.cacheSize =size;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return findViewFromCache(position);
	}

}
