/*
 * Shows community notices in a paged list that supports both pull-to-refresh and load-more.
 * getData posts the current page number and the stored userType and areaid, then appends each
 * returned notice to list. It then advances page from the server's curPage. onRefresh resets list
 * and page before fetching again, while onLoadMore fetches the next page. Tapping a row opens
 * LoadDetailInfomationActivity with that notice's id and title.
 */
package com.prinevex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calroVo.R;
import com.prinevex.adapter.KnowledgeAdapter;
import com.prinevex.model.KnowLedge;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;
import com.prinevex.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own item-click, swipe-refresh and load-more listener, and registers itself for all
 * three in onCreate.
 */
public class NewMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMoreListener{

	private RelativeLayout back;
	private TextView titleText;
	private LoadMoreListView listView;
	private SwipeRefreshLayout swipe_container;
	private LinearLayout top_lly;
	private List<KnowLedge> list;
	private KnowledgeAdapter adapter;
	private String TAG = "NewMessageActivity";
	/**
	 * The page number sent as "start". It begins at 1 and is overwritten after each successful
	 * response.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVolleyQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.emergency_call_main);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText("社区公告");
		listView = (LoadMoreListView) findViewById(R.id.classes_list);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_classes_container);
		swipe_container.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this); 
		list = new ArrayList<KnowLedge>();
		adapter = new KnowledgeAdapter(list, NewMessageActivity.this);
		// The adapter starts with the same list object that getData appends to. After onRefresh
		// replaces list, setData in the response hands the new object to the adapter.
		listView.setAdapter(adapter);
		/**
		 * 添加点击监听
		 */
		listView.setOnItemClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		getData();
	}

	/**
	 * Each call appends to list rather than replacing it, so the full list only restarts after
	 * onRefresh.
	 */
	private void getData() {

		Uri uri = Uri
				.parse(HttpUtil.url + "/queryInfoPushComBulltenMsgList");
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("order", "");
		builder.appendQueryParameter("userType", SharedPreferencesHelper.get()
				.getString("userType", ""));
		// When no area id is stored, the string "-1" is sent.
		builder.appendQueryParameter("areaId", SharedPreferencesHelper.get()
				.getString("areaid", "-1"));
		builder.appendQueryParameter("isAsc", "false");
		builder.appendQueryParameter("start", String.valueOf(page));

		showProgress("正在获取数据");
		jsonObjRequest = new JsonObjectRequest(Method.POST,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "response is " + response);
						// Ends the swipe spinner whether this request came from a refresh, a
						// load-more or onCreate.
						if (swipe_container.isRefreshing()) {
							swipe_container
									.setRefreshing(false);
						}
						listView.isLayoutRequested();
						stopProgress();
						try {
							if ("000000".equals(response
									.getString("respCode"))) {
								JSONArray array = response.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									KnowLedge know = new KnowLedge();
									know.setSendTime(object.getString("sendTime"));
									know.setId(object.getString("id"));
									know.setIntoType(object.getInt("intoTypeId"));
									// optString yields an empty string if contentPlain is absent.
									// The other fields use getString or getInt, which throw and
									// jump to the catch block. Rows added before that point stay
									// in list, but the adapter is not told about them.
									know.setContent(object.optString("contentPlain"));
									know.setTitle(object.getString("title"));
									know.setStatus(object.getInt("status"));
									know.setSendUser(object.getInt("sendUser"));
									list.add(know);
								}
								Log.i(TAG,
										"NewMessageActivity.this.list is"
												+ NewMessageActivity.this.list);
								adapter.setData(list);
								adapter.notifyDataSetChanged();
								// The next page comes from the server, not from local counting.
								// For example, a curPage of "2" sets page to 3 for the next
								// load-more.
								page =Integer.valueOf(response.getString("curPage"))+1;
								showShortToast(NewMessageActivity.this, "获取数据成功");
							} else {
								showShortToast(NewMessageActivity.this,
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
							swipe_container
									.setRefreshing(false);
						}
						stopProgress();
						System.out.println(error);
					}
				});
		// setting the timeout
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0F));
		mVolleyQueue.add(jsonObjRequest);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Taken from the adapter view rather than from list, so it matches what the adapter is
		// currently showing.
		KnowLedge know=(KnowLedge) parent.getItemAtPosition(position);
		if (know != null) {
			Intent intent = new Intent(NewMessageActivity.this,
					LoadDetailInfomationActivity.class);
			intent.putExtra("pushMsgId", know.getId());
			intent.putExtra("title", know.getTitle());
			startActivity(intent);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses any dialog still showing when the screen leaves the foreground, since a
		// pending response may not arrive before then.
		stopProgress();
	}

	@Override
	public void onLoadMore() {
		getData();
	}

	@Override
	public void onRefresh() {
		// Only the local reference is replaced here. The adapter keeps showing the old rows until
		// a successful response calls setData with the new list.
		list=new ArrayList<KnowLedge>();
		page = 1;
		getData();
	}
}
