package com.prinevex.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroVo.R;

/**
 * 我的设备分类列表适配器：每行一个图标和一个标签名
 */
public class EquipmentMainAdapter extends BaseAdapter {

	private List<Integer> lableImg;// 标签图片
	private List<HashMap<String, String>> lableName;// 标签名称，键为"lableName"
	private Context context;

	public EquipmentMainAdapter(List<Integer> lableImg,
			List<HashMap<String, String>> lableName, Context context) {
		this.lableImg = lableImg;
		this.lableName = lableName;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lableName.size();
	}

	@Override
	public Object getItem(int position) {
		return lableName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_equipment_main_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.list_image);
		TextView name = (TextView) convertView.findViewById(R.id.lable_name);
		img.setImageResource(lableImg.get(position));
		name.setText(lableName.get(position).get("lableName"));
		return convertView;
	}

}
