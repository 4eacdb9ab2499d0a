/*
 * Button menu of six fixed emergency knowledge entries. onCreate binds the buttons and registers
 * this activity as their click listener, and onClick routes by view id. Four buttons open
 * EmergencyKnowledgeActivity2 with a type code in the "typeValue" extra; the other two open
 * ZiranActivity and ZhongduyingjiActivity with no extras.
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
 * 应急知识主页
 */
public class EmergencyKnowlegeMainActivity2 extends Activity implements View.OnClickListener{

	private RelativeLayout back;
	private TextView titleText;
	private Button yiliao,huoxian,ziran,xianqing,chuanranbing,zhongdu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_knowlege_main2);
		back = (RelativeLayout)findViewById(R.id.back_btn3);
		titleText = (TextView)findViewById(R.id.title_glob_text3);
		titleText.setText("应急知识");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		yiliao = (Button)findViewById(R.id.yiliao);
		huoxian = (Button)findViewById(R.id.huoxian);
		ziran = (Button)findViewById(R.id.ziran);
		xianqing = (Button)findViewById(R.id.xianqing);
		chuanranbing = (Button)findViewById(R.id.chuanranbing);
		zhongdu = (Button)findViewById(R.id.zhongdu);
		yiliao.setOnClickListener(this);
		huoxian.setOnClickListener(this);
		ziran.setOnClickListener(this);
		xianqing.setOnClickListener(this);
		chuanranbing.setOnClickListener(this);
		zhongdu.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Codes match the typeValue table in EmergencyKnowledgeActivity2, so the xianqing button's
		// "105" opens the list headed 险情灾害.
		switch (v.getId()) {
		case R.id.yiliao:
			jumpToKnowlegeInfo("101");
			break;
		case R.id.huoxian:
			jumpToKnowlegeInfo("102");
			break;
		case R.id.ziran:
			jumpToZiran();
			break;
		case R.id.xianqing:
			jumpToKnowlegeInfo("105");
			break;
		case R.id.chuanranbing:
			jumpToKnowlegeInfo("106");
			break;
		case R.id.zhongdu:
			jumpToZhongduyingji();
			break;
		default:
			break;
		}
	}
	private void jumpToZiran(){
		Intent ziran = new Intent(this,ZiranActivity.class);
		startActivity(ziran);
	}
	private void jumpToZhongduyingji(){
		Intent zhongdu = new Intent(this,ZhongduyingjiActivity.class);
		startActivity(zhongdu);
	}
	/**
	 * The code serves both as the heading key and as the infoType sent to the server in
	 * EmergencyKnowledgeActivity2.
	 */
	private void jumpToKnowlegeInfo(String ty){
		Intent intent_know = new Intent(this,EmergencyKnowledgeActivity2.class);
		intent_know.putExtra("typeValue", ty);
		startActivity(intent_know);
	}
}
