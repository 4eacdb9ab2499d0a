/*
 * Shows one category of emergency knowledge as a list of titles loaded page by page from the
 * server. onCreate reads the category code from the "typeValue" extra, finds its heading in the
 * parallel typeValue/type arrays, binds the adapter and the "more" button, and loads the first
 * page; each tap of "more" loads the next page. page is shared state: getData reads it, a
 * successful response sets it, and onRefresh resets it to 1. Tapping a row opens
 * LoadDetailInfomationActivity with that row's intoType, id and title.
 */
package com.prinevex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
 * 应急知识(加载医疗，火灾险情知识二级列表页面)
 */
public class EmergencyKnowledgeActivity2 extends BaseActivity implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{
	private RelativeLayout back;
	private TextView titleText;
	private TabHost mTabHost;
	private LoadMoreListView listView1;
	private List<KnowLedge> list;
	private KnowledgeAdapter adapter;
	private Button more;
	private String TAG = "EmergencyKnowledgeActivity";
	/**
	 * Sent as the "start" parameter; after each successful load it becomes the server's curPage
	 * plus one, so curPage 2 makes the next request ask for 3.
	 */
	private int page = 1;
		
	
	@Override
	protected void onStop() {
		super.onStop();
		stopProgress();
	}
	/**
	 * Uses mVolleyQueue, so onCreate must create the queue before the first call; parsed items are
	 * appended to list, which is never cleared here.
	 */
	private void getData(){
		Uri.Builder builder = Uri.parse(HttpUtil.url+"/queryInfoNoticeList").buildUpon();
		builder.appendQueryParameter("order", "");
		builder.appendQueryParameter("isAsc", "false");
		builder.appendQueryParameter("start", String.valueOf(page));
		builder.appendQueryParameter("infoType", value);
		builder.appendQueryParameter("onlyTitle", "true");
		
		showProgress("正在获取数据");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener < JSONObject > () {
                    @SuppressWarnings("deprecation")
					@Override
                    public void onResponse(JSONObject response) {
                    	Log.i(TAG, "response is "+response);
                        stopProgress();
                        try {
                        	String respCode = response.getString("respCode");
                        	
                        	// Only "000000" counts as success; any other code shows respContent as
                        	// a toast and leaves list and page unchanged.
                        	if ("000000".equals(respCode)) {
	                        	
	                        	JSONArray jsonArray = response.getJSONArray("list");
	            				for (int i = 0; i < jsonArray.length(); i++) {
	            					JSONObject jsonObj = jsonArray.getJSONObject(i);
	            					KnowLedge item = new KnowLedge();
	            					item.setTitle(jsonObj.getString("title"));
	            					item.setIntoType(jsonObj.getInt("intoType"));
	            					item.setId(jsonObj.getString("id"));
	            					list.add(item);
	            				}
	            				adapter.setData(list);
	            				adapter.notifyDataSetChanged();
	            				// A page of fewer than 10 items is taken as the last and hides
	            				// "more"; 7 items hides it, exactly 10 keeps it.
	            				if (jsonArray.length() < 10) {
	            					more.setVisibility(View.GONE);
	            				}
	            				page = Integer.valueOf(response.getString("curPage")) + 1;
	                        }else{
	                        	showShortToast(EmergencyKnowledgeActivity2.this, response.getString("respContent"));
	                        }
                        } catch (Exception e) {
                        	adapter.notifyDataSetChanged();
							e.printStackTrace();
							stopProgress();
						}

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	stopProgress();
                        System.out.println(error);
                    }
                });
        // Timeout of 5000 ms, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 5 s.
        jsonObjRequest.setRetryPolicy( new DefaultRetryPolicy(5000,1,1.0f));
        mVolleyQueue.add(jsonObjRequest);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVolleyQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.emergency_knowledge2);
        Intent intent = getIntent();
        value = intent.getStringExtra("typeValue");
        String title = "";
        // An unknown or absent code leaves the heading empty; "104" matches index 3 and gives
        // 气象灾害.
        for(int i=0;i<type.length;i++){
        	if(typeValue[i].equals(value)){
        		title = type[i];
        		break;
        	}
        }
        list = new ArrayList<KnowLedge>();
        back = (RelativeLayout)findViewById(R.id.back_btn);
        titleText = (TextView)findViewById(R.id.title_glob_text);
        titleText.setText(title);
        listView1 = (LoadMoreListView)findViewById(R.id.emergencyKnowledgeList1);
        adapter = new KnowledgeAdapter(list,this);
        listView1.setAdapter(adapter);
        more = (Button)findViewById(R.id.btn_more);
        
        list = new ArrayList<KnowLedge>();
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listView1.setOnItemClickListener(this);
		getData();
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		KnowLedge info = (KnowLedge) parent.getItemAtPosition(position);
		Intent details = new Intent(this,LoadDetailInfomationActivity.class);
		details.putExtra("intoType", info.getIntoType());
		details.putExtra("id",info.getId());
		details.putExtra("title",info.getTitle());
		startActivity(details);
	}
    private String[] typeValue = {"101","102","103","104","105","106","107","108","109","110"};
    private String[] type = {"医疗应急","火险应急","地质灾害","气象灾害","险情灾害","传染病","植物","生物","化学品","矿物质"};
    private String value = "101";//类型
	
	
	@Override
	public void onRefresh() {
		// A fresh list and page 1; getData's adapter.setData hands the new list to the adapter
		// once the response arrives.
		list = new ArrayList<KnowLedge>();
		page = 1;
		getData();
		
	}
    
}
