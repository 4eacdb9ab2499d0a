/*
 * Shows a single row with the user's avatar, name and role label. All values come in through the
 * constructor and are kept as fields, so a profile change needs a new adapter. getView maps the
 * user type code to its role name.
 */
package com.prinevex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroVo.R;

/**
 * 个人中心用户信息一行：头像、用户名、用户类型
 */
public class PersonalMsgAdapter extends BaseAdapter {

	private Context context;
	private Uri uri;// 头像地址，为空时显示默认头像
	private String userName;
	private String userType;

	public PersonalMsgAdapter(Context context, Uri uri, String userName, String userType) {
		this.context = context;
		this.uri = uri;
		this.userName = userName;
		this.userType = userType;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return userName;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_message_item, parent, false);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.headPortrait);
		TextView name = (TextView) convertView.findViewById(R.id.headImgText);
		TextView limits = (TextView) convertView.findViewById(R.id.userLimits);
		// With a null uri the image view is left untouched, so a recycled row keeps the image it
		// already showed.
		if (uri != null) {
			head.setImageURI(uri);
		}
		name.setText(userName);
		// Codes "1" to "4" map to ordinary user, official, volunteer and volunteer awaiting
		// review. Any other code leaves the role text unchanged. userType must not be null,
		// because equals is called on it.
		if (userType.equals("1")) {
			limits.setText("普通用户");
		} else if (userType.equals("2")) {
			limits.setText("公务人员");
		} else if (userType.equals("3")) {
			limits.setText("志愿者");
		} else if (userType.equals("4")) {
			limits.setText("待审核志愿者");
		}
		return convertView;
	}

}
