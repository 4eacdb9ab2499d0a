/*
 * Lists the emergency help requests tied to the logged-in account and lets the user narrow them by
 * date range, type and status. onCreate reads the user id and account type from
 * SharedPreferencesHelper. Type "3" sends every query to getVolunteerHelp and any other type to
 * getUserHelp. Both build a POST URL, let addFilter append filter parameters once the query button
 * has set filter, and refill the shared list in their Volley callbacks. That same list backs the
 * row adapter and the item click handler, which copies the tapped row into extras for
 * EmergencyHelpAlarmDetailActivity.
 */
package com.prinevex.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calroVo.R;
import com.prinevex.adapter.EmergencyHelpAlarmAdapter;
import com.prinevex.model.UserHelp;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmergencyHelpAlarmActivity extends BaseActivity{
	
	private RelativeLayout back;
	
	private TextView titleText;
	
	private Spinner alarmType;
	
	private Spinner processingStatus;
	
	private ListView emergencyHelpAlarmList;
	
	private EmergencyHelpAlarmAdapter helpAdapter;
	
	private ArrayAdapter adapter;
	
	private String TAG = EmergencyHelpAlarmActivity.class.getSimpleName();
	
	/**
	 * Labels for the type spinner; addFilter sends the selected label text itself as
	 * emergencyType, and there is no catch-all entry, so a filtered query always names one type.
	 */
	private String[] types = {"突发疾病","意外伤害","自然灾害","火险应急","机动车故障"};
	
	/**
	 * Positions matter here: addFilter maps position 0 to no status parameter, 1 to finishFlag "1"
	 * and 2 to finishFlag "0".
	 */
	private String[] types2 = {"全部","已处理","未处理"};
	
	/**
	 * One list instance is shared by helpAdapter, both response handlers and the item click
	 * handler; the handlers clear and refill it rather than replacing it, so ListView positions
	 * index straight into it.
	 */
	private List<UserHelp> list = new ArrayList<UserHelp>();
	
	private String userId;//当前登录用户id
	
	private String userType;
	
	/**
	 * Once set it never returns to false, so every later query in this activity carries the
	 * filters.
	 */
	private boolean filter;//点击查询后按所选时间、类型、状态查询
	
	private TextView alarmTimeStart, alarmTimeEnd;//时间范围
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_help_alarm);
		
		back = (RelativeLayout)findViewById(R.id.back_btn);
		titleText = (TextView)findViewById(R.id.title_glob_text);
		alarmType = (Spinner)findViewById(R.id.alarmType);
		processingStatus = (Spinner)findViewById(R.id.processingStatus);
		emergencyHelpAlarmList = (ListView)findViewById(R.id.emergencyHelpAlarmList);
		alarmTimeStart = (TextView)findViewById(R.id.alarmTimeStart);
		alarmTimeEnd = (TextView)findViewById(R.id.alarmTimeEnd);
		alarmTimeStart.setOnClickListener(new DateClick());
		alarmTimeEnd.setOnClickListener(new DateClick());
		
		// The adapter field is reused for both spinners; each spinner keeps the ArrayAdapter it
		// was given, so the reassignment below does not change alarmType.
		adapter = new ArrayAdapter(this, R.layout.my_spinner2, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alarmType.setAdapter(adapter);
		
		adapter = new ArrayAdapter(this, R.layout.my_spinner2, types2);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		processingStatus.setAdapter(adapter);
		helpAdapter = new EmergencyHelpAlarmAdapter(this,list);
		emergencyHelpAlarmList.setAdapter(helpAdapter);
		titleText.setText("我的应急求助报警");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// A missing userID yields the string "-1", which is still sent as the id parameter.
		userId = String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1));
		userType = SharedPreferencesHelper.get().getString("userType", "1");
		if(userType.equals("3")){//如果是志愿者账户，获取志愿者处理
			getVolunteerHelp();
		}else{//如果是普通账户，获取用户应急求助
			getUserHelp();
		}
		
		emergencyHelpAlarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {					
				// position indexes list directly, which holds because list is the data helpAdapter
				// shows.
				UserHelp userhelp = list.get(position);
				Intent intent = new Intent(EmergencyHelpAlarmActivity.this,EmergencyHelpAlarmDetailActivity.class);
				intent.putExtra("userId", userhelp.getUserId());
				intent.putExtra("emergencyId", userhelp.getEmergencyId());
				intent.putExtra("tribeId", userhelp.getTribeId());
				intent.putExtra("moreInfo", userhelp.getMoreInfo());
				intent.putExtra("emergencyMsg", userhelp.getEmergencyVoiceMsg());
				intent.putExtra("latitude", userhelp.getLatitude());
				intent.putExtra("longitude", userhelp.getLongitude());
				//志愿者账号点击事件的不同
				if(userType.equals("3")){
					// The extras per account type match what each parser fills: volunteer rows
					// carry associationType, userName and mobilePhone, while user rows carry
					// finishFlag.
					intent.putExtra("associationType", userhelp.getAssociationType());
					intent.putExtra("userName", userhelp.getUserName());                                                                                      
					intent.putExtra("mobilePhone", userhelp.getMobilePhone());				
				}else{
					intent.putExtra("finishFlag", userhelp.getFinishFlag());
				}
				startActivity(intent);
			}
		});
		((Button)findViewById(R.id.emergencyHelpCheck)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Filters apply from this press onward; the first load in onCreate runs with
				// filter false and sends only the id.
				filter = true;
				if(userType.equals("3")){
					getVolunteerHelp();
				}else{
					getUserHelp();
				}
			}
		});
	}
	
	/**
	 * 点击时间框弹出日期选择
	 */
	private class DateClick implements View.OnClickListener{
		@Override
		public void onClick(final View v) {
			// The picker opens on today's date each time, not on the date already in the box.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(EmergencyHelpAlarmActivity.this, new DatePickerDialog.OnDateSetListener() {
				// DatePicker months are zero-based, so month + 1 gives 1 to 12, and %02d pads
				// month and day, e.g. month index 0 and day 5 become "01" and "05".
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					((TextView)v).setText(String.format("%d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
	
	/**
	 * 点击查询后带上所选的时间范围、求助类型和处理状态（"全部"不限状态）
	 */
	private void addFilter(Uri.Builder builder){
		// Returning before touching the builder leaves an unfiltered query with only the id
		// parameter.
		if(!filter){
			return;
		}
		// length() is the TextView's text length, so a date box never picked sends no bound.
		if(alarmTimeStart.length() > 0){
			builder.appendQueryParameter("startTime", alarmTimeStart.getText().toString());
		}
		if(alarmTimeEnd.length() > 0){
			// Appending the end of day makes the end date inclusive: a picked day D is sent as "D
			// 23:59:59", while the start goes as the bare date.
			builder.appendQueryParameter("endTime", alarmTimeEnd.getText() + " 23:59:59");
		}
		builder.appendQueryParameter("emergencyType", (String)alarmType.getSelectedItem());
		// e.g. the third status entry gives position 2, so status > 0 and finishFlag "0" is sent;
		// the first entry gives 0 and adds nothing.
		int status = processingStatus.getSelectedItemPosition();
		if(status > 0){
			builder.appendQueryParameter("finishFlag", status == 1 ? "1" : "0");
		}
	}
	
	private void getVolunteerHelp(){
		// Parameters travel in the URL query string; the POST itself carries a null JSON body.
		Uri.Builder builder = Uri.parse(HttpUtil.url+"/queryVolDealList").buildUpon();
		builder.appendQueryParameter("volId", userId);//用户id号
		addFilter(builder);
		Uri finalUri = builder.build();
		showProgress("正在查询...");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, finalUri.toString(), null, new Response.Listener<JSONObject>() {
			
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Stopped first so the progress dialog closes on every path
								// through this handler, including the rejected and failed ones.
								stopProgress();
								Log.i(TAG,"response is "+response);
								String respCode = response.getString("respCode");
								if("000000".equals(respCode)){
									
									JSONArray array = response.getJSONArray("list");
									// Cleared only after a success code and a readable list array,
									// so a rejected query keeps the rows already shown.
									list.clear();
									for(int i = 0;i<array.length();i++){
										JSONObject obj = (JSONObject) array.get(i);
										UserHelp userHelp = new UserHelp();
										userHelp.setTribeId(obj.getString("tribeId"));
										userHelp.setEmergencyType(obj.getString("emergencyType"));
										userHelp.setMobilePhone(obj.getString("mobilePhone"));
										userHelp.setVolunteer(obj.getString("volunteer"));
										userHelp.setEmergencyTime(obj.getString("emergencyTime"));
										userHelp.setAssociationType(obj.getString("associationType"));
										userHelp.setUserId(obj.getString("userId"));
										userHelp.setUserName(obj.getString("userName"));
										userHelp.setLatitude(obj.getString("latitude"));
										userHelp.setLongitude(obj.getString("longitude"));
										userHelp.setEmergencyId(obj.getString("emergencyId"));
										// moreInfo is read with optString, so a row without it
										// still loads; the other fields use getString, and a
										// missing one throws into the catch below and shows the
										// failure toast.
										userHelp.setMoreInfo(obj.optString("moreInfo"));
										userHelp.setEmergencyVoiceMsg(obj.getString("emergencyVoiceMsg"));
										list.add(userHelp);
									}
									// setData gets the same list it already holds;
									// notifyDataSetChanged is what makes the ListView redraw.
									helpAdapter.setData(list);
									helpAdapter.notifyDataSetChanged();
									Toast.makeText(EmergencyHelpAlarmActivity.this, "查询成功", Toast.LENGTH_SHORT).show();									
								}else{
									// Any code other than "000000" shows the server's respContent
									// text and leaves the list as it was.
									Toast.makeText(EmergencyHelpAlarmActivity.this, response.getString("respContent"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								stopProgress();
								e.printStackTrace();
								Toast.makeText(EmergencyHelpAlarmActivity.this, "查询失败", Toast.LENGTH_SHORT).show();							
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							System.out.println(error);
							Toast.makeText(EmergencyHelpAlarmActivity.this, "网络出错，请稍候...", Toast.LENGTH_SHORT).show();
						}
					});
			        // 5000 ms timeout per attempt, with Volley's default retry count and backoff
			        // multiplier.
			        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
					        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			        mVolleyQueue.add(jsonObjRequest);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes a dialog still open if the activity is hidden before a reply arrives.
		stopProgress();
	}
	
	private void getUserHelp(){
		// Same flow as getVolunteerHelp, but with the user endpoint and a userId parameter; its
		// rows carry finishFlag instead of the volunteer contact fields, matching the extras set
		// on item click.
		Uri.Builder builder = Uri.parse(HttpUtil.url+"/queryEmergencyList").buildUpon();
		builder.appendQueryParameter("userId", userId);
		addFilter(builder);
		Uri finalUri = builder.build();
		
		showProgress("正在查询...");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, finalUri.toString(), null, new Response.Listener<JSONObject>() {
			
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.i(TAG,"response is "+response);
								stopProgress();
								Log.i(TAG,"response is "+response);
								String respCode = response.getString("respCode");
								if("000000".equals(respCode)){
									
									JSONArray array = response.getJSONArray("list");
									list.clear();
									for(int i = 0;i<array.length();i++){
										JSONObject obj = (JSONObject) array.get(i);	
										UserHelp userHelp = new UserHelp(); 
										userHelp.setTribeId(obj.getString("tribeId"));
										userHelp.setEmergencyType(obj.getString("emergencyType"));
										userHelp.setFinishFlag(obj.getString("finishFlag"));
										userHelp.setEmergencyTime(obj.getString("emergencyTime"));
										userHelp.setUserId(obj.getString("userId"));
										userHelp.setLatitude(obj.getString("latitude"));
										userHelp.setLongitude(obj.getString("longitude"));
										userHelp.setEmergencyId(obj.getString("emergencyId"));
										userHelp.setMoreInfo(obj.optString("moreInfo"));
										userHelp.setEmergencyVoiceMsg(obj.getString("emergencyVoiceMsg"));
										list.add(userHelp);
									}
									helpAdapter.setData(list);
									helpAdapter.notifyDataSetChanged();
									Toast.makeText(EmergencyHelpAlarmActivity.this, "查询成功", Toast.LENGTH_SHORT).show();
									
								}else{
									Toast.makeText(EmergencyHelpAlarmActivity.this, response.getString("respContent"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								stopProgress();
								e.printStackTrace();
								Toast.makeText(EmergencyHelpAlarmActivity.this, "查询失败", Toast.LENGTH_SHORT).show();							
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							System.out.println(error);
							Toast.makeText(EmergencyHelpAlarmActivity.this, "网络出错，请稍候...", Toast.LENGTH_SHORT).show();
						}
					});
			        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
					        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			        mVolleyQueue.add(jsonObjRequest);
	}
}
