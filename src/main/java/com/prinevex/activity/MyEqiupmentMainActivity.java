/*
 * Shows a fixed list of four device categories and opens MyEqiupmentActivity for the tapped one.
 * onCreate binds the views, then initdata fills two parallel lists: image resource ids and
 * single-entry label maps. Both lists go to EquipmentMainAdapter. The click handler reads the
 * label at the tapped position and passes it on as the "type" extra.
 */
package com.prinevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calroVo.R;
import com.prinevex.adapter.EquipmentMainAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyEqiupmentMainActivity extends Activity{

	private RelativeLayout back;
	private ListView myList = null;
	/**
	 * Image resource ids, matched by index to the entries of lableName, so both lists must be kept
	 * in the same order and length.
	 */
	private List<Integer> lableImg = new ArrayList<Integer>();
	private TextView titleText;
	/**
	 * One map per row, each holding only the key "lableName"; the click handler reads that key
	 * back by row position.
	 */
	private List<HashMap<String, String>> lableName=new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_equipment_main);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText=(TextView)findViewById(R.id.title_glob_text);
		titleText.setText("我的设备");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		myList = (ListView) findViewById(R.id.list);
		// Must run after myList is looked up on the line above, because initdata sets the adapter
		// and click listener on it.
		initdata();
	}
	/**
	 * Appends to the field lists instead of replacing them, so it relies on being called once per
	 * activity instance.
	 */
	private void initdata() {
		lableImg.add(R.drawable.qichefangdao);
		lableImg.add(R.drawable.motuocheanquan);
		lableImg.add(R.drawable.laorenanquan);
		lableImg.add(R.drawable.xiaohaianquan);
		HashMap<String, String> item1 = new HashMap<String, String>();
		item1.put("lableName", "汽车防盗");
		lableName.add(item1);
		HashMap<String, String> item2 = new HashMap<String, String>();
		item2.put("lableName", "摩托车防盗");
		lableName.add(item2);
		HashMap<String, String> item3 = new HashMap<String, String>();
		item3.put("lableName", "老人安全");
		lableName.add(item3);
		HashMap<String, String> item4 = new HashMap<String, String>();
		item4.put("lableName", "小孩安全");
		lableName.add(item4);
		myList.setAdapter(new EquipmentMainAdapter(lableImg, lableName,this));
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyEqiupmentMainActivity.this,
						MyEqiupmentActivity.class);
				// The position indexes lableName directly. Tapping row 2 (zero-based) sends the
				// third label as "type".
				intent.putExtra("type", lableName.get(position).get("lableName"));
				startActivity(intent);
			}
		});
		
	}

}
