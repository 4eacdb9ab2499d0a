/*
 * Reuses MyEquipmentAdapter's single fixed row with the alarm layout and the text 我的报警; the list
 * argument is not passed on.
 */
package com.prinevex.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;

import com.calroVo.R;

/**
 * 个人中心“我的报警”一栏：固定一行（同MyEquipmentAdapter，布局和文字不同）
 */
public class MyAlarmAdapter extends MyEquipmentAdapter {

	public MyAlarmAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, R.layout.my_alarm_item, "我的报警");
	}

}
