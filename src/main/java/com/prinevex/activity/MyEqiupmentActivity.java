/*
 * Lists the logged-in user's devices of one type, where the type comes from the "type" intent
 * extra and also serves as the screen title. onResume calls getData every time the screen becomes
 * visible, so returning from AddEquipmentActivity reloads the list. getData POSTs the stored
 * userID to queryDevicesByUserId through the Volley queue. On respCode "000000" it replaces the
 * adapter's data with the entries whose deviceType equals the type; otherwise it shows respContent
 * in a toast. Tapping a row opens MyEquipmentDetailActivity with that device's ieme.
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

/**
 * 设备进网列表
 */
public class MyEqiupmentActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private List<Equipment> list;
    private EquipmentAdapter adapter;
    private LoadMoreListView listView1;
    private Button more,addEqiupment;
    private String type;

    private RelativeLayout back;
    private TextView titleText;

    private String TAG = "EmergencyKnowledgeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The queue is created in onCreate, before onResume triggers the first getData.
        mVolleyQueue = Volley.newRequestQueue(this);

        // If the extra is absent, type is null; the deviceType filter then matches nothing and the
        // list stays empty.
        type= getIntent().getStringExtra("type");


        setContentView(R.layout.my_equipment);
        list = new ArrayList<Equipment>();
        back = (RelativeLayout) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_glob_text);
        titleText.setText(type);

        listView1 = (LoadMoreListView)findViewById(R.id.myEquipmentList);
        // The adapter gets the first list; the field is replaced just below, and the adapter's
        // rows change only when setData is called in the response.
        adapter = new EquipmentAdapter(list, this);
        listView1.setAdapter(adapter);
        more = (Button)findViewById(R.id.btn_more);
        list = new ArrayList<Equipment>();

        back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                MyEqiupmentActivity.this.onBackPressed();
            }

        });


        listView1.setOnItemClickListener(this);
        more.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // This reruns the same request without a page parameter, so it reloads the whole
                // list instead of appending to it.
                getData();
            }

        });

        addEqiupment = (Button) findViewById(R.id.addEquipment);
        addEqiupment.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                Intent add = new  Intent(MyEqiupmentActivity.this, AddEquipmentActivity.class);
                // Forwards the same type extra to the add screen.
                add.putExtra("type", type);
                startActivity(add);
            }});

    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();

    }

    //获取进网列表，只保留当前类型的设备
    private void getData(){
        Uri.Builder builder = Uri.parse(HttpUtil.url + "/queryDevicesByUserId").buildUpon();
        // A missing userID falls back to -1, which is sent as the string "-1".
        String userId = String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1));
        builder.appendQueryParameter("userId", userId);

        // The progress shown here is closed by the response, the error listener or onStop,
        // whichever comes first.
        showProgress("正在获取数据");

        // POST with a null JSON body; userId travels only in the query string.
        jsonObjRequest =new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "response is " + response);
                        stopProgress();
                        try {
                            // getString throws if respCode or respContent is missing; the catch
                            // below handles that.
                            if("000000".equals(response.getString("respCode"))){//查询成功，获取数据
                                JSONArray datas = response.getJSONArray("result");
                                list = new ArrayList<Equipment>();
                                for(int i = 0;i<datas.length();i++){
                                    JSONObject data = datas.getJSONObject(i);
                                    // Other device types are filtered out here on the client. An
                                    // entry without deviceType, ieme or deviceName throws, which
                                    // abandons the whole parse, and the adapter keeps its earlier
                                    // rows.
                                    if(data.getString("deviceType").equals(type)){
                                        Equipment eq = new Equipment();
                                        eq.setIeme(data.getString("ieme"));
                                        eq.setName(data.getString("deviceName"));
                                        list.add(eq);
                                    }
                                }

                                adapter.setData(list);
                                adapter.notifyDataSetChanged();
                                // Counts every entry the server returned, not just the matches: 12
                                // entries with 3 matches keeps the button shown. Nothing in this
                                // class makes it visible again once hidden.
                                if(datas.length()<10){
                                    more.setVisibility(View.GONE);
                                }
                            }else{//查询失败，提示消息
                                showShortToast(MyEqiupmentActivity.this,response.getString("respContent"));
                            }

                        } catch (Exception e1) {
                            // On a parse error the adapter is redrawn with the data it already
                            // had.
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
        // 5000 ms timeout, one retry, backoff multiplier 1.0, so the retry also waits 5000 ms.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1, 1.0f));
        mVolleyQueue.add(jsonObjRequest);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the progress indicator when the screen is no longer visible, even if the request
        // is still running.
        stopProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter supplies Equipment items, hence the cast.
        Equipment pro = (Equipment) parent.getItemAtPosition(position);

        Intent detail = new Intent(MyEqiupmentActivity.this, MyEquipmentDetailActivity.class);
        detail.putExtra("ieme", pro.getIeme());
        startActivity(detail);

    }

    /**
     * Clears the list field, resets page and fetches again; the request itself does not send page.
     */
    public void onRefresh(){
        list = new ArrayList<Equipment>();
        page = 1;
        getData();
    }


    /**
     * Written only by onRefresh and never read.
     */
    private int page = 1;
}
