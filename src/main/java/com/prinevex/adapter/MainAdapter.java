/*
 * Binds a grid of icon-and-label cells from two parallel lists: drawable ids, and maps holding the
 * label under "lableName". The public constructor uses the default cell layout. Subclasses pass
 * their own layout and icon view id through the protected constructor, while the label view id
 * stays fixed.
 */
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
 * 首页/菜单九宫格适配器：每格一个图标和一个标签名
 */
public class MainAdapter extends BaseAdapter {

	private List<Integer> lableImg;// 标签图片
	private List<HashMap<String, String>> lableName;// 标签名称，键为"lableName"
	private Context context;
	private int itemLayout;// 每格的布局
	private int imgId;// 布局里的图标控件

	public MainAdapter(List<Integer> lableImg,
			List<HashMap<String, String>> lableName, Context context) {
		this(lableImg, lableName, context, R.layout.main_item, R.id.lable_img);
	}

	protected MainAdapter(List<Integer> lableImg,
			List<HashMap<String, String>> lableName, Context context, int itemLayout, int imgId) {
		this.lableImg = lableImg;
		this.lableName = lableName;
		this.context = context;
		this.itemLayout = itemLayout;
		this.imgId = imgId;
	}

	@Override
	public int getCount() {
		// The count comes from the label list, so the icon list must be at least as long;
		// otherwise getView throws IndexOutOfBoundsException at the first cell without an icon.
		return lableName.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the label map, not the icon id.
		return lableName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(imgId);
		TextView name = (TextView) convertView.findViewById(R.id.lable_name);
		img.setImageResource(lableImg.get(position));
		// A map without the "lableName" key passes null to setText, which shows as empty text.
		name.setText(lableName.get(position).get("lableName"));
		return convertView;
	}

}
