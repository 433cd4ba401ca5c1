/*
 * A list adapter whose rows are self-describing Item objects. Each item supplies its own view
 * type, enabled state, layout and binding, and getView, getItemViewType and isEnabled just
 * delegate to the item at that position. An item inflates its layout only when no recycled view is
 * given, then calls bindView on it. EnableItem rows get the selector background and can take their
 * enabled state from a parent item, and DisableItem rows are never enabled. SpacerItem draws
 * separators, and InfoItem binds an icon, title, summary and arrow through a view holder cached in
 * the view's tag.
 */
package com.briletor.platform.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletor.platform.R;

import java.util.ArrayList;
import java.util.Collections;

public class MultipleViewAdapter extends ArrayAdapter<MultipleViewAdapter.Item> {
	
	public MultipleViewAdapter(Context context) {
		super(context, 0);
	}

	/**
	 * The returned type must be below getViewTypeCount, which is derived from the items held at
	 * the time it is asked.
	 */
	@Override
	public final int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public final boolean isEnabled(int position) {
		return getItem(position).isEnable();
	}
	
	/**
	 * Because this returns false, the list asks isEnabled for each row, and that is how
	 * DisableItem separators become non-clickable.
	 */
	@Override
	public final boolean areAllItemsEnabled() {
		// always return false, we handle separator by ourselves.
		return false;
	}

	/**
	 * Recycling depends on convertView having been built for the same view type, since the item
	 * inflates only when convertView is null.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getItem(position).getView(convertView, parent);
		return view;
	}
	
	/**
	 * Reports one more than the largest view type among the current items. For items of types
	 * 0, 1, 1 this gives 2. An empty adapter reports 1, because a list needs at least one type.
	 */
	@Override
	public final int getViewTypeCount() {
		ArrayList<Integer> viewTypes = new ArrayList<Integer>();
		int viewType = -1;
		// Scans every item on each call, so the cost grows with the number of items.
		for (int i = 0; i < getCount(); i++) {
			viewType = getItem(i).getViewType();
			if (!viewTypes.contains(viewType)) {
				viewTypes.add(viewType);
			}
		}
		
		return viewTypes.isEmpty() ? 1 : Collections.max(viewTypes) + 1;
	}
	
	/**
	 * Base row: holds the layout resource, inflates it on demand and hands the view to bindView,
	 * while subclasses decide the type and the enabled state.
	 */
	public static abstract class Item {
		/**
		 * Spacer rows use type 0 and common rows type 1, and extra types start at 2 through
		 * getMoreExtraViewType.
		 */
		public static final int VIEW_TYPE_SPACER = 0;
		public static final int VIEW_TYPE_COMMON = 1;
		private final int mLayoutId;
		
		public Item(int layoutId){
			mLayoutId = layoutId;
		}
	
		/**
		 * Inflates with attachToRoot false so that the adapter view attaches the row itself; a
		 * recycled view is reused as it is and bound again.
		 */
		public View getView(View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(mLayoutId, parent, false);
			}
			
			bindView(convertView);
			return convertView;
		}
		
		/**
		 * Read by EnableItem children whose parent is this item; returning false disables them.
		 */
		public boolean isEnableChild(){
			return true;
		}
		
		/**
		 * Empty by default, and the adapter itself never calls it.
		 */
		public void performClick(Context context) {
		}
		
		/**
		 * Maps an extra index to a type above VIEW_TYPE_COMMON. Values of zero or below become 1,
		 * so 0 and 1 both give 2, and 3 gives 4.
		 */
		public static int getMoreExtraViewType(int extra){
			extra = extra<=0 ? 1 : extra;  
			return VIEW_TYPE_COMMON + extra;
		}
		
		public abstract int getViewType();
		public abstract boolean isEnable();
		public abstract void bindView(View convertView);		
	}

	/**
	 * Selectable row whose enabled state follows an optional parent item; with no parent set it is
	 * always enabled.
	 */
	public static abstract class EnableItem extends Item {
		private Item mParent;
		public EnableItem(int layoutId){
			super(layoutId);
		}
		
		@Override
		public final boolean isEnable() {
			return mParent == null ? true : mParent.isEnableChild();
		}
		
		public final void setParent(Item parent) {
			mParent = parent;
		}
		
		/**
		 * The selector background is set on every bind, recycled views included.
		 */
		@Override
		public View getView(View convertView, ViewGroup parent) {
			View view = super.getView(convertView, parent);
			if (view != null) {
				view.setBackgroundResource(R.drawable.multiple_list_selector);
			}
			return view;
		}
	};
	
	/**
	 * Row that can never be selected, whatever its subclass binds.
	 */
	public static abstract class DisableItem extends Item {
		public DisableItem(int layoutId){
			super(layoutId);
		}
		@Override
		public final boolean isEnable() {
			return false;
		}
	}
	
	/**
	 * Disabled separator row. Height is applied only when positive and the view has layout params,
	 * and text is set when non-empty and cleared otherwise. Text binding assumes the layout root
	 * is a TextView.
	 */
	public static class SpacerItem extends DisableItem {
		private int mHeight = -1;
		private String mText;
		
		public SpacerItem(int height, String text) {
			super(R.layout.layout_item_spacer);
			mHeight = height;
			mText = text; 
		}
		
		@Override
		public void bindView(View convertView) {
			if (mHeight > 0 && convertView.getLayoutParams() != null) {
				convertView.getLayoutParams().height = mHeight;
			}
			if (!TextUtils.isEmpty(mText)) {
				((TextView)convertView).setText(mText);
			} else if (convertView instanceof TextView) {
				((TextView)convertView).setText(null);
			}
		}
	
		@Override
		public int getViewType() {
			return VIEW_TYPE_SPACER;
		}
	}
	
	/**
	 * Holds the four child views, looked up once for each inflated view and kept in that view's
	 * tag.
	 */
	public static class InfoViewHolder {
		public ImageView mIcon;
		public TextView mTitle;
		public TextView mSummary;
		public ImageView mArrow;
	}

	/**
	 * Immutable row description. An id of zero for the icon or for either end drawable means none.
	 * For InfoItem binding, layoutId must hold item_icon, item_title, item_summary and item_arrow.
	 */
	public static class CommonInfo {
		public final int iconId;
		public final String title;
		public final String summary;
		public final int layoutId;
		public final int drawableTitleEnd;
		public final int drawableSummaryEnd;

		/**
		 * Sets drawableSummaryEnd to 0, so the summary shows no end drawable.
		 */
		public CommonInfo(int iconId, String title, String summary, int layoutId, int drawableTitleEnd) {
			this(iconId, title, summary, layoutId, drawableTitleEnd, 0);
		}

		public CommonInfo(int iconId, String title, String summary, int layoutId, int drawableTitleEnd, int drawableSummaryEnd) {
			this.iconId = iconId;
			this.title = title;
			this.summary = summary;
			this.layoutId = layoutId;
			this.drawableTitleEnd = drawableTitleEnd;
			this.drawableSummaryEnd = drawableSummaryEnd;
		}
	}
	
	public static class InfoItem extends EnableItem {
		public final CommonInfo info;
		/**
		 * Height given to the arrow view when it is positive; 0 leaves the height from the layout.
		 */
		private int mCustomHeight = 0;
		
		public InfoItem(CommonInfo info) {
			super(info.layoutId);
			this.info = info;
		}
		
		public InfoItem(CommonInfo info, int height) {
			this(info);
			mCustomHeight=height;
		}
	
		@Override
		public int getViewType() {
			return VIEW_TYPE_COMMON;
		}
		
		@Override
		public void bindView(View convertView) {
			// The holder is created only on the first bind of a freshly inflated view; recycled
			// views reuse the tag that bindViewHolder stored.
			InfoViewHolder holder = (InfoViewHolder) convertView.getTag();
			if (holder == null) {
				holder = onCreateViewHolder();
				bindViewHolder(holder, convertView);
			}
			// Only the arrow's height changes, and only when its layout params exist.
			if(mCustomHeight > 0 && holder.mArrow.getLayoutParams() !=null){
				holder.mArrow.getLayoutParams().height = mCustomHeight;
			}
			// Each attribute is set in both branches, so a recycled view cannot keep another row's
			// icon or drawables.
			if (info.iconId != 0) {
				holder.mIcon.setImageResource(info.iconId);
				holder.mIcon.setVisibility(View.VISIBLE);
			} else {
				holder.mIcon.setVisibility(View.GONE);
			}
			holder.mTitle.setText(info.title);
			holder.mSummary.setText(info.summary);
			if(info.drawableTitleEnd!=0){
				holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, convertView.getResources().getDrawable(info.drawableTitleEnd), null);
			}else{
				holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
			if(info.drawableSummaryEnd!=0){
				holder.mSummary.setCompoundDrawablesWithIntrinsicBounds(null, null, convertView.getResources().getDrawable(info.drawableSummaryEnd), null);
			}else{
				holder.mSummary.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}

		@Override
		public void performClick(Context context) {
		}
		
		/**
		 * Override to return a holder subclass; bindViewHolder then fills it and stores it as the
		 * view's tag.
		 */
		public InfoViewHolder onCreateViewHolder() {
			InfoViewHolder holder = new InfoViewHolder();
			return holder;
		}
		
	
		public void bindViewHolder(InfoViewHolder holder, View view) {
			holder.mIcon = (ImageView) view.findViewById(R.id.item_icon);
			holder.mTitle = (TextView) view.findViewById(R.id.item_title);
			holder.mSummary = (TextView) view.findViewById(R.id.item_summary);
			holder.mArrow = (ImageView) view.findViewById(R.id.item_arrow);
			view.setTag(holder);
		}

		
	}

	
}
