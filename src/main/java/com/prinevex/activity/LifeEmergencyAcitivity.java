/*
 * Shows a screen with a three-image banner that advances by itself and a grid of four safety
 * topics. onCreate fills the grid, then initData builds the banner images and dot indicators, and
 * initView attaches the pager adapter and page listener. onResume starts a scheduled executor
 * whose task only posts a message; the handler, on the main thread, moves currentItem through 0,
 * 1, 2 and back to 0. onPause shuts that executor down. Tapping a grid cell opens the equipment
 * list with the cell's label as "type".
 */
package com.prinevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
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

/**生活应急*/
public class LifeEmergencyAcitivity extends BaseActivity {
	private int[] imageIDs;
	/**
	 * Dot indicators in the same order as images; the modulo indexing below relies on both lists
	 * holding three entries.
	 */
	private ArrayList<View> dots;
	/**
	 * Shared by the handler and the page listener, so after a manual swipe the timer continues
	 * from the page the user left.
	 */
	private int currentItem;
	private ScheduledExecutorService scheduledExecutor;
	private ViewPager viewPager;
	private MyPageAdapter adapter;
	private MyPageTask task;
	private List<ImageView> images;
	private String tag = "EarlyWarningMainActivity";
	private GridView warn_grid;
	protected List<Integer> lableImg = new ArrayList<Integer>();
	protected List<HashMap<String, String>> lableName = new ArrayList<HashMap<String, String>>();
	private RelativeLayout back;
	private TextView titleText;
	/**
	 * The page whose dot is currently highlighted, so it can be reset when another page is
	 * selected.
	 */
	private int oldPosition = 0;

	private void initData() {
		imageIDs = new int[] {R.drawable.mytop2, R.drawable.mytop3, R.drawable.mytop4};
		images = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		// These lookups need setContentView to have run first, which onCreate does before calling
		// initData.
		dots.add(findViewById(R.id.dot_0));
		dots.add(findViewById(R.id.dot_1));
		dots.add(findViewById(R.id.dot_2));
		for (int i = 0; i < imageIDs.length; i++) {
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setBackgroundResource(imageIDs[i]);
			images.add(imageView);
		}
	}
	
	private void sendHelp(String type){			
		// The tapped grid label travels to the equipment list as the "type" extra.
		Intent i=new Intent(this, MyEqiupmentListActivity.class);
		i.putExtra("type", type);
		startActivity(i);
	}

	public void grid_Click(int position) {
		// Positions 0 to 3 match the four entries built in initGrid; any other position does
		// nothing.
		switch (position) {
		case 0:
			this.sendHelp(this.lableName.get(0).get("lableName"));
			break;
		case 1:
			this.sendHelp(this.lableName.get(1).get("lableName"));
			break;
		case 2:
			this.sendHelp(this.lableName.get(2).get("lableName"));
			break;
		case 3:
			this.sendHelp(this.lableName.get(3).get("lableName"));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.warning_main);
		this.back = (RelativeLayout) this.findViewById(R.id.back_btn);
		this.titleText = (TextView) this.findViewById(R.id.title_glob_text);
		this.titleText.setText("生活应急");
		this.warn_grid = (GridView) this.findViewById(R.id.warning_grid);
		// Must run after warn_grid is assigned, because initGrid attaches its adapter to it.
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
				LifeEmergencyAcitivity.this.onBackPressed();
			}
		});
		this.viewPager = (ViewPager) findViewById(R.id.emerViewPager);
		// initData must precede initView, since the page adapter reads images as soon as the pager
		// lays out.
		this.initData();
		this.initView();
	}

	/**
	 * lableImg and lableName are parallel lists: cell i shows icon i with label i, e.g. cell 2
	 * shows the laorenanquan icon with "老人安全".
	 */
	protected void initGrid() {
		this.lableImg.add(R.drawable.qichefangdao);
		this.lableImg.add(R.drawable.motuocheanquan);
		this.lableImg.add(R.drawable.laorenanquan);
		this.lableImg.add(R.drawable.xiaohaianquan);

		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put("lableName", "汽车防盗");
		this.lableName.add(temp);
		temp = new HashMap<String, String>();
		temp.put("lableName", "摩托车防盗");
		this.lableName.add(temp);
		temp = new HashMap<String, String>();
		temp.put("lableName", "老人安全");
		this.lableName.add(temp);
		temp = new HashMap<String, String>();
		temp.put("lableName", "小孩安全");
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
			// A new executor on every resume, because onPause shuts the previous one down. The
			// first scheduled tick comes after 3 s and then every 3 s. The direct run() advances
			// one page at once.
			scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
			task = new MyPageTask();
			scheduledExecutor.scheduleAtFixedRate(task, 3, 3, TimeUnit.SECONDS); // 开始轮播效果
			task.run();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back key as handled so the default finish does not also run.
		boolean result = true;
		switch (keyCode) {
		// The hardware key only backgrounds the task, while the header back
		// button goes through onBackPressed.
		case KeyEvent.KEYCODE_BACK:
			// 返回键：将任务移到后台
			this.moveTaskToBack(true);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shutting down cancels further periodic ticks, which stops the banner while the screen is
		// paused.
		scheduledExecutor.shutdown();
		task = null;
	}

	/**
	 * ViewPager页面适配器
	 * 
	 */
	private class MyPageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// position % images.size() maps a page to its image; with three pages and three images
			// that is the image at the same index.
			viewPager.removeView(images.get(position % images.size()));
		}

		@Override
		public int getCount() {
			// Fixed to the three banner images built in initData.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so a page's key is matched by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			viewPager.addView(images.get(position % images.size()));
			return images.get(position % images.size());
		}
	}

	/**
	 * ViewPager页面改变监听 ClassName: MyOnPageChangeListener
	 * 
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
			// Selecting a page highlights its dot and returns the previous one to the normal look.
			currentItem = position;
			dots.get(position % images.size()).setBackgroundResource(
					R.drawable.dot_focused);
			dots.get(oldPosition % images.size()).setBackgroundResource(
					R.drawable.dot_normal);
			oldPosition=position;
		}

	}

	/**
	 * 自定义页面轮播任务 ClassName: MyPageTask
	 * 
	 */
	private class MyPageTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor's thread, so it only posts a message and leaves the page change
			// to the main-thread handler.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created during field initialisation on the main thread, so messages are handled on the main
	 * looper where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Wraps after the last page: 0 becomes 1, 1 becomes 2, and 2 becomes 0.
			if (currentItem == 2) {
				currentItem = 0;
			} else {
				currentItem++;
			}
			// Changing the page calls onPageSelected, which moves the dot highlight.
			viewPager.setCurrentItem(currentItem);
		}
	};
}
