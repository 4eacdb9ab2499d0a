/*
 * Binds UserHelp records to rows showing type, volunteer name, time, phone and handling status.
 * The status text comes from dealText, a package-level helper that EmergencyHelpAlarmAdapter also
 * uses, so both lists show the same wording for the same code.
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
import com.prinevex.model.UserHelp;

/**
 * 志愿者收到的应急求助列表适配器：求助类型、志愿者、时间、电话、处理状态
 */
public class UserHelpAdapter extends BaseAdapter {

	private List<UserHelp> list;
	private Context context;

	public UserHelpAdapter(List<UserHelp> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_user_help_item, parent, false);
		}
		// The row layout must provide all five ids; a missing one makes findViewById return null
		// and the matching setText call throw.
		TextView type = (TextView) convertView.findViewById(R.id.type1);
		TextView volunteer = (TextView) convertView.findViewById(R.id.name1);
		TextView time = (TextView) convertView.findViewById(R.id.time1);
		TextView phone = (TextView) convertView.findViewById(R.id.phone);
		TextView handle = (TextView) convertView.findViewById(R.id.handle1);
		// Every text view is rewritten for each row, so recycled rows carry no values from the
		// previous record.
		UserHelp u = list.get(position);
		type.setText(u.getEmergencyType());
		volunteer.setText(u.getVolunteer());
		time.setText(u.getEmergencyTime());
		phone.setText(u.getMobilePhone());
		handle.setText(dealText(u.getAssociationType()));
		return convertView;
	}

	// 处理状态：1接受 2拒绝 3已完成，其余为未处理
	static String dealText(String associationType) {
		// The literal comes first in each comparison, so a null code never throws and reaches the
		// default text.
		if ("1".equals(associationType)) {
			return "已接受";
		} else if ("2".equals(associationType)) {
			return "已拒绝";
		} else if ("3".equals(associationType)) {
			return "已完成";
		}
		return "未处理";
	}

}
