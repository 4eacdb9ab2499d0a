/*
 * Fills the rows of the user's own help-request list from UserHelp records. The user type is read
 * once from shared preferences when the adapter is built, and getView uses it to choose which
 * status text each row shows. setData swaps the whole backing list, and the caller then calls
 * notifyDataSetChanged to redraw.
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
import com.prinevex.utils.SharedPreferencesHelper;

/**
 * 我的应急求助报警列表适配器：求助类型、时间、求助人、电话、处理状态
 */
public class EmergencyHelpAlarmAdapter extends BaseAdapter {

	private Context context;
	private List<UserHelp> list;
	private String userType;// "3"为志愿者

	public EmergencyHelpAlarmAdapter(Context context, List<UserHelp> list) {
		this.context = context;
		this.list = list;
		// Read only here, so a later change of user type shows only in a newly built adapter; a
		// missing key falls back to "1".
		userType = SharedPreferencesHelper.get().getString("userType", "1");
	}

	/**
	 * 换成新的数据（替换，不追加）
	 */
	public void setData(List<UserHelp> list) {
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
		// Rows are recycled, so a non-null convertView already has this layout. All five texts are
		// rewritten on every call, so nothing from a previous row survives.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.emergency_help_alarm_item, parent, false);
		}
		TextView helpType = (TextView) convertView.findViewById(R.id.helpType);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView name = (TextView) convertView.findViewById(R.id.name2);
		TextView phone = (TextView) convertView.findViewById(R.id.phone);
		TextView dealType = (TextView) convertView.findViewById(R.id.dealType);
		UserHelp u = list.get(position);
		helpType.setText(u.getEmergencyType());
		time.setText(u.getEmergencyTime());
		// 求助人姓名和电话只有志愿者的列表里有
		name.setText(u.getUserName());
		phone.setText(u.getMobilePhone());
		// 志愿者看自己的处理结果，普通用户看求助是否已处理
		if ("3".equals(userType)) {
			// Volunteers see the association status through the shared mapping in UserHelpAdapter;
			// for example "2" shows 已拒绝.
			dealType.setText(UserHelpAdapter.dealText(u.getAssociationType()));
		} else {
			// Any finishFlag other than "1", including null, shows 未处理.
			dealType.setText("1".equals(u.getFinishFlag()) ? "已处理" : "未处理");
		}
		return convertView;
	}

}
