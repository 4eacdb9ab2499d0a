/*
 * Binds KnowLedge items to rows showing a title and a send time. getView asks formatTime to turn
 * the stored millisecond string into a date, and falls back to the raw text when it is not a
 * number. setData replaces the list reference, and the caller triggers the redraw.
 */
package com.prinevex.adapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calroVo.R;
import com.prinevex.model.KnowLedge;

/**
 * 应急知识/社区公告列表适配器：每行标题和发送时间
 */
public class KnowledgeAdapter extends BaseAdapter {

	private List<KnowLedge> list;
	private Context context;

	public KnowledgeAdapter(List<KnowLedge> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * 换成新的数据（替换，不追加）
	 */
	public void setData(List<KnowLedge> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.emergency_knowledge_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.knowledgeContent);
		TextView time = (TextView) convertView.findViewById(R.id.knowledgeTime);
		KnowLedge k = list.get(position);
		title.setText(k.getTitle());
		time.setText(formatTime(k.getSendTime()));
		return convertView;
	}

	// sendTime为毫秒数，格式化为日期；为空时不显示
	private String formatTime(String sendTime) {
		if (sendTime == null) {
			return "";
		}
		try {
			// The formatter uses the device's default time zone, so the same value can show
			// different clock times on different devices; for example "0" shows 1970-01-01 08:00
			// in a UTC+8 zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(sendTime)));
		} catch (NumberFormatException e) {
			// Text that is not a whole number, such as "1.5e12" or "", is shown as stored.
			return sendTime;
		}
	}

}
