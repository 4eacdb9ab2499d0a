/*
 * Fetches the signed-in volunteer's emergency help requests from the server one page at a time and
 * shows them in a list that supports pull-to-refresh and load-more. A tapped row opens a detail
 * screen. getData builds a POST request from the current page and the volunteer id, parses the
 * reply into UserHelp objects and appends them to the one list that backs the adapter, then
 * advances page. onLoadMore simply calls getData again. onRefresh first clears the list and resets
 * page to 1, so the shared list and page counter always move together.
 */
package com.prinevex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calroVo.R;
import com.prinevex.adapter.UserHelpAdapter;
import com.prinevex.model.UserHelp;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;
import com.prinevex.view.LoadMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应急求助主页
 */
public class EmergencyCallMainActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.OnLoadMoreListener {
	private LoadMoreListView listView;
	private RelativeLayout back;
	private SwipeRefreshLayout swipe_container;
	private UserHelpAdapter adapter;
	private List<UserHelp> list;
	private TextView titleText;
	/**
	 * The page counter is 1-based and is sent as "start". It advances only after a successful
	 * reply, and onRefresh puts it back to 1.
	 */
	private int page = 1;// 请求的页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue has to exist before getData runs at the end of onCreate, because every request
		// is added to it.
		mVolleyQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.emergency_call_main);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText("应急求助");
		listView = (LoadMoreListView) findViewById(R.id.classes_list);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_classes_container);
		swipe_container.setOnRefreshListener(this);
		// This single list instance is handed to the adapter and later changed in place with add
		// and clear, followed by notifyDataSetChanged, so the adapter always sees the current
		// rows.
		list = new ArrayList<UserHelp>();
		adapter = new UserHelpAdapter(list, this);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is used directly as an index into the same list that backs
				// the adapter.
				UserHelp mUserHelp = list.get(position);
				Intent intent = new Intent(EmergencyCallMainActivity.this,
						EmergencyCallActivity.class);
				intent.putExtra("userName", mUserHelp.getUserName());
				intent.putExtra("time", mUserHelp.getEmergencyTime());
				intent.putExtra("longitude", mUserHelp.getLongitude());
				intent.putExtra("latitude", mUserHelp.getLatitude());
				intent.putExtra("emergencyMsg",
						mUserHelp.getEmergencyVoiceMsg());
				// associationType is held as a string and put into the extra as an Integer, so the
				// receiving screen reads an int. A non-numeric value would throw here.
				intent.putExtra("associationType", Integer.valueOf(mUserHelp.getAssociationType()));
				intent.putExtra("tribeId", mUserHelp.getTribeId());
				intent.putExtra("userId", mUserHelp.getUserId());
				intent.putExtra("mobilePhone", mUserHelp.getMobilePhone());
				intent.putExtra("emergencyId", mUserHelp.getEmergencyId());
				startActivity(intent);
			}
		});
		getData();
	}

	/**
	 * 获取应急求助列表
	 */
	private void getData() {
		// The query is the base URL plus the path, with volId taken from preference "userID" (-1
		// if absent), an empty order, isAsc false and start equal to page. All parameters go in
		// the query string, and the POST body is null.
		Uri.Builder mUri = Uri.parse(
				HttpUtil.url + "/queryEmergencyVolList").buildUpon();
		mUri.appendQueryParameter("volId", String
				.valueOf(SharedPreferencesHelper.get().getInt("userID", -1)));
		mUri.appendQueryParameter("order", "");
		mUri.appendQueryParameter("isAsc", "false");
		mUri.appendQueryParameter("start", String.valueOf(page));
		showProgress("正在获取数据");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, mUri.toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The swipe spinner is stopped in both listeners so that a pull-to-refresh
						// never stays spinning.
						if (swipe_container.isRefreshing()) {
							swipe_container.setRefreshing(false);
						}
						stopProgress();
						try {
							// A respCode of "000000" means success. Any other code shows
							// respContent as a toast and leaves page unchanged.
							if ("000000".equals(response
									.getString("respCode"))) {
								JSONArray array = response.getJSONArray("list");
								if (array.length() == 0) {
									adapter.notifyDataSetChanged();
									// An empty page appends nothing, and the counter is taken from
									// the server instead, so a curPage of "3" gives page 4.
									page = Integer.valueOf(response
											.getString("curPage")) + 1;
								} else {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										UserHelp mUserHelp = new UserHelp();
										mUserHelp.setEmergencyType(obj
												.getString("emergencyType"));
										mUserHelp.setEmergencyType(obj
												.getString("emergencyType"));
										mUserHelp.setVolunteer(obj
												.getString("volunteer"));
										mUserHelp.setEmergencyTime(obj
												.getString("emergencyTime"));
										// The raw time string is parsed with the Date(String)
										// constructor and stored back as "yyyy-MM-dd HH:mm". If
										// parsing fails, the catch below ends the loop and later
										// items are not added.
										mUserHelp.setEmergencyTime(new SimpleDateFormat(
												"yyyy-MM-dd HH:mm").format(new Date(
												mUserHelp.getEmergencyTime())));
										mUserHelp.setMobilePhone(obj
												.getString("mobilePhone"));
										mUserHelp.setAssociationType(obj
												.getString("associationType"));
										mUserHelp.setUserName(obj.getString("userName"));
										mUserHelp.setUserId(obj.getString("userId"));
										mUserHelp.setEmergencyId(obj.getString("emergencyId"));
										mUserHelp.setTribeId(obj.getString("tribeId"));
										mUserHelp.setLongitude(obj.getString("longitude"));
										mUserHelp.setLatitude(obj.getString("latitude"));
										mUserHelp.setEmergencyVoiceMsg(obj.getString("emergencyVoiceMsg"));
										list.add(mUserHelp);
									}
									adapter.notifyDataSetChanged();
									// The counter only advances when rows actually arrived.
									page++;
								}
							} else {
								showShortToast(EmergencyCallMainActivity.this,
										response.getString("respContent"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							stopProgress();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (swipe_container.isRefreshing()) {
							swipe_container.setRefreshing(false);
						}
						stopProgress();
						System.out.println(error);
					}
				});
		// Each attempt has a 5000 ms timeout with one retry. The multiplier of 1.0 keeps the
		// retry's timeout at 5000 ms as well.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0f));
		mVolleyQueue.add(jsonObjRequest);
	}

	@Override
	public void onLoadMore() {
		// This requests whatever page the last successful reply left in the counter.
		getData();
	}

	@Override
	public void onRefresh() {
		// Clearing the list before resetting the page makes the refreshed first page replace the
		// rows rather than append to them.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		getData();
	}

}
