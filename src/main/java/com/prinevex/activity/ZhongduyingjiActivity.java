/*
 * Shows four buttons for poisoning-related knowledge topics, all sharing this activity as their
 * click listener. onClick maps each button id to a fixed type code, which jumpToKnowlegeInfo
 * passes to EmergencyKnowledgeActivity2 as the typeValue extra. It extends plain Activity, so it
 * has none of BaseActivity's queue or dialog helpers.
 */
package com.prinevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calroVo.R;

/**
 * 中毒应急
 */
public class ZhongduyingjiActivity extends Activity implements View.OnClickListener{

	private RelativeLayout back;
	private TextView titleText;
	private Button zhiwu,shengwu,huaxue,kuangwu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhongduying_layout);
		back = (RelativeLayout)findViewById(R.id.back_btn3);
		titleText = (TextView)findViewById(R.id.title_glob_text3);
		titleText.setText("中毒应急");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		zhiwu = (Button)findViewById(R.id.zhiwu);
		shengwu = (Button)findViewById(R.id.shengwu);
		huaxue = (Button)findViewById(R.id.huaxue);
		kuangwu = (Button)findViewById(R.id.kuangwu);
		zhiwu.setOnClickListener(this);
		shengwu.setOnClickListener(this);
		huaxue.setOnClickListener(this);
		kuangwu.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The same codes EmergencyKnowlegeMainActivity uses for its 中毒应急 sub-grid.
		switch (v.getId()) {
		case R.id.zhiwu:
			jumpToKnowlegeInfo("107");
			break;
		case R.id.shengwu:
			jumpToKnowlegeInfo("108");
			break;
		case R.id.huaxue:
			jumpToKnowlegeInfo("109");
			break;
		case R.id.kuangwu:
			jumpToKnowlegeInfo("110");
			break;
		default:
			break;
		}
	}
	private void jumpToKnowlegeInfo(String ty){
		Intent intent_know = new Intent(this,EmergencyKnowledgeActivity2.class);
		// Stored as a String extra, so reading it with getIntExtra would return that call's
		// default instead.
		intent_know.putExtra("typeValue", ty);
		startActivity(intent_know);
	}
}
