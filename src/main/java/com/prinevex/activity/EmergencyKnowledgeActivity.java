/*
 * Shows paged lists of knowledge articles in three tabs, fetched from the server by infoType.
 * onCreate builds the tabs, wires refresh, load-more and click listeners on all three lists, then
 * calls getData for the first tab. onTabChanged, onRefresh and onLoadMore adjust the shared page
 * and value fields and call getData again. getData captures value when the request is made so its
 * reply can tell whether that tab is still current, and it treats page 1 as a fresh list and later
 * pages as appends. Tapping a row opens LoadDetailInfomationActivity with its type, id and title.
 */
package com.prinevex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calroVo.R;
import com.prinevex.adapter.KnowledgeAdapter;
import com.prinevex.model.KnowLedge;
import com.prinevex.utils.HttpUtil;
import com.prinevex.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Three tabs, one per infoType ("101", "102", "103"). Their list views share a single adapter, which
 * holds the rows of the current tab.
 */
public class EmergencyKnowledgeActivity extends BaseActivity implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMoreListener,TabHost.OnTabChangeListener{
	
	private List<KnowLedge> list;
	
	private LoadMoreListView listView1,listView2,listView3;
	
	private KnowledgeAdapter adapter;
	
	private ArrayAdapter arrayAdapter;
	private String TAG = EmergencyKnowledgeActivity.class.getSimpleName();
	
	private RelativeLayout back;
	
	private TextView titleText;
	
	private TabHost mTabHost;
	
	/**
	 * Page number sent as start; reset to 1 by tab changes and refreshes, raised by load more.
	 */
	private int page = 1;
	
	/**
	 * infoType of the current tab; getData copies it into a final local so a late reply can be
	 * checked against it.
	 */
	private String value = "101";
	
	private String[] typeValue = {"101","102","103"};
	
	/**
	 * Ids of the three tab content views, each a SwipeRefreshLayout; onCreate uses the same ids as
	 * the tab contents.
	 */
	private int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3};
	
	private void stopRefresh() {
		// Clears the spinner on all three layouts, so it does not matter which tab the pull
		// started on.
		for (int tab : tabs) {
			((SwipeRefreshLayout) findViewById(tab)).setRefreshing(false);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopProgress();
	}
	
	private void getData(){
		
		final String infoType = value;
		Uri.Builder builder = Uri.parse(HttpUtil.url+"/queryInfoNoticeList").buildUpon();
		// The request sends an empty order, isAsc false and the page number as start, e.g. start=2
		// after one load more.
		builder.appendQueryParameter("order", "");
		builder.appendQueryParameter("isAsc", "false");
		builder.appendQueryParameter("start", String.valueOf(page));
		builder.appendQueryParameter("infoType", infoType);
		Uri finalUri = builder.build();
		showProgress("正在获取数据");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, finalUri.toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i(TAG, "response is " + response);
				// A reply for a tab the user has already left is dropped, so it cannot replace the
				// current tab's rows in the shared adapter.
				if (!infoType.equals(value)) {
					return;
				}
				stopRefresh();
				// Page 1 (first load, a tab change or a refresh) builds a fresh list; load more
				// appends the next page to it.
				if (page == 1) {
					list = new ArrayList<KnowLedge>();
				}
				stopProgress();
				try {
					String respCode = response.getString("respCode");
					if ("000000".equals(respCode)) {
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							KnowLedge u = new KnowLedge();
							u.setSendTime(obj.getString("sendTime"));
							u.setContent(obj.getString("contentPlain"));
							u.setTitle(obj.getString("title"));
							u.setId(obj.getString("id"));
							// intoType, status and sendUser are read as ints; a missing or
							// non-numeric value throws into the catch, which redraws the adapter
							// with the rows added so far.
							u.setIntoType(obj.getInt("intoType"));
							u.setStatus(obj.getInt("status"));
							u.setSendUser(obj.getInt("sendUser"));
							list.add(u);
						}
						// Passing the list again is needed because page 1 replaces the list object
						// the adapter held before.
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					} else {
						showShortToast(EmergencyKnowledgeActivity.this, response.getString("respContent"));
					}
				} catch (Exception e) {
					adapter.notifyDataSetChanged();
					e.printStackTrace();
					stopProgress();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed load more asks for the same page again next time.
				if (page > 1) {
					page--;
				}
				stopRefresh();
				stopProgress();
				System.out.println(error);
			}
		});

		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mVolleyQueue.add(jsonObjRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue must exist before getData runs at the end of this method.
		mVolleyQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.emergency_knowledge);
		mTabHost = (TabHost)findViewById(R.id.tabhost);
		mTabHost.setup();
		mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator(types[0]).setContent(R.id.tab1));
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator(types[1]).setContent(R.id.tab2));
		mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator(types[2]).setContent(R.id.tab3));
		list = new ArrayList<KnowLedge>();
		back = (RelativeLayout)findViewById(R.id.back_btn);
		titleText = (TextView)findViewById(R.id.title_glob_text);
		titleText.setText("应急知识");
		listView1 = (LoadMoreListView)findViewById(R.id.emergencyKnowledgeList1);
		listView2 = (LoadMoreListView)findViewById(R.id.emergencyKnowledgeList2);
		listView3 = (LoadMoreListView)findViewById(R.id.emergencyKnowledgeList3);
		// Makes each tab title fill its tab, centered, at size 18 in sp, the TextView default
		// unit.
		for(int i =0;i<mTabHost.getTabWidget().getChildCount();i++) 
		{
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			tv.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
			tv.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
		}
		listView1.setOnLoadMoreListener(this);
		listView2.setOnLoadMoreListener(this);
		listView3.setOnLoadMoreListener(this);
		// 下拉刷新：每个标签页的内容是一个SwipeRefreshLayout
		for (int tab : tabs) {
			((SwipeRefreshLayout) findViewById(tab)).setOnRefreshListener(this);
		}
		adapter = new KnowledgeAdapter(list, this);
		listView1.setAdapter(adapter);
		listView2.setAdapter(adapter);
		listView3.setAdapter(adapter);


		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listView1.setOnItemClickListener(this);
		listView2.setOnItemClickListener(this);
		listView3.setOnItemClickListener(this);
		
		// The tab-change listener is set only after this call, so no callback fires for tab 0
		// on any host. The first load is therefore triggered explicitly below.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(this);
		value = typeValue[0];
		getData();

	}
	
	/**
	 * Declared after onCreate, but field initializers run when the activity object is constructed,
	 * so types is set before onCreate reads it.
	 */
	private String[] types = {"学习急救","事件预防","急症急救"};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast relies on the adapter returning KnowLedge rows from getItem.
		KnowLedge k = (KnowLedge) parent.getItemAtPosition(position);
		Intent intent = new Intent(this,LoadDetailInfomationActivity.class);
		intent.putExtra("intoType", k.getIntoType());
		intent.putExtra("id", k.getId());
		intent.putExtra("title", k.getTitle());
		startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		// e.g. with page 1 shown this requests start=2 and the reply is appended; if the request
		// fails, the error listener puts page back to 1.
		page++;
		getData();
	}
	@Override
	public void onRefresh() {
		// The adapter keeps showing its old list until the page-1 reply calls setData with a newly
		// built one.
		list = new ArrayList<KnowLedge>();
		page = 1;
		getData();
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.i(TAG,"tabId is "+tabId);
		// Every tab change starts over from page 1 of the new type.
		page = 1;
		// The tab tags are "0", "1" and "2" as set in onCreate, so Integer.valueOf parses for each
		// of them and no tab reaches default.
		switch (Integer.valueOf(tabId)) {
		case 0:
			value = typeValue[0];
			getData();
			break;
		case 1:
			value = typeValue[1];
			getData();
			break;
		case 2:
			value = typeValue[2];
			getData();
			break;

		default:
			break;
		}
		
	}
}
