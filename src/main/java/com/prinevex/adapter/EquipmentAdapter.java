/*
 * Binds a list of Equipment objects to list rows, showing each device's name and IMEI. The list is
 * held by reference; setData replaces it and the caller then calls notifyDataSetChanged.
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
import com.prinevex.model.Equipment;

/**
 * 设备列表适配器：每行设备名称和IMEI号
 */
public class EquipmentAdapter extends BaseAdapter {

	private List<Equipment> list;
	private Context context;

	public EquipmentAdapter(List<Equipment> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * 换成新的数据（替换，不追加）
	 */
	public void setData(List<Equipment> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// The count follows whichever list is current, so after setData it changes once the list
		// view asks again.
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
		// Inflating with the parent and false gives the row the parent's layout parameters without
		// attaching it, because the list view attaches rows itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_equip_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView ieme = (TextView) convertView.findViewById(R.id.ieme);
		Equipment e = list.get(position);
		name.setText(e.getName());
		ieme.setText(e.getIeme());
		return convertView;
	}

}
