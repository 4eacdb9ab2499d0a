/*
 * Reuses MainAdapter's icon-and-label binding with its own row layout and icon view id; that
 * layout still needs a lable_name text view.
 */
package com.prinevex.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;

import com.calroVo.R;

/**
 * 我的设备分类列表适配器：每行一个图标和一个标签名（同MainAdapter，行布局不同）
 */
public class EquipmentMainAdapter extends MainAdapter {

	public EquipmentMainAdapter(List<Integer> lableImg,
			List<HashMap<String, String>> lableName, Context context) {
		super(lableImg, lableName, context, R.layout.my_equipment_main_item, R.id.list_image);
	}

}
