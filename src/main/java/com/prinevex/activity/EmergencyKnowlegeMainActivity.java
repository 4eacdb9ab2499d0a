/*
 * Emergency knowledge home screen with an auto-advancing three-image banner above a grid of
 * categories. The "typeValue" extra selects the grid: "ziranzaihai" and "zhongduyingji" each build
 * a sub-grid, and anything else, including no extra, builds the top-level grid of six. A tapped
 * cell either opens EmergencyKnowledgeActivity2 with a type code or reopens this activity with one
 * of those two values, so one class serves both levels. A task scheduled in onResume and stopped
 * in onPause posts ticks to handler, which moves the pager on the main thread.
 */
package com.prinevex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calroVo.R;
import com.prinevex.adapter.MainAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 应急知识主页
 */
@SuppressLint("ResourceAsColor")
public class EmergencyKnowlegeMainActivity extends BaseActivity {

	private RelativeLayout back;
	private TextView titleText;
	private ViewPager viewPager;
	private int[] imageIDs;
	private List<ImageView> images;
	private ArrayList<View> dots;
	private MyPageAdapter adapter;
	private ScheduledExecutorService scheduledExecutor;
	private MyPageTask task;
	private GridView emer_grid;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private List<Integer> lableImg = new ArrayList<Integer>();
	private List<HashMap<String, String>> lableName = new ArrayList<HashMap<String, String>>();
	/**
	 * Last selected page; its dot is reset to normal when another page is selected.
	 */
	private int oldPosition = 0;
	/**
	 * Set by handler on each tick and by onPageSelected on a swipe, so the next tick continues
	 * from the page the user left.
	 */
	private int currentItem;
	private String typeValue = null;
	private String TAG = "EmergencyKnowlegeMainActivity";

	/**
	 * Wraps currentItem from 2 back to 0, matching the 3 pages of MyPageAdapter, so ticks show 0,
	 * 1, 2, 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (currentItem == 2) {
				currentItem = 0;
			} else {
				currentItem++;
			}
			viewPager.setCurrentItem(currentItem);
		}
	};

	private void initData() {
		// Three images; the count must match the three dot views and the fixed 3 returned by
		// MyPageAdapter.getCount.
		imageIDs = new int[] { R.drawable.mytop3, R.drawable.mytop4,
				R.drawable.mytop1, };

		images = new ArrayList<ImageView>();

		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.dot_0));
		dots.add(findViewById(R.id.dot_1));
		dots.add(findViewById(R.id.dot_2));

		for (int i = 0; i < imageIDs.length; i++) {
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setBackgroundResource(imageIDs[i]);
			images.add(imageView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_knowlege_main);
		back = (RelativeLayout) findViewById(R.id.back_btn3);
		titleText = (TextView) findViewById(R.id.title_glob_text3);
		titleText.setText("应急知识");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ImageButton back_btn3_img = (ImageButton) findViewById(R.id.back_btn3_img);
		back_btn3_img.setBackgroundResource(R.drawable.emarrow);
		Intent intent = getIntent();
		// Null when launched without the extra, which selects the top-level grid in both initGrid
		// and grid_Click.
		typeValue = intent.getStringExtra("typeValue");
		emer_grid = (GridView) findViewById(R.id.emer_grid);
		// Needs titleText already bound, since initGrid replaces the heading for the two
		// sub-grids.
		initGrid();
		emer_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				grid_Click(position);
			}
		});
		viewPager = (ViewPager) findViewById(R.id.emerViewPager);
		// Must run before initView, because the pager adapter and page listener index into images
		// and dots.
		initData();
		initView();
	}

	/**
	 * Positions must follow the order in which initGrid added cells for the same typeValue. In the
	 * top-level grid, position 2 reopens this screen as "ziranzaihai", where position 1 then opens
	 * code "104"; positions without a case do nothing.
	 */
	private void grid_Click(int po) {
		if ("ziranzaihai".equals(typeValue)) {
			switch (po) {
			case 0:
				jumpToKnowlegeInfo("103");
				break;
			case 1:
				jumpToKnowlegeInfo("104");
				break;
			default:
				break;
			}
		} else if ("zhongduyingji".equals(typeValue)) {
			switch (po) {
			case 0:
				jumpToKnowlegeInfo("107");
				break;
			case 1:
				jumpToKnowlegeInfo("108");
				break;
			case 2:
				jumpToKnowlegeInfo("109");
				break;
			case 3:
				jumpToKnowlegeInfo("110");
				break;
			default:
				break;
			}
		} else {
			switch (po) {
			case 0:
				jumpToKnowlegeInfo("101");
				break;
			case 1:
				jumpToKnowlegeInfo("102");
				break;
			case 2:
				jumpToSelf("ziranzaihai");
				break;
			case 3:
				jumpToKnowlegeInfo("105");
				break;
			case 4:
				jumpToKnowlegeInfo("106");
				break;
			case 5:
				jumpToSelf("zhongduyingji");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The code becomes the "typeValue" extra that EmergencyKnowledgeActivity2 uses for its heading
	 * and as the infoType query.
	 */
	private void jumpToKnowlegeInfo(String ty) {
		Intent intent_know = new Intent(this,
				EmergencyKnowledgeActivity2.class);
		intent_know.putExtra("typeValue", ty);
		startActivity(intent_know);
	}

	/**
	 * Starts a new instance on top of the current one, so back returns to the top-level grid.
	 */
	private void jumpToSelf(String ty) {
		Log.i("", "---jumpToSelf----");
		Intent intent_know = new Intent(this,
				EmergencyKnowlegeMainActivity.class);
		intent_know.putExtra("typeValue", ty);
		startActivity(intent_know);
	}

	/**
	 * Fills lableImg and lableName in matching order, since MainAdapter pairs them by index; both
	 * lists are only appended to, so this runs once, from onCreate.
	 */
	private void initGrid() {
		HashMap<String, String> map;
		if ("ziranzaihai".equals(typeValue)) {
			titleText.setText("自然灾害");
			lableImg.add(R.drawable.knowlege_dizhizaihai);
			lableImg.add(R.drawable.knowlege_qixiangzaihai);
			map = new HashMap<String, String>();
			map.put("lableName", "地质灾害");
			lableName.add(map);
			map = new HashMap<String, String>();
			map.put("lableName", "气象灾害");
			lableName.add(map);
		} else if ("zhongduyingji".equals(typeValue)) {
			titleText.setText("中毒应急");
			lableImg.add(R.drawable.knowlege_zhiwu);
			lableImg.add(R.drawable.knowlege_shengwu);
			lableImg.add(R.drawable.knowlege_huaxuepin);
			lableImg.add(R.drawable.knowlege_kuangwuzhi);
			map = new HashMap<String, String>();
			map.put("lableName", "植物");
			lableName.add(map);
			map = new HashMap<String, String>();
			map.put("lableName", "生物");
			lableName.add(map);
			map = new HashMap<String, String>();
			map.put("lableName", "化学品");
			lableName.add(map);
			map = new HashMap<String, String>();
			map.put("lableName", "矿物质");
			lableName.add(map);
		} else {
			lableImg.add(R.drawable.knowlege_yiliaoyingji);
			lableImg.add(R.drawable.knowlege_huoxianyingji);
			lableImg.add(R.drawable.knowlege_ziranzaihai);
			lableImg.add(R.drawable.knowlege_xianqingyingji);
			lableImg.add(R.drawable.knowlege_chuanranbing);
			lableImg.add(R.drawable.knowlege_zhongduyingji);
			map = new HashMap<String, String>();
			map.put("lableName", "医疗应急");
			lableName.add(map);
			map = new HashMap<String, String>();
			map.put("lableName", "火险应急");
			lableName.add(map);
			map = new HashMap<String, String>();
			map.put("lableName", "自然灾害");
			lableName.add(map);
			map = new HashMap<String, String>();
			map.put("lableName", "险情应急");
			lableName.add(map);
			map = new HashMap<String, String>();
			map.put("lableName", "传染病");
			lableName.add(map);
			map = new HashMap<String, String>();
			map.put("lableName", "中毒应急");
			lableName.add(map);
		}

		emer_grid.setAdapter(new MainAdapter(lableImg, lableName, this));
	}

	private void initView() {
		adapter = new MyPageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * A new executor is made on each resume and shut down on the matching pause. It ticks every
	 * 3 s after a 3 s delay, and the direct run() advances the banner one page at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			task = new MyPageTask();
			scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutor.scheduleAtFixedRate(task, 3, 3, TimeUnit.SECONDS);
			task.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops further ticks; a message already posted to handler can still advance the page
		// once.
		scheduledExecutor.shutdown();
		task = null;
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Moving from page 0 to 1 highlights dot 1, resets dot 0 and records 1 in oldPosition;
			// the modulo keeps indexes within the three dots.
			currentItem = position;
			dots.get(position % images.size()).setBackgroundResource(
					R.drawable.dot_focused);
			dots.get(oldPosition % images.size()).setBackgroundResource(
					R.drawable.dot_normal);
			oldPosition = position;
		}
	}

	private class MyPageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			// The modulo maps the page index to its ImageView in images.
			viewPager.removeView(images.get(arg1 % images.size()));
		}

		@Override
		public int getCount() {

			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView is added to viewPager and returned as the page key, which
			// isViewFromObject matches by identity.
			viewPager.addView(images.get(position % images.size()));
			return images.get(position % images.size());
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * On the executor's thread it must not touch views, so it only posts a message for handler to
	 * act on.
	 */
	private class MyPageTask implements Runnable {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}
}
