/*
 * Binds Warning items to rows showing a title and a time, both shown exactly as stored with no
 * formatting. setData replaces the list reference, and the caller calls notifyDataSetChanged
 * afterwards.
 */
package com.prinevex.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calroVo.R;
import com.prinevex.model.Warning;

/**
 * 应急预警列表适配器：每行预警标题和时间
 */
public class WarningAdapter extends BaseAdapter {

	private List<Warning> list;
	private Context context;

	public WarningAdapter(List<Warning> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * 换成新的数据（替换，不追加）
	 */
	public void setData(List<Warning> list) {
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated. A recycled row must come from this same layout,
		// which holds because the adapter reports a single view type.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.emergency_warning_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title2);
		TextView time = (TextView) convertView.findViewById(R.id.warningTime);
		Warning w = list.get(position);
		title.setText(w.getTitle());
		time.setText(w.getTime());
		return convertView;
	}

}
