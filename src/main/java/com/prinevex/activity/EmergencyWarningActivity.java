/*
 * Shows a paged list of warning messages of one type, fetched by POST from the server at
 * HttpUtil.url. onCreate turns the "location" extra into a type code and title, builds the list
 * and adapter, and calls getData for the first page. getData sends the stored user type and area,
 * the current page and the type code through the inherited Volley queue. Its success handler
 * appends parsed Warning rows to list and hands that list to the adapter. onRefresh and onLoadMore
 * only reset or bump page (and for refresh, list) before calling getData again, and tapping a row
 * opens the detail screen.
 */
package com.prinevex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calroVo.R;
import com.prinevex.adapter.WarningAdapter;
import com.prinevex.model.Warning;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;
import com.prinevex.view.LoadMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/* 紧急预警 */
public class EmergencyWarningActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener

{
	private RelativeLayout back;
	private TextView titleText;
	private ArrayAdapter arrayAdapter; // 紧急预警类型
	private WarningAdapter adapter;// 数据显示适配器
	private List<Warning> list;// 数据list
	/**
	 * Parallel to type: index i gives both the code sent to the server and the title, e.g. index 2
	 * gives "203" and "交通预警"; an index outside 0..4 throws ArrayIndexOutOfBoundsException in
	 * onCreate.
	 */
	private String[] typeValue = {"201", "202", "203", "204", "205" };
	private String[] type = {"火警预警", "治安预警", "交通预警", "卫生防疫", "自然灾害" };
	/**
	 * Sent as intoTypeId; onCreate always replaces this default from the intent.
	 */
	private String value= "201";	
	/**
	 * One-based page number sent as "start"; onLoadMore raises it, onRefresh resets it to 1 and a
	 * failed request lowers it again.
	 */
	private int page=1;		
	private SwipeRefreshLayout swipe_container;
	private LoadMoreListView listView;
	
	private void getData(){
		String url = HttpUtil.url + "/queryInfoPushWaringMsgList";
		Uri.Builder buider = Uri.parse(url).buildUpon();
		buider.appendQueryParameter("userType",
				SharedPreferencesHelper.get().getString("userType", ""));
		// With no stored area the server receives "-1".
		buider.appendQueryParameter("areaId",
				SharedPreferencesHelper.get().getString("areaid", "-1"));
		buider.appendQueryParameter("order", "");
		buider.appendQueryParameter("isAsc", "false");
		buider.appendQueryParameter("start", String.valueOf(page));
		buider.appendQueryParameter("intoTypeId", value);
		showProgress("正在获取数据");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, buider.toString(),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (swipe_container.isRefreshing()) {
							swipe_container.setRefreshing(false);
						}
						try {
							listView.isLayoutRequested();
							stopProgress();
							String code = response.getString("respCode");
							// "000000" is the only code treated as success; any other code shows
							// the server's respContent as a toast.
							if ("000000".equals(code)) {
								JSONArray jsonArray = response.getJSONArray("list");
								// Rows are appended, so each load more extends what is shown,
								// while a refresh starts from the empty list onRefresh created.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject js = jsonArray.getJSONObject(i);
									Warning w = new Warning();
									w.setId(js.getInt("id"));
									w.setContent(js.getString("contentPlain"));
									w.setTitle(js.getString("title"));
									w.setReceiveUserType(js.getString("receiveUserType"));
									w.setStatus(js.getInt("status"));
									w.setSendTime(js.getLong("sendTime"));
									// sendTime is read as epoch milliseconds and formatted in the
									// device's default time zone.
									SimpleDateFormat fmToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String date = fmToDate.format(new Date(w.getSendTime()));
									w.setTime(date);
									w.setSendStatus(js.getInt("sendStatus"));
									w.setReceiveAaraId(js.getString("receiveAaraId"));
									w.setPushType(js.getInt("pushType"));
									w.setIntoTypeId(js.getInt("intoTypeId"));
									w.setIntoTypeName(js.getString("intoTypeName"));
									list.add(w);
								}
								adapter.setData(list);
								adapter.notifyDataSetChanged();								
							} else {
								String content = response.getString("respContent");
								showShortToast(EmergencyWarningActivity.this, content);
							}
						} catch (Exception e) {
							// A missing key or wrong type stops the loop at that entry; rows
							// parsed before it stay in list.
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
						if (swipe_container.isRefreshing()) {
							swipe_container.setRefreshing(false);
						}
						stopProgress();
						System.out.println(error);
					}
				});
		// Each attempt times out after 5000 ms, with Volley's default retry count and backoff
		// multiplier.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mVolleyQueue.add(jsonObjRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mVolleyQueue and jsonObjRequest are inherited fields; the queue must exist before
		// getData runs at the end of onCreate.
		mVolleyQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.emergency_warning);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		listView = (LoadMoreListView) findViewById(R.id.classes_list);
		
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_classes_container);
		swipe_container.setOnRefreshListener(this);	
		listView.setOnLoadMoreListener(this);	
		
		list = new ArrayList<Warning>();
		adapter = new WarningAdapter(list, EmergencyWarningActivity.this);				
		listView.setAdapter(adapter);
		// 紧急预警类型适配器
		arrayAdapter = new ArrayAdapter(this, R.layout.my_spinner, type);
		arrayAdapter.setDropDownViewResource(R.layout.my_spinner);
		Intent i = getIntent();
		// Without the extra, index 0 selects the fire warning type.
		value = typeValue[i.getIntExtra("location", 0)];
		titleText.setText(type[i.getIntExtra("location", 0)]);		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listView.setOnItemClickListener(this);
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The row object comes from the adapter through the parent view and must be a Warning.
		Warning m = (Warning) parent.getItemAtPosition(position);
		Intent i = new Intent(this, LoadDetailInfomationActivity.class);
		i.putExtra("intoType", m.getIntoTypeId());
		// The detail screen receives id as a String but intoType as an int.
		i.putExtra("id", String.valueOf(m.getId()));
		i.putExtra("title", m.getTitle());
		startActivity(i);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides any progress dialog left over from a request still in flight when the screen
		// stops.
		stopProgress();
	}

	@Override
	public void onLoadMore() {
		page++;
		getData();
	}
	
	@Override
	public void onRefresh() {
		// The new list reaches the adapter only through setData when the response arrives.
		list = new ArrayList<Warning>();
		page=1;
		getData();
	}

}
