/*
 * Feeds an array of Borrow items to a list view, one row per item. setBorrows replaces the array
 * and triggers a redraw. getView inflates a row once, caches its child views in a BorrowViewHolder
 * stored as the row's tag, and bindView then fills it. bindView chooses the rate text from the
 * additional rate and type, the colours and widgets from status, the newcomer badge from level,
 * and the guarantee label from type. mType, set through setType, fills negative item types in
 * getItem and picks the type drawable and tips.
 */
package com.briletor.platform.product;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.Borrow;
import com.briletor.platform.ui.ProgressTextView;
import com.briletor.platform.utils.MathUtils;

import java.text.DecimalFormat;

public class BorrowAdapter extends BaseAdapter {
	/**
	 * Starts as an empty array so getCount returns 0 before setBorrows is called. setBorrows
	 * stores the passed array by reference.
	 */
	private Borrow[] mBorrows = new Borrow[0];
	// 利率
	protected DecimalFormat mFormat = new DecimalFormat("#0.00#%");
	/**
	 * Whole numbers with grouping, so 12345 becomes "12,345".
	 */
	protected DecimalFormat mAllFormat = new DecimalFormat(",###");
	// 标类型
	private int mType = 0;

	/**
	 * Accepts varargs. Null becomes an empty array, so the other methods never see a null array.
	 * notifyDataSetChanged makes the list rebind its rows.
	 */
	public void setBorrows(Borrow... borrows) {
		if (borrows != null) {
			mBorrows = borrows;
		} else {
			mBorrows = new Borrow[0];
		}
		notifyDataSetChanged();
	}

	public Borrow[] getBorrows() {
		return mBorrows;
	}

	public void setType(int type) {
		// Only 1 is kept; any other value resets mType to 0, so setType(3) gives 0.
		switch (type) {
		case 1:
			mType = type;
			break;
		default:
			mType = 0;
		}
	}

	@Override
	public int getCount() {
		return mBorrows != null ? mBorrows.length : 0;
	}

	@Override
	public Borrow getItem(int position) {
		Borrow borrow = null;
		// An out-of-range position, such as -1 or length, returns null instead of throwing.
		if (mBorrows != null && position < mBorrows.length && position >= 0) {
			borrow = mBorrows[position];
			// Writes mType into the stored Borrow itself. A type of -1 with mType 1 becomes 1, and
			// later reads see 1.
			if (borrow != null && borrow.type < 0) {
				borrow.type = mType;
			}
		}
		return borrow;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BorrowViewHolder holder;
		// A new row is inflated only when the list has no recycled view. The holder caches its
		// child views in the tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_borrow_item_new,
					null);

			holder = new BorrowViewHolder();
			// 期限
			holder.borrowDeadline = (TextView) convertView.findViewById(R.id.borrow_deadline);
			// 利率(百分比)

			holder.borrowRatePerYear = (TextView) convertView.findViewById(R.id.borrow_rate_per_year);
			// 额外利率
			holder.Additional = (TextView) convertView.findViewById(R.id.borrow_rate_Additional_item);
			// 项目名称
			holder.borrowName = (TextView) convertView.findViewById(R.id.borrow_name);
			// 项目金额
			holder.borrowRemain = (TextView) convertView.findViewById(R.id.borrow_remain);
			holder.rl_progress = (RelativeLayout) convertView.findViewById(R.id.rl_progress);
			// 进度条
			holder.borrowRing = (ProgressTextView) convertView.findViewById(R.id.borrow_ring);

			// 已售额度
			holder.borrowAmountFinish = (TextView) convertView.findViewById(R.id.borrow_amount_begin);
			// 回款中的角标状态
			holder.borrowStatusLabel = (TextView) convertView.findViewById(R.id.borrow_status_label);
			// 新手标的角标状态
			holder.borrow_status_new = (TextView) convertView.findViewById(R.id.borrow_status_new);
			// 可投额
			holder.borrow_left = (TextView) convertView.findViewById(R.id.borrow_left);
			//银行承兑
			holder.tv_guarantee=(TextView) convertView.findViewById(R.id.tv_guarantee);

			convertView.setTag(holder);
		} else {
			holder = (BorrowViewHolder) convertView.getTag();
		}

		// 绑定数据
		bindView(holder, mBorrows[position]);

		return convertView;
	}
	
	/**
	 * Grouped with up to two optional decimals, so 1000 gives "1,000" and 1234.5 gives "1,234.5".
	 */
	DecimalFormat mPropertyFormat = new DecimalFormat(",##0.##");

	/**
	 * Recycled rows keep whatever the last bind set. So each status case sets the label
	 * visibility, the text colours, the progress area and borrow_left, and the rate, newcomer and
	 * guarantee steps each set visibility on both branches.
	 */
	private void bindView(BorrowViewHolder holder, Borrow borrow) {
		Resources res = holder.borrowDeadline.getResources();
		// 标期限
		holder.borrowDeadline.setText(String.valueOf(borrow.mDeadline));
		// 标名称
		holder.borrowName.setText(borrow.title);
		// 利率--如果额外利率为0 Additional 将隐藏
		Log.w("标类型BorrowAdapter", borrow.type + "");
		// The additional rate counts as zero when it formats to "0.00%", for example 0 or
		// 0.000004. The extra badge is then hidden.
		if ("0.00%".equals(mFormat.format(borrow.mAdditional))) {
			holder.Additional.setVisibility(View.GONE);
			// Type 4 shows a StartYiled~EndYiled range with "%" appended to the raw values, and
			// hides the extra badge even when the additional rate is non-zero.
			if (borrow.type == 4) {
				holder.borrowRatePerYear.setText(borrow.StartYiled + "~" + borrow.EndYiled + "%");
				holder.Additional.setVisibility(View.GONE);

			} else {
				holder.borrowRatePerYear.setText(mFormat.format(borrow.mIncomeRatePerYear));
			}
		} else {
			holder.Additional.setVisibility(View.VISIBLE);
			holder.Additional.setText("+" + mFormat.format(borrow.mAdditional));
			if (borrow.type == 4) {
				holder.borrowRatePerYear.setText(borrow.StartYiled + "~" + borrow.EndYiled + "%");
				holder.Additional.setVisibility(View.GONE);

			} else {
				// With a non-zero additional rate, the main figure is MathUtils.sub applied to the
				// yearly rate and the additional rate, shown beside the "+" badge.
				holder.borrowRatePerYear.setText(mFormat.format(MathUtils.sub(borrow.mIncomeRatePerYear, borrow.mAdditional)));
			}
		}
		// 显示起投额度  
		holder.borrowRemain.setText(mPropertyFormat.format(borrow.borrowMinAmount) + res.getString(R.string.common_one_yuan)+"起投");
		
		// 状态通过status进行判断,5是已满标，6正在撤销，10投资回款中，11已完成，其他只有非新手标情况下，需要显示标的进度和标的可投金额。
		switch (borrow.status) {
		// Full: grey texts and badges, progress hidden, and the left amount INVISIBLE so the row
		// keeps its layout.
		case 5: {
			holder.borrowStatusLabel.setVisibility(View.VISIBLE);
			holder.borrowStatusLabel.setBackgroundResource(R.drawable.over);
			holder.borrowDeadline.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowRatePerYear.setTextColor(res.getColor(R.color.common_color_gray));
			holder.Additional.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowRemain.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowName.setTextColor(res.getColor(R.color.common_color_gray));
			//银行承兑
			holder.tv_guarantee.setBackgroundResource(R.drawable.circularborrow_grey);
			//利率角标
			holder.Additional.setBackgroundResource(R.drawable.add_accrual_grey);
			
			holder.rl_progress.setVisibility(View.GONE);
			holder.borrow_left.setVisibility(View.INVISIBLE);
			break;
		}
		// Same grey styling as status 5, with the "raise" label drawable.
		case 6: { // 标为撤销--灰色渐变
			holder.borrowStatusLabel.setVisibility(View.VISIBLE);
			holder.borrowStatusLabel.setBackgroundResource(R.drawable.raise);
			holder.borrowDeadline.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowRatePerYear.setTextColor(res.getColor(R.color.common_color_gray));
			holder.Additional.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowRemain.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowName.setTextColor(res.getColor(R.color.common_color_gray));
			//银行承兑
			holder.tv_guarantee.setBackgroundResource(R.drawable.circularborrow_grey);
			//利率角标
			holder.Additional.setBackgroundResource(R.drawable.add_accrual_grey);
			//进度条
			holder.rl_progress.setVisibility(View.GONE);
			holder.borrow_left.setVisibility(View.INVISIBLE);
			break;
		}
		// Same grey styling, with the in-payment label drawable.
		case 10: { // 投资回款中标签
			holder.borrowStatusLabel.setVisibility(View.VISIBLE);
			holder.borrowStatusLabel.setBackgroundResource(R.drawable.inpayment);
			holder.borrowDeadline.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowRatePerYear.setTextColor(res.getColor(R.color.common_color_gray));
			holder.Additional.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowRemain.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowName.setTextColor(res.getColor(R.color.common_color_gray));
			//银行承兑
			holder.tv_guarantee.setBackgroundResource(R.drawable.circularborrow_grey);
			//利率角标
			holder.Additional.setBackgroundResource(R.drawable.add_accrual_grey);
			//进度条
			holder.rl_progress.setVisibility(View.GONE);
			holder.borrow_left.setVisibility(View.INVISIBLE);
			break;
		}
		// Same grey styling, with the end label drawable.
		case 11: { // 还款完成---灰度渐变
			holder.borrowStatusLabel.setVisibility(View.VISIBLE);
			holder.borrowStatusLabel.setBackgroundResource(R.drawable.end);
			holder.borrowDeadline.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowRatePerYear.setTextColor(res.getColor(R.color.common_color_gray));
			holder.Additional.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowRemain.setTextColor(res.getColor(R.color.common_color_gray));
			holder.borrowName.setTextColor(res.getColor(R.color.common_color_gray));
			//银行承兑
			holder.tv_guarantee.setBackgroundResource(R.drawable.circularborrow_grey);
			//利率角标
			holder.Additional.setBackgroundResource(R.drawable.add_accrual_grey);
			//进度条
			holder.rl_progress.setVisibility(View.GONE);
			holder.borrow_left.setVisibility(View.INVISIBLE);
			break;
		}
		// Any other status restores the normal colours and backgrounds, which matters when a
		// recycled row was grey. Level 1 shows sales progress; other levels show the amount still
		// available.
		default: { // 普通标
			holder.borrowStatusLabel.setVisibility(View.INVISIBLE);
			holder.borrowDeadline.setTextColor(res.getColor(R.color.common_color_text2));
			holder.borrowRatePerYear.setTextColor(res.getColor(R.color.common_color_red));
			holder.Additional.setTextColor(Color.parseColor("#fff13a35"));
			holder.borrowRemain.setTextColor(res.getColor(R.color.common_color_text2));
			holder.borrowName.setTextColor(res.getColor(R.color.common_color_text2));
			holder.tv_guarantee.setBackgroundResource(R.drawable.circularborrow);
			holder.Additional.setBackgroundResource(R.drawable.add_accrual);
			if (borrow.level == 1) {//1为新手标
				//销售进度
				holder.rl_progress.setVisibility(View.VISIBLE);
				holder.borrowRing.setBorrowRate(borrow.getCompleteRate());
				// "##%" multiplies by 100 and drops decimals, so a complete rate of 0.456 would
				// read "已售46%".
				DecimalFormat mFormat1 = new DecimalFormat("##%");
				holder.borrowAmountFinish.setText("已售" + mFormat1.format(borrow.getCompleteRate()));
				holder.borrow_left.setVisibility(View.INVISIBLE);

			} else {
				holder.rl_progress.setVisibility(View.GONE);
				holder.borrow_left.setVisibility(View.VISIBLE);

				// The formatted residual amount, such as "50,000", is inserted into the string
				// resource. Its first occurrence in the result is then coloured, as found by
				// indexOf.
				String residual = String.valueOf(mPropertyFormat.format(borrow.residualAmount));
                SpannableString allmessage = new SpannableString(res.getString(R.string.main_page_borrow_amount_remain_with_args,residual));
                int startIndex = allmessage.toString().indexOf(residual);
                allmessage.setSpan(new ForegroundColorSpan(res.getColor(R.color.common_color_red_light)), startIndex, startIndex + residual.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.borrow_left.setText(allmessage);
			}
			break;
		}
		}

		// The newcomer badge is set on every bind, whatever the status.
		if (borrow.level == 1) {
			// 1新手标
			// 显示角标
			holder.borrow_status_new.setVisibility(View.VISIBLE);
		} else {
			holder.borrow_status_new.setVisibility(View.INVISIBLE);

		}
		//是否显示银行承兑
		if (borrow.type == 3) {
			holder.tv_guarantee.setVisibility(View.VISIBLE);

			// 银行承兑
			holder.tv_guarantee.setText(borrow.GuaranteeRemark == null ? "银行承兑" : borrow.GuaranteeRemark);
		} else {
			holder.tv_guarantee.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Chosen by mType: 1 gives the student drawable, anything else the sakura one.
	 */
	protected Drawable getBorrowTypeDrawable(Resources res) {
		final Drawable result;
		switch (mType) {
		case 1:
			result = res.getDrawable(R.drawable.borrow_type_student);
			break;
		default:
			result = res.getDrawable(R.drawable.borrow_type_sakura);
			break;
		}
		return result;
	}

	/**
	 * Same mType choice as the drawable: 1 gives the consumer tips, anything else the normal tips.
	 */
	protected CharSequence getBorrowTypeTips(Resources res) {
		final CharSequence result;
		switch (mType) {
		case 1:
			result = res.getString(R.string.main_page_borrow_tips_consumer);
			break;
		default:
			result = res.getString(R.string.main_page_borrow_tips_normal);
			break;
		}
		return result;
	}

	protected Drawable getBorrowLevelDrawable(int position, Resources res) {
		// Goes through getItem, so an out-of-range position yields null and a negative type gets
		// filled.
		Borrow borrow = getItem(position);
		return getBorrowLevelDrawable(borrow, res);
	}

	protected Drawable getBorrowLevelDrawable(Borrow borrow, Resources res) {
		Drawable drawable = null;
		if (borrow == null) {
			drawable = null;
		} else {
			// Level 1 maps to the newer label and level 2 to the golden VIP label. Other levels
			// and a null borrow give null.
			switch (borrow.level) {
			case 1: {
				// 新手区
				drawable = res.getDrawable(R.drawable.borrow_label_newer);
				break;
			}
			case 2: {
				// 铂金区
				drawable = res.getDrawable(R.drawable.borrow_label_vip_golden);
				break;
			}
			default: {
				drawable = null;
			}
			}
		}
		return drawable;
	}

	/**
	 * One holder per inflated row, kept in the row's tag and refilled by bindView on every reuse.
	 */
	protected static class BorrowViewHolder {
		TextView Additional;
		TextView borrowDeadline;
		TextView borrowRatePerYear;
		TextView borrowStatusLabel;
		TextView borrowName;
		TextView borrowRemain;
		TextView borrowAmountFinish;
		ProgressTextView borrowRing;

		TextView tv_guarantee;
		TextView borrowAmountInAll;
		TextView borrow_status_new;
		TextView borrow_left;
		RelativeLayout rl_progress;

	}
}
