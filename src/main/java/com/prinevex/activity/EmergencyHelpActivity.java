/*
 * Shows a grid of five emergency categories and a three-image banner that advances on its own.
 * Tapping grid position 0–4 starts EmergencyCallUserActivity with type "1"–"5". initData builds
 * the banner ImageViews and dot views, MyPageAdapter serves those ImageViews, and
 * MyOnPageChangeListener moves the highlighted dot. onResume starts a single-thread scheduler
 * whose task posts to handler every three seconds, and handler steps currentItem 0→1→2→0. onPause
 * shuts the scheduler down. currentItem is shared, so automatic advancing continues from whatever
 * page the user swiped to.
 */
package com.prinevex.activity;

import android.annotation.SuppressLint;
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

@SuppressLint("ResourceAsColor")
public class EmergencyHelpActivity extends BaseActivity {
	private TextView titleText;
	private RelativeLayout back;
	private GridView emer_grid;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private List<Integer> lableImg = new ArrayList<Integer>();// 标签图片
	private List<HashMap<String, String>> lableName = new ArrayList<HashMap<String, String>>();// 标签名称
	private ViewPager viewPager;// 轮播图
	/**
	 * This field is written both by the page listener on a swipe and by handler on each tick.
	 */
	private int currentItem;// 当前页面
	private ArrayList<View> dots;// 装载小圆点图片
	private ScheduledExecutorService scheduledExecutor;// 线程池
	private MyPageTask task;
	/**
	 * This holds the previously selected page so that its dot can be reset to the normal image.
	 */
	private int oldPosition = 0;// 上一个页面
	private int[] imageIDs;// 轮播图片资源
	private List<ImageView> images;// 轮播图片

	private MyPageAdapter adapter;

	private void initData() {
		imageIDs = new int[] { R.drawable.mytop1, R.drawable.mytop2,
				R.drawable.mytop3 };// 装载轮播图片
		images = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		// Three dots match the three images, because the listener indexes dots by page modulo
		// images.size().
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
		this.setContentView(R.layout.emergency_help);
		// 标题栏上的返回和标题
		back = (RelativeLayout) this.findViewById(R.id.back_btn3);
		titleText = (TextView) this.findViewById(R.id.title_glob_text3);
		titleText.setText("应急求助");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ImageButton back_btn3_img = (ImageButton) this
				.findViewById(R.id.back_btn3_img);
		back_btn3_img.setBackgroundResource(R.drawable.emarrow);
		
		emer_grid = (GridView) this.findViewById(R.id.emer_grid);
		initGrid();
		emer_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				grid_Click(position);
			}
		});
        viewPager = (ViewPager) findViewById(R.id.emerViewPager);//初始化viewpager
        
        // initData must run before initView, because the adapter and the listener both read images
        // and dots.
        initData();
        initView();
        
	}

	/**
	 * Grid position p maps to type p+1 as a string, for example position 2 gives "3". Positions
	 * above 4 do nothing.
	 */
	private void grid_Click(int p) {
		switch (p) {
		case 0:
			sendHelp("1");
			break;
		case 1:
			sendHelp("2");
			break;
		case 2:
			sendHelp("3");
			break;
		case 3:
			sendHelp("4");
			break;
		case 4:
			sendHelp("5");
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到用户求助页面
	 */
	private void sendHelp(String type) {
		Intent intent = new Intent(EmergencyHelpActivity.this,
				EmergencyCallUserActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * 初始化应急求助标签图片
	 */
	private void initGrid() {
		// The images and the names are added in the same order, and that order is the one
		// grid_Click maps to types 1–5.
		lableImg.add(R.drawable.tufajibing);
		lableImg.add(R.drawable.yiwaishanghai);
		lableImg.add(R.drawable.ziranzaihai);
		lableImg.add(R.drawable.huoxianyingji);
		lableImg.add(R.drawable.jidongcheguzhang);
		// 标签文字
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put("lableName", "突发疾病");
		lableName.add(temp);
		temp = new HashMap<String, String>();
		temp.put("lableName", "意外伤害");
		lableName.add(temp);
		temp = new HashMap<String, String>();
		temp.put("lableName", "自然灾害");
		lableName.add(temp);
		temp = new HashMap<String, String>();
		temp.put("lableName", "火险应急");
		lableName.add(temp);
		temp = new HashMap<String, String>();
		temp.put("lableName", "机动车故障");
		lableName.add(temp);

		emer_grid.setAdapter(new MainAdapter(lableImg,
				lableName, EmergencyHelpActivity.this));
	}

	/**
	 * 滑动方法初始化
	 */
	private void initView() {
		adapter = new MyPageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener() );
	}
	

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageSelected(int i) {
			currentItem = i;
			// With three pages and three images, the modulo leaves i unchanged. Moving from page 2
			// to page 0 highlights dot 0 and then resets dot 2.
			dots.get(i % images.size()).setBackgroundResource(
					R.drawable.dot_focused);
			dots.get(oldPosition % images.size()).setBackgroundResource(
					R.drawable.dot_normal);
			oldPosition = i;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * 填充ViewPager的数据适配器
	 */
	private class MyPageAdapter extends PagerAdapter {
		public int getCount() {
			// The fixed count of 3 matches imageIDs and the handler's wrap point at 2.
			return 3;
		}

		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself, so the page key and the view are the
			// same object.
			return view == object;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// The ImageView is added to viewPager, which is also the container passed in.
			viewPager.addView(images.get(position % images.size()));
			return images.get(position % images.size());
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// The same ImageView instance that instantiateItem added for this position is removed
			// here.
			viewPager.removeView(images.get(position % images.size()));
		}
	}

	/**
	 * 执行轮播图切换任务
	 */
	private class MyPageTask implements Runnable {
		public void run() {
			// This runs on the scheduler thread and only sends a message, so the page change
			// itself happens on handler's thread.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 切换到下一张轮播图
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The page wraps after the third image, giving the sequence 0→1→2→0.
			if (currentItem == 2) {
				currentItem = 0;
			} else {
				currentItem++;
			}
			viewPager.setCurrentItem(currentItem);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		try {
			task = new MyPageTask();
			scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
			// The first scheduled tick comes after three seconds and then repeats every three
			// seconds.
			scheduledExecutor.scheduleAtFixedRate(task, 3, 3, TimeUnit.SECONDS);
			// Calling the task directly moves the banner one page as soon as the activity resumes,
			// without waiting for the first tick.
			task.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shutting down stops further ticks. A fresh executor is created on the next onResume.
		scheduledExecutor.shutdown();
		task = null;
	}
	
}
