/*
 * Adapts a fixed list of promotional entries for a list or grid, showing each as one TextView with
 * its icon above its label. The entries are copied into the adapter's own list at construction.
 * PopularizeItemInfo also carries a link or intent, a sign-in flag and a click message in
 * package-private fields, while this adapter uses only the icon and label.
 */
package com.briletor.platform;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class PopularizeItemAdapter extends BaseAdapter {
	private ArrayList<PopularizeItemInfo> mData;
	
	/**
	 * A null collection gives an empty adapter. The entries are copied, so later changes to the
	 * caller's collection do not reach the adapter.
	 */
	public PopularizeItemAdapter(Collection<PopularizeItemInfo> data) {
		mData = new ArrayList<PopularizeItemInfo>();
		
		if (null != data) {
			mData.addAll(data);
		}
	}
	
	public PopularizeItemAdapter(PopularizeItemInfo... data) {
		// A null varargs array is mapped to null and so also gives an empty adapter.
		this(null == data ? null : Arrays.asList(data));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public PopularizeItemInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused when given; the root of the item layout must be a TextView
		// because of the cast below.
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_popularize_item, null);
		}
		
		bindItemData((TextView)convertView, mData.get(position));
		return convertView;
	}
	
	private void bindItemData(TextView view, PopularizeItemInfo info) {
		// The icon is placed above the text at its intrinsic size; a null icon shows no drawable.
		view.setCompoundDrawablesWithIntrinsicBounds(null, info.mIcon, null, null);
		view.setText(info.mLabel);
	}
	
	/**
	 * Each constructor sets either a link or an intent, never both; unset fields stay null or
	 * false.
	 */
	public static class PopularizeItemInfo {
		Drawable mIcon;
		String mLabel;
		
		String mLink;

		Intent mIntent;
		boolean mIsNeedSigned;
		String clickMessage;
		
		public PopularizeItemInfo(Drawable icon, String label) {
			mIcon = icon;
			mLabel = label;
		}

		public PopularizeItemInfo(Drawable icon, String label, String link) {
			mIcon = icon;
			mLabel = label;
			mLink = link;
		}
		
		public PopularizeItemInfo(Drawable icon, String label, String link, boolean needSigned) {
			mIcon = icon;
			mLabel = label;
			mLink = link;
			mIsNeedSigned = needSigned; 
		}
		
		public PopularizeItemInfo (Drawable icon, String label, Intent intent, boolean needSigned) {
			mIcon = icon;
			mLabel = label;
			mIntent = intent;
			mIsNeedSigned = needSigned; 
		}
		
		public PopularizeItemInfo (Drawable icon, String label, Intent intent, String message, boolean needSigned) {
			mIcon = icon;
			mLabel = label;
			mIntent = intent;
			mIsNeedSigned = needSigned; 
			clickMessage = message;
		}
	}
}
