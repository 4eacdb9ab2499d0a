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

	public MyEquipmentAdapter(Context context, List<HashMap<String, String>> list) {
		// 个人中心传入的列表为空，这一栏始终只有一行
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_eqiupment_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.leftText);
		text.setText("我的设备");
		return convertView;
	}

}
