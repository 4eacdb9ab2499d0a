/*
 * Shows one fixed row whose layout and text are chosen at construction. The public constructor
 * uses the device layout and 我的设备, and subclasses pass their own through the protected
 * constructor. The list argument is not stored, so the row never follows data.
 */
package com.prinevex.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calroVo.R;

/**
 * 个人中心“我的设备”一栏：固定一行
 */
public class MyEquipmentAdapter extends BaseAdapter {

	private Context context;
	private int itemLayout;// 这一行的布局
	private String text;// 这一行的文字

	public MyEquipmentAdapter(Context context, List<HashMap<String, String>> list) {
		this(context, R.layout.my_eqiupment_item, "我的设备");
	}

	protected MyEquipmentAdapter(Context context, int itemLayout, String text) {
		// 个人中心传入的列表为空，这一栏始终只有一行
		this.context = context;
		this.itemLayout = itemLayout;
		this.text = text;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// No data object backs the row, so callers get null here and identify the row by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Whichever layout is used must contain a TextView with id leftText.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.leftText)).setText(text);
		return convertView;
	}

}
