/*
 * Reuses the life-emergency screen but replaces its title and its grid. initGrid fills the
 * inherited label lists with five warning tiles, and grid_Click passes the clicked index to
 * EmergencyWarningActivity.
 */
package com.prinevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.calroVo.R;
import com.prinevex.adapter.MainAdapter;

import java.util.HashMap;

/**应急预警：与生活应急同一界面（图片轮播+网格），网格是五类预警*/
public class EarlyWarningMainActivity extends LifeEmergencyAcitivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) this.findViewById(R.id.title_glob_text)).setText("应急预警");
	}

	/**
	 * Position 0–4 is the "location" index EmergencyWarningActivity reads (201–205: 火警, 治安,
	 * 交通, 卫生防疫, 自然灾害).
	 */
	@Override
	public void grid_Click(int position) {
		Intent i = new Intent(this, EmergencyWarningActivity.class);
		// The raw grid index is sent, so reordering initGrid changes which warning type each tile
		// opens.
		i.putExtra("location", position);
		startActivity(i);
	}

	@Override
	protected void initGrid() {
		// Same order as EmergencyWarningActivity's type array.
		int[] imgs = {R.drawable.huojingyujing, R.drawable.zhianyujing, R.drawable.jiaotongyujng,
				R.drawable.weishengfangyu, R.drawable.ziranzaihaiyujing};
		String[] names = {"火警预警", "治安预警", "交通预警", "卫生防疫", "自然灾害"};
		// The imgs array drives the loop, so names must have at least as many entries. Each label
		// goes into its own map under the key lableName, as in MainActivity's grids.
		for (int i = 0; i < imgs.length; i++) {
			this.lableImg.add(Integer.valueOf(imgs[i]));
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("lableName", names[i]);
			this.lableName.add(temp);
		}
		((GridView) this.findViewById(R.id.warning_grid)).setAdapter(new MainAdapter(this.lableImg,
				this.lableName, this));
	}
}
