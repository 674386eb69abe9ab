/*
 * An abstract list adapter over a caller's List and a single item layout. For each row, getView
 * gets a ViewHolder from ViewHolder.get, which inflates mItemLayoutId only when no recycled view
 * is given. It then passes the holder, the item and its position to the subclass's convert, and
 * returns the holder's root view.
 */
package net.norbenix.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

/**
 * 通用的列表适配器
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements
		ListAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Kept by reference, not copied, so getCount and getItem see later changes to the caller's
	 * list. It must not be null.
	 */
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	/**
	 * @param context
	 * @param datas
	 * @param itemLayoutId
	 */
	public BaseListAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mInflater = LayoutInflater.from(mContext);
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder = getViewHolder(position, convertView,
				parent);
		// 必须有这一步convert成自定义适配器后的具体逻辑
		convert(viewHolder, (T) getItem(position), position);
		return viewHolder.getConvertView();
	}

	private ViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent) {
		return ViewHolder.get(mContext, convertView, parent, mItemLayoutId,
				position);
	}

	/**
	 * 子类扩展实现适配逻辑的方法
	 * 
	 * @param helper
	 * @param item
	 * @param position
	 */
	public abstract void convert(ViewHolder helper, T item, int position);
}
