/*
 * Builds the home screen: a grid of feature icons chosen by the stored user type, and an image
 * carousel with three indicator dots. onCreate reads "userType" from SharedPreferencesHelper; "2"
 * fills the grid with three entries through gongwuyuan, and any other value, absent included,
 * fills it with five through qita. The grid click listener reads the same preference again and
 * maps the tapped position to a target activity through gongwuyuanClick or qitaClick, so each
 * switch must follow the order in which its matching method adds entries. initData then builds the
 * carousel views and dots, and initView attaches MyPageAdapter and the page listener, which keeps
 * currentItem and oldPosition in step with the selected page.
 */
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
import com.prinevex.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

    /**
     * Index of the selected carousel page, written by onPageSelected and by the handler.
     */
    private int currentItem; //当前页面
    /**
     * Indicator dot views, looked up from the layout in initData; onPageSelected indexes them with
     * the page number modulo images.size(), so there must be at least as many dots as images.
     */
    private ArrayList<View> dots;

    private GridView mainGrid;
    private ImageView[] tips;
    private ImageView[] mImageViews;
    private ViewPager viewPager;


    private RelativeLayout back;
    private TextView titleText;

    /**
     * Drawable ids for the carousel pages; initData makes one ImageView per entry.
     */
    private int[] imageIDs;
    private	List<ImageView> images;
    /**
     * lableImg and lableName are parallel lists: index i of each describes grid cell i. They are
     * created once and only appended to, so calling gongwuyuan or qita a second time would repeat
     * every cell.
     */
    private List<Integer> lableImg = new ArrayList<Integer>();
    /**
     * Each map holds one entry under the key "lableName" with the cell's caption.
     */
    private List<HashMap<String, String>> lableName = new ArrayList<HashMap<String,String>>();

    private MyPageAdapter adapter;
    private MyPageTask task;
    private ScheduledExecutorService scheduledExecutor;

    private int[] imgIdArray;

    private String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls find no views.
        setContentView(R.layout.main);

        mainGrid = (GridView) findViewById(R.id.main_grid);//网格布局控件
        viewPager = (ViewPager) findViewById(R.id.viewPager); //图片轮播

        back = (RelativeLayout) findViewById(R.id.main_back_btn);
        titleText = (TextView) findViewById(R.id.main_title_glob_text);
        titleText.setText("应急通");

        back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                Intent toCenter = new Intent(MainActivity.this, PersonalCenterActivity.class);
                startActivity(toCenter);
            }

        });


        // getString falls back to null and "2".equals(null) is false, so a missing userType is
        // treated like any non-"2" type.
        if("2".equals(SharedPreferencesHelper.get().getString("userType",null))){//公务员
            gongwuyuan();
        }else{//其他
            qita();
        }


        mainGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The preference is read on every tap, so the meaning of a position depends on
                // which list gongwuyuan or qita built in onCreate.
                if("2".equals(SharedPreferencesHelper.get().getString("userType",null))){//公务员
                    gongwuyuanClick(arg2);
                }else{
                    qitaClick(arg2);
                }

            }
        });

        // initData must run before initView, because the pager adapter reads images and the page
        // listener reads dots.
        initData();
        initView();
    }

    /**
     * 展现公务员的图标
     */

    private void gongwuyuan(){
        // The order here fixes the click mapping: position 0 opens EarlyWarningMainActivity, 1
        // EmergencyKnowledgeActivity and 2 NewMessageActivity.
        lableImg.add(R.drawable.m2);
        lableImg.add(R.drawable.m4);
        lableImg.add(R.drawable.m6);

        HashMap<String, String> map1 = new HashMap<String,String>();
        map1.put("lableName", "应急报警");
        lableName.add(map1);
        HashMap<String, String> map2 = new HashMap<String,String>();
        map2.put("lableName", "应急知识");
        lableName.add(map2);
        HashMap<String, String> map3 = new HashMap<String,String>();
        map3.put("lableName", "社区公告");
        lableName.add(map3);

        mainGrid.setAdapter(new MainAdapter(lableImg,lableName,this));
    }

    /**
     * 点击公务员的功能
     * @param position
     */

    private void gongwuyuanClick(int position){
        Intent intent = new Intent();
        // The switch has no default, so a position outside 0 to 2 starts nothing.
        switch(position){
            case 0:
                intent.setClass(MainActivity.this, EarlyWarningMainActivity.class);
                startActivity(intent);
                break;
            case 1:
                intent.setClass(MainActivity.this,EmergencyKnowledgeActivity.class);
                startActivity(intent);
                break;
            case 2:
                intent.setClass(MainActivity.this, NewMessageActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 展现其他用户的图标
     */
    private void qita(){
        // Five icons in the same order as the five captions below and the cases 0 to 4 in
        // qitaClick.
        lableImg.add(R.drawable.m1);
        lableImg.add(R.drawable.m2);
        lableImg.add(R.drawable.m4);
        lableImg.add(R.drawable.m6);

        lableImg.add(R.drawable.lifeemergency);

        HashMap<String, String> map1 = new HashMap<String,String>();
        map1.put("lableName", "应急求助");
        lableName.add(map1);
        HashMap<String, String> map2 = new HashMap<String,String>();
        map2.put("lableName", "应急预警");
        lableName.add(map2);
        HashMap<String, String> map3 = new HashMap<String,String>();
        map3.put("lableName", "应急知识");
        lableName.add(map3);
        HashMap<String, String> map4 = new HashMap<String,String>();
        map4.put("lableName", "社区公告");
        lableName.add(map4);

        HashMap<String, String> map5 = new HashMap<String,String>();
        map5.put("lableName", "生活应急");
        lableName.add(map5);
        mainGrid.setAdapter(new MainAdapter(lableImg,lableName,this));
    }

    /**
     * 点击其他用户的功能
     * @param position
     */

    private void qitaClick(int position){

        Intent intent = new Intent();
        // Positions outside 0 to 4 match no case and start nothing.
        switch(position){
            case 0:
                intent.setClass(MainActivity.this, EmergencyHelpActivity.class);
                startActivity(intent);
                break;
            case 1:
                intent.setClass(MainActivity.this, EarlyWarningMainActivity.class);
                startActivity(intent);
                break;
            case 2:
                intent.setClass(MainActivity.this,EmergencyKnowledgeActivity.class);
                startActivity(intent);
                break;
            case 3:
                intent.setClass(MainActivity.this, NewMessageActivity.class);
                startActivity(intent);
                break;
            case 4:
                intent.setClass(MainActivity.this, LifeEmergencyAcitivity.class);
                startActivity(intent);
                break;
        }

    }

    private void initData() {

        //本地图片ID

        imageIDs = new int[] { R.drawable.emer_top2, R.drawable.logo_img2,
                R.drawable.logo_img3 };
        // Three images and three dots, one dot per carousel page.
        images = new ArrayList<ImageView>();
        dots = new ArrayList<View>();

        dots.add(findViewById(R.id.dot_0));
        dots.add(findViewById(R.id.dot_1));
        dots.add(findViewById(R.id.dot_2));

        for (int i = 0; i < imageIDs.length; i++) {
            // The views are built with the application context, not the activity.
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setBackgroundResource(imageIDs[i]);
            images.add(imageView);
        }
    }

    private void initView() {
        adapter = new MyPageAdapter();
        viewPager.setAdapter(adapter);
        // The listener moves the focused dot whenever the selected page changes.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    //更新图片任务
    private class MyPageTask implements Runnable {
        /**
         * Sends message 0 to handler. The handler was created while the activity was being
         * constructed, so handleMessage runs on that thread's looper and not on the caller's
         * thread.
         */
        @Override
        public void run() {
            //发送空消息更新
            handler.sendEmptyMessage(0);
        }
    }

    //更新图片操作，使用handler实现
    private Handler handler = new Handler() {
        //重写handleMessage更新ViewPager
        @Override
        public void handleMessage(Message msg) {
            currentItem = 0;
            while(true){
                viewPager.setCurrentItem(currentItem);
                currentItem++;
            }
        }
    };

    //图片切换监听器
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int arg0) {
            //选中页面时更新指示点
            currentItem = arg0;
            // The new page's dot is marked focused and the previous page's dot is reset. For
            // example, going from page 0 to 1 with three images focuses dot 1 and resets dot 0.
            dots.get(arg0 % images.size()).setBackgroundResource(
                    R.drawable.dot_focused);
            dots.get(oldPosition % images.size()).setBackgroundResource(
                    R.drawable.dot_normal);

            // Saved so the next selection knows which dot to reset.
            oldPosition = arg0;
        }
    }

    //ViewPager图片数据适配器
    private class MyPageAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The container is viewPager itself, so the page's ImageView is removed from the pager
            // directly.
            viewPager.removeView(images.get(position % images.size()));
        }
        @Override
        //获取当前窗体界面数
        public int getCount() {
            // Fixed at three pages, matching the three images and dots, so positions run 0 to 2
            // and the modulo never changes them.
            return 3;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            viewPager.addView(images
                    .get(position % images.size()));
            // The ImageView itself is returned as the page key, which isViewFromObject compares by
            // identity.
            return images.get(position % images.size());
        }
        @Override
        //判断是否为同一张图片
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }
    }

    /**
     * Starts at 0 so the first selection resets dot 0.
     */
    private int oldPosition = 0;//记录上一次点的位置

}
