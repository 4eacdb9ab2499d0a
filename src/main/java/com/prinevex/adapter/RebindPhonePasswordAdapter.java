/*
 * Binds a list of maps to simple rows, showing each map's "key" value in the left text view. The
 * list is kept by reference and cannot be replaced, so changes go into that same list before the
 * adapter is notified.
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
 * 个人中心“修改密码/重新绑定手机号”列表适配器，每行文字取自"key"
 */
public class RebindPhonePasswordAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> list;

	public RebindPhonePasswordAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rebind_phone_password_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.leftText);
		// A map without "key" gives null text, which the TextView shows as empty.
		text.setText(list.get(position).get("key"));
		return convertView;
	}

}
