/*
 * Shows the natural-disaster menu screen. onCreate inflates the layout, sets the title, and wires
 * a back area and two buttons. Each button's click sends a fixed type code to
 * EmergencyKnowledgeActivity2 as the "typeValue" extra.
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
 * 自然灾害
 */
public class ZiranActivity extends Activity implements View.OnClickListener{

	private RelativeLayout back;
	private TextView titleText;
	private Button dizhi,qixiang;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ziran_layout);
		back = (RelativeLayout)findViewById(R.id.back_btn3);
		titleText = (TextView)findViewById(R.id.title_glob_text3);
		titleText.setText("自然灾害");
		// The back area acts like the system back key, so leaving this screen follows the normal
		// back-stack rules.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		dizhi = (Button)findViewById(R.id.dizhi);
		qixiang = (Button)findViewById(R.id.qixiang);
		// Both buttons share the activity's onClick, which tells them apart by view id.
		dizhi.setOnClickListener(this);
		qixiang.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The same codes EmergencyKnowlegeMainActivity uses for its 自然灾害 sub-grid.
		switch (v.getId()) {
		case R.id.dizhi:
			jumpToKnowlegeInfo("103");
			break;
		case R.id.qixiang:
			jumpToKnowlegeInfo("104");
			break;
		default:
			break;
		}
	}
	/**
	 * The code travels as a string extra, so the receiving screen has to read it with
	 * getStringExtra.
	 */
	private void jumpToKnowlegeInfo(String ty){
		Intent intent_know = new Intent(this,EmergencyKnowledgeActivity2.class);
		intent_know.putExtra("typeValue", ty);
		startActivity(intent_know);
	}
}
