/*
 * Shows one notice's HTML body in a WebView, fetched from the server by one of two paths that both
 * use the Volley queue and request fields inherited from BaseActivity. In onCreate, if the intent
 * carries both "id" and "intoType", getEmergencyKnowlege queries the notice list and renders the
 * first item. On every onResume, if the intent carries "pushMsgId", getData queries the push
 * bulletin list and hands each item to initView, which writes the shared contentText into the
 * WebView. onNewIntent swaps the intent so the next resume fetches for the new message.
 */
package com.prinevex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calroVo.R;
import com.prinevex.model.Warning;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoadDetailInfomationActivity extends BaseActivity {

	private RelativeLayout back;
	private TextView title;
	private WebView webView;
	private String TAG="LoadDetailInfomationActivity";
	/**
	 * HTML of the most recently loaded item; initView reads it, so it must be set before initView
	 * runs.
	 */
	private String contentText;
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The queue has to exist before either loader runs, because both add their request to it.
		mVolleyQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.emergency_warning_detail);
		webView = (WebView) findViewById(R.id.webView);
		back=(RelativeLayout)findViewById(R.id.back_btn);
		titleText=(TextView)findViewById(R.id.title_glob_text);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		titleText.setText("详情");
		title=(TextView)findViewById(R.id.title1);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		webView.setWebChromeClient(new WebChromeClient());
		// Link taps are loaded inside this WebView by the nested webViewClient rather than handed
		// to another app.
		webView.setWebViewClient(new webViewClient());

		// This runs only once per creation, while getData runs on each resume right after it. If
		// both sets of extras are present, two requests go out, and whichever response arrives
		// last decides the page.
		getEmergencyKnowlege();

	}

	private void getEmergencyKnowlege() {
		
		Intent intent =getIntent();
		// Both keys must be present. getIntExtra falls back to -1 if "intoType" holds no int, so
		// infoType is then sent as "-1".
		if(intent!=null&&intent.getExtras()!=null&&intent.getExtras().containsKey("id")
				&&intent.getExtras().containsKey("intoType"))
		{
			Uri.Builder builder = Uri.parse(HttpUtil.url+"/queryInfoNoticeList").buildUpon();
			
			showProgress("正在加载数据");
			builder.appendQueryParameter("infoType", String.valueOf(intent.getIntExtra("intoType", -1)));
			builder.appendQueryParameter("msgId", intent.getStringExtra("id"));
			
			jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(),
					null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								
								stopProgress();
								// "000000" is the success code; any other code shows the server's
								// respContent text instead.
								if("000000".equals(response.getString("respCode"))){
								Log.i(TAG," response is "+response);
								JSONArray array=response.getJSONArray("list");
								// Only element 0 is rendered. An empty list shows a "no data
								// found" toast and leaves the WebView unchanged.
								if(array.length()>0)
								{JSONObject jsonObj=array.getJSONObject(0);
								// The heading comes from the launching intent's "title" extra, not
								// from the response.
								title.setText(getIntent().getStringExtra("title"));
								contentText=jsonObj.getString("contentPlain");
								// contentPlain is treated as HTML in UTF-8, with empty base and
								// history URLs.
								webView.loadDataWithBaseURL("", contentText.toString(),
											"text/html", "UTF-8", "");
									webView.getSettings().setJavaScriptEnabled(true);
								}
								else
								{
									
									showShortToast(LoadDetailInfomationActivity.this, "没有找到数据");
								}
								
								}else{
									showShortToast(LoadDetailInfomationActivity.this, response.getString("respContent"));
								}
							} catch (Exception e) {
								stopProgress();
								e.printStackTrace();
								showShortToast(LoadDetailInfomationActivity.this, "加载数据失败");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							System.out.println(error);
							showShortToast(LoadDetailInfomationActivity.this, "网络出错，请稍候...");
						}
					});
			// Sets a 5000 ms initial timeout with Volley's default retry count and backoff
			// multiplier.
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
					5000, 
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
			mVolleyQueue.add(jsonObjRequest);
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes any open progress dialog when the screen stops, so it does not stay up after
		// leaving.
		stopProgress();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Without this, getIntent in the following onResume would still return the first intent,
		// and getData would reload the old message.
		setIntent(intent);
		
	}
	@Override
	protected void onResume() {

		super.onResume();
		getData();
	}
	/**
	 * Unlike getEmergencyKnowlege, this needs only "pushMsgId" and reads userType and areaid from
	 * shared preferences. For example, with no stored area, areaId is sent as "-1".
	 */
	private void getData() {
		Intent intent=getIntent();
		if(intent!=null&&intent.getExtras()!=null&&intent.getExtras().containsKey("pushMsgId"))
		{
			Uri.Builder builder = Uri.parse(HttpUtil.url+"/queryInfoPushComBulltenMsgList").buildUpon();
			
			
			showProgress("正在加载数据");
			builder.appendQueryParameter("order", "");
			builder.appendQueryParameter("userType", SharedPreferencesHelper.get().getString("userType", ""));
			builder.appendQueryParameter("areaId", SharedPreferencesHelper.get().getString("areaid", "-1"));
			builder.appendQueryParameter("isAsc", "false");
			builder.appendQueryParameter("start", "1");
			builder.appendQueryParameter("msgId", intent.getStringExtra("pushMsgId"));
			
			jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(),
					null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								
								if("000000".equals(response.getString("respCode"))){
									stopProgress();
									JSONArray array=response.getJSONArray("list");
									// Each item overwrites contentText and calls initView, so with
									// three items the third one's title and body remain. An empty
									// list changes nothing and shows no toast, though the dialog
									// is already closed.
									for (int i = 0; i < array.length(); i++) {
										JSONObject jsonObj=array.getJSONObject(i);
										Warning warning= new Warning();
										warning.setId(jsonObj.getInt("id"));
										warning.setContent(jsonObj.getString("contentPlain"));
										warning.setTitle(jsonObj.getString("title"));
										warning.setReceiveUserType(jsonObj.getString("receiveUserType"));
										warning.setStatus(jsonObj.getInt("status"));
										warning.setSendTime(jsonObj.getLong("sendTime"));
										// sendTime is read as epoch milliseconds and formatted in
										// the device's default time zone, e.g. 0 gives "1970-01-01
										// 00:00" on a UTC device.
										warning.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(warning.getSendTime())));
										warning.setSendStatus(jsonObj.getInt("sendStatus"));
										warning.setReceiveAaraId(jsonObj.getString("receiveAaraId"));
										warning.setPushType(jsonObj.getInt("pushType"));
										warning.setIntoTypeId(jsonObj.getInt("intoTypeId"));
										warning.setIntoTypeName(jsonObj.getString("intoTypeName"));
										
										contentText=warning.getContent();
										initView(warning.getTitle());
										
									}
								
									}else{
									stopProgress();
									showShortToast(LoadDetailInfomationActivity.this, response.getString("respContent"));
								}
							} catch (Exception e) {
								stopProgress();
								e.printStackTrace();
								showShortToast(LoadDetailInfomationActivity.this, "加载数据失败");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							System.out.println(error);
							showShortToast(LoadDetailInfomationActivity.this, "网络出错，请稍候...");
						}
					});
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
					5000, 
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
			mVolleyQueue.add(jsonObjRequest);
		}
	}



	
	/**
	 * Builds the same parameter set as getData against the warning-list endpoint, then queues
	 * whatever request is currently held in jsonObjRequest with the 5000 ms policy.
	 */
	private void getWaring() {
		Intent intent=getIntent();
		if(intent!=null&&intent.getExtras()!=null&&intent.getExtras().containsKey("pushMsgId"))
		{
			Uri.Builder builder = Uri.parse("http://admin.example:8083/consumer/queryInfoPushWaringMsgList").buildUpon();
			
			
			builder.appendQueryParameter("userType", SharedPreferencesHelper.get().getString("userType", ""));
			builder.appendQueryParameter("areaId", SharedPreferencesHelper.get().getString("areaid", "-1"));
			builder.appendQueryParameter("order", "");
			builder.appendQueryParameter("isAsc", "false");
			builder.appendQueryParameter("start", "1");
			builder.appendQueryParameter("msgId", intent.getStringExtra("pushMsgId"));
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
					5000, 
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
			mVolleyQueue.add(jsonObjRequest);
		}
	}
	
		
		/**
		 * contentText must be non-null here; the title1 argument goes into the heading view.
		 */
		private void initView(String title1) {
		webView.loadDataWithBaseURL("", contentText.toString(),
					"text/html", "UTF-8", "");
		webView.getSettings().setJavaScriptEnabled(true);
			title.setText(title1);
		
	}



	/**
	 * Returning true after loadUrl tells the WebView the navigation was handled, keeping it in
	 * this view.
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
