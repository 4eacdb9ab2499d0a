package com.prinevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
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

/**应急预警*/
public class EarlyWarningMainActivity extends BaseActivity {
	private int[] imageIDs;
	private ArrayList<View> dots;
	private int currentItem;
	private ScheduledExecutorService scheduledExecutor;
	private ViewPager viewPager;
	private MyPageAdapter adapter;
	private MyPageTask task;
	private List<ImageView> images;
	private GridView warn_grid;
	private List<Integer> lableImg = new ArrayList<Integer>();
	private List<HashMap<String, String>> lableName = new ArrayList<HashMap<String, String>>();
	private RelativeLayout back;
	private TextView titleText;
	private int oldPosition = 0;

	private void initData() {
		imageIDs = new int[] {R.drawable.mytop2, R.drawable.mytop3, R.drawable.mytop4};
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

	/**
	 * Position 0–4 is the "location" index EmergencyWarningActivity reads (201–205: 火警, 治安,
	 * 交通, 卫生防疫, 自然灾害).
	 */
	private void grid_Click(int position) {
		Intent i = new Intent(this, EmergencyWarningActivity.class);
		i.putExtra("location", position);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.warning_main);
		this.back = (RelativeLayout) this.findViewById(R.id.back_btn);
		this.titleText = (TextView) this.findViewById(R.id.title_glob_text);
		this.titleText.setText("应急预警");
		this.warn_grid = (GridView) this.findViewById(R.id.warning_grid);
		this.initGrid();
		this.warn_grid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						grid_Click(position);
					}
				});
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EarlyWarningMainActivity.this.onBackPressed();
			}
		});
		this.viewPager = (ViewPager) findViewById(R.id.emerViewPager);
		this.initData();
		this.initView();
	}

	private void initGrid() {
		// Same order as EmergencyWarningActivity's type array.
		this.lableImg.add(Integer.valueOf(R.drawable.huojingyujing));
		this.lableImg.add(Integer.valueOf(R.drawable.zhianyujing));
		this.lableImg.add(Integer.valueOf(R.drawable.jiaotongyujng));
		this.lableImg.add(Integer.valueOf(R.drawable.weishengfangyu));
		this.lableImg.add(Integer.valueOf(R.drawable.ziranzaihaiyujing));

		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put("lableName", "火警预警");
		this.lableName.add(temp);
		temp = new HashMap<String, String>();
		temp.put("lableName", "治安预警");
		this.lableName.add(temp);
		temp = new HashMap<String, String>();
		temp.put("lableName", "交通预警");
		this.lableName.add(temp);
		temp = new HashMap<String, String>();
		temp.put("lableName", "卫生防疫");
		this.lableName.add(temp);
		temp = new HashMap<String, String>();
		temp.put("lableName", "自然灾害");
		this.lableName.add(temp);
		this.warn_grid.setAdapter(new MainAdapter(this.lableImg,
				this.lableName, this));
	}

	private void initView() {
		adapter = new MyPageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
			task = new MyPageTask();
			scheduledExecutor.scheduleAtFixedRate(task, 3, 3, TimeUnit.SECONDS); // 开始轮播效果
			task.run();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		scheduledExecutor.shutdown();
		task = null;
	}

	/**
	 * ViewPager页面适配器
	 */
	private class MyPageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			viewPager.removeView(images.get(position % images.size()));
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			viewPager.addView(images.get(position % images.size()));
			return images.get(position % images.size());
		}
	}

	/**
	 * ViewPager页面改变监听
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			dots.get(position % images.size()).setBackgroundResource(
					R.drawable.dot_focused);
			dots.get(oldPosition % images.size()).setBackgroundResource(
					R.drawable.dot_normal);
			oldPosition=position;
		}

	}

	/**
	 * 自定义页面轮播任务
	 */
	private class MyPageTask implements Runnable {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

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
}
