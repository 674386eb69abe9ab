/*
 * Recycles item views for adapters. get inflates a layout into a new holder only when convertView
 * is null. Otherwise it takes the holder back from the tag of the recycled view.
 */
package net.norbenix.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的ViewHolder
 * 
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// Storing the holder as the view's tag is what lets get recover it later. A recycled
		// convertView must come from this class.
		mConvertView.setTag(this);
	}

	/**
	 * 获得 ViewHolder 实例
	 * 
	 * @param context
	 * @param convertView
	 * @param parent
	 * @param layoutId
	 *            xml的layoutId
	 * @param position
	 * @return
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		return (ViewHolder) convertView.getTag();
	}

	/**
	 * 获得控件 View
	 * 
	 * @param viewId
	 * @return
	 */
	public <T extends View> T getView(int viewId) {
		// findViewById results are cached by id, so each id is searched once per holder. A lookup
		// that found null is searched again on the next call.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 获得 ConvertView
	 * 
	 * @return
	 */
	public View getConvertView() {
		return mConvertView;
	}
}
