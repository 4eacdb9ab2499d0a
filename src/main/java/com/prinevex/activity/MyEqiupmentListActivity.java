/*
 * Lists the logged-in user's devices whose deviceType equals the "type" intent extra, and uses
 * that type as the title. getData runs on every onResume and on the "more" button. It POSTs the
 * stored userID to queryDevicesByUserId, then replaces the adapter data with the matching devices
 * or shows the server's respContent. Selecting a row opens MyEquipmentLocationActivity with the
 * device's name and ieme.
 */
package com.prinevex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calroVo.R;
import com.prinevex.adapter.EquipmentAdapter;
import com.prinevex.model.Equipment;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;
import com.prinevex.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEqiupmentListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private List<Equipment> list;
    private EquipmentAdapter adapter;
    private LoadMoreListView listView1;
    private Button more;
    private String type;

    private RelativeLayout back;
    private TextView titleText;

    private String TAG = "MyEqiupmentListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onResume calls getData, which adds the request to this queue.
        mVolleyQueue = Volley.newRequestQueue(this);

        // A null type, from a missing extra, makes every deviceType comparison false, so the list
        // shows no rows.
        type= getIntent().getStringExtra("type");


        setContentView(R.layout.my_equipment_list);
        list = new ArrayList<Equipment>();
        back = (RelativeLayout) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_glob_text);
        titleText.setText(type);

        listView1 = (LoadMoreListView)findViewById(R.id.myEquipmentList);
        // The adapter holds this first list; rows change only through setData after a successful
        // response.
        adapter = new EquipmentAdapter(list, this);
        listView1.setAdapter(adapter);
        more = (Button)findViewById(R.id.btn_more);
        list = new ArrayList<Equipment>();

        back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                MyEqiupmentListActivity.this.onBackPressed();
            }

        });

        listView1.setOnItemClickListener(this);
        more.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Repeats the full query with no paging argument, so the result replaces the list
                // rather than extending it.
                getData();
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();

    }

    //获取进网列表，只保留当前类型的设备
    private void getData(){
        Uri.Builder builder = Uri.parse(HttpUtil.url + "/queryDevicesByUserId").buildUpon();
        // Sends "-1" when no userID is stored.
        String userId = String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1));
        builder.appendQueryParameter("userId", userId);

        // The progress shown here is closed by the response, the error listener or onStop.
        showProgress("正在获取数据");

        // The request body is null; userId is passed as a query parameter on the POST URL.
        jsonObjRequest =new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "response is " + response);
                        stopProgress();
                        try {
                            if("000000".equals(response.getString("respCode"))){//查询成功，获取数据
                                JSONArray datas = response.getJSONArray("result");
                                list = new ArrayList<Equipment>();
                                for(int i = 0;i<datas.length();i++){
                                    JSONObject data = datas.getJSONObject(i);
                                    // Filtering by type happens here. A missing field in any entry
                                    // throws and ends parsing, leaving the adapter unchanged.
                                    if(data.getString("deviceType").equals(type)){
                                        Equipment eq = new Equipment();
                                        eq.setIeme(data.getString("ieme"));
                                        eq.setName(data.getString("deviceName"));
                                        list.add(eq);
                                    }
                                }

                                adapter.setData(list);
                                adapter.notifyDataSetChanged();
                                // Compares the unfiltered server count with 10; for example, 9
                                // entries hide the button even if none match.
                                if(datas.length()<10){
                                    more.setVisibility(View.GONE);
                                }
                            }else{//查询失败，提示消息
                                showShortToast(MyEqiupmentListActivity.this,response.getString("respContent"));
                            }

                        } catch (Exception e1) {
                            // After a parse failure the existing rows are redrawn and progress is
                            // stopped again.
                            adapter.notifyDataSetChanged();
                            e1.printStackTrace();
                            stopProgress();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgress();
                System.out.println(error);
            }
        });
        // Waits 5000 ms, retries once, and keeps the same timeout since the multiplier is 1.0.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1, 1.0f));
        mVolleyQueue.add(jsonObjRequest);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the progress indicator when the activity stops, so it does not stay open while
        // a request is pending.
        stopProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Equipment pro = (Equipment) parent.getItemAtPosition(position);

        Intent detail = new Intent(MyEqiupmentListActivity.this, MyEquipmentLocationActivity.class);

        // Both the device name and ieme are handed to the location screen.
        detail.putExtra("name", pro.getName());
        detail.putExtra("ieme", pro.getIeme());
        startActivity(detail);

    }

    /**
     * Resets list and page and reloads; page is not part of the request.
     */
    public void onRefresh(){
        list = new ArrayList<Equipment>();
        page = 1;
        getData();
    }


    /**
     * Set only in onRefresh; no code here reads it.
     */
    private int page = 1;
}
