/*
 * Base adapter that takes its rows from a list the caller owns and leaves each row's view to a
 * subclass. The list is kept by reference, so callers change it in place and then call
 * notifyDataSetChanged. An ImageLoader is created per adapter for subclasses that show images.
 */
package com.galrotro.happy_freight_good.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrotro.happy_freight_good.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 列表适配器的基类：行数和行数据取自 list，每一行由子类的 layoutView 生成
 */
public abstract class LazyAdapter extends BaseAdapter {
	protected ArrayList<?> list;
	/** 子类用它显示网络图片 */
	protected ImageLoader imageLoader;

	public LazyAdapter(Activity activity, ArrayList<?> list) {
		this.list = list;
		// A new ImageLoader is made for each adapter, even when a subclass never loads images.
		this.imageLoader = new ImageLoader(activity, false);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is not passed on. The subclasses shown here inflate their rows with a null
		// root.
		return layoutView(list, position, convertView);
	}

	public abstract View layoutView(ArrayList<?> list, int position, View convertView);
}
