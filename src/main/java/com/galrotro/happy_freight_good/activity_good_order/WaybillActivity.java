/*
 * Shows a paged list of waybills for one manifest, loaded from the server ten rows at a time.
 * onStart resets the page and list and calls getWaybillData, which posts a searchWaybills request.
 * The reply goes to showWaybillData, which appends rows to the shared waybillList and advances
 * pageNum. Whenever a reply to page one arrives, it builds a new adapter, pull-to-refresh listener
 * and row click handler; later pages only notify that adapter. Pulling down reloads from page one,
 * pulling up asks for the next page, and tapping a row opens a detail screen chosen by the
 * waybill's status.
 */
package com.galrotro.happy_freight_good.activity_good_order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_my.EvaluationActivity;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.entity.Waybill;
import com.galrotro.happy_freight_good.utils.ClosePullRefresh;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc    运单
 */

public class WaybillActivity extends Activity {
    private PullToRefreshListView waybillListView;
    /**
     * Null until the first reply to page one builds it, which is why onStart checks for null and
     * showWaybillData catches the NullPointerException.
     */
    private LazyAdapter waybillAdapter;
    private TextView tv_prompt,tv_title;
    private LinearLayout llyt_back;
    /**
     * One list shared by the loader, the adapter and both click handlers; rows are appended page
     * by page and the adapter reads this same list, so each change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Waybill> waybillList = new ArrayList<Waybill>(); //运单list
    /**
     * Set after each reply from that page's row count; with 23 rows on the server, pages of 10, 10
     * and 3 leave it at 0, 0 and then 1.
     */
    private int isNoData=0;//判断list中是否没有更多数据 0=有 1=没有
    /**
     * Page to ask for next; it starts at 1 and rises by one after each reply that parses, so it
     * reads 2 right after page one is shown.
     */
    private int pageNum=1;
    /**
     * Keeps its empty default when the launching Intent has no extras; it is sent as given in
     * every request.
     */
    private String manifestId="";//货单ID
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waybill);
        initView();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Reset before reloading on every return to this screen, so rows are not appended twice. A
        // row evaluated in EvaluationActivity is shown again with its new state. The list is told
        // of the emptied rows at once, before the reply.
        pageNum=1;
        waybillList.clear();
        if (waybillAdapter != null) {
            waybillAdapter.notifyDataSetChanged();
        }
        getWaybillData();
    }

    //初始化界面
    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            manifestId = bundle.getString("manifestId");
        }
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("运单");
        llyt_back = (LinearLayout)findViewById(R.id.llyt_back);
        llyt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 运单列表
        waybillListView = (PullToRefreshListView) findViewById(R.id.waybillListView);
        tv_prompt=(TextView) findViewById(R.id.tv_prompt);

    }

    //获取运单数据
    private void getWaybillData(){
        try {
            // Builds the body {"searchWaybills": {token, userId, manifestId, pageSize,
            // currentPage}}, with the token and userId read from the "HappyFreightGood"
            // preferences.
            JSONObject waybillobj = new JSONObject();
            waybillobj.put("token", SPFUtil.getValue(this, "HappyFreightGood", "token", ""));
            waybillobj.put("userId",SPFUtil.getValue(this,"HappyFreightGood","userId",""));
            waybillobj.put("manifestId", manifestId);
            // The page size is sent as the string "10", while showWaybillData compares the row
            // count with the number 10; both must change together.
            waybillobj.put("pageSize", "10");// 每页条数
            waybillobj.put("currentPage", pageNum);// 查询第几页

            JSONObject reqobj = new JSONObject();
            reqobj.put("searchWaybills", waybillobj);
            String jsonStr = reqobj.toString();
            // Both callbacks run ClosePullRefresh on the list, but only a reply reaches
            // showWaybillData; on failure the list and pageNum stay as they were, so the next pull
            // asks for the same page again.
            Helper.postJsonRequest(this, Constant.POST_URL, jsonStr, true, "searchWaybills", new RequestListener() {

                @Override
                public void onComplete(JSONObject resp) {
                    new ClosePullRefresh(waybillListView).execute();
                    showWaybillData(resp);
                }

                @Override
                public void onFail(String errorStr) {
                    new ClosePullRefresh(waybillListView).execute();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //显示运单数据
    private void showWaybillData(JSONObject jsonObject){

        try {
            // A reply without searchWaybills or rows throws JSONException, which goes to the
            // dialog at the end of this method.
            int length = jsonObject.getJSONObject("searchWaybills")
                    .getJSONArray("rows").length();
            for (int i = 0; i < length; i++) {
                String content = jsonObject.getJSONObject("searchWaybills")
                        .getJSONArray("rows").getJSONObject(i).toString();
                // Each row is turned back into a JSON string and parsed by fastjson into a
                // Waybill.
                Waybill bill = JSON.parseObject(content, Waybill.class);
                waybillList.add(bill);
            }
            // Emptiness is judged on the whole accumulated list, not on this page alone, so an
            // empty later page keeps the list visible.
            if(waybillList.size()==0){
                tv_prompt.setVisibility(View.VISIBLE);
                waybillListView.setVisibility(View.GONE);

            }else{
                tv_prompt.setVisibility(View.GONE);
                waybillListView.setVisibility(View.VISIBLE);
            }
            pageNum++;
            // On the very first reply the adapter is still null and the catch swallows the call;
            // after onStart or a pull-down it is the previous adapter, notified here and then
            // replaced below.
            try {
                waybillAdapter.notifyDataSetChanged();
            }catch (NullPointerException e){
                System.out.println("空值");
            }
            // A full page of exactly 10 is taken to mean more may follow; if the next page holds 0
            // rows, that reply sets the flag to 1.
            if(length<10){
                isNoData=1;
            }else{
                isNoData=0;
            }

            // pageNum is 2 only right after a reply to page one (first load, onStart or
            // pull-down), so each of those builds a new adapter and new listeners in place of the
            // old ones.
            if (pageNum == 2) {
                waybillAdapter = new LazyAdapter(WaybillActivity.this, waybillList) {
                    @Override
                    public View layoutView(final ArrayList<?> list, final int position,
                                           View convertView) {
                        // Rows are looked up once per inflated view and the holder is kept in its
                        // tag, so a recycled convertView reuses the same holder.
                        ViewHolder holder;
                        if (convertView == null) {
                            holder = new ViewHolder();
                            convertView = WaybillActivity.this.getLayoutInflater()
                                    .inflate(R.layout.item_waybill, null);
                            holder.tv_waybillNum = (TextView) convertView
                                    .findViewById(R.id.tv_waybillNum);
                            holder.tv_state_evaluation = (TextView) convertView
                                    .findViewById(R.id.tv_state_evaluation);
                            holder.tv_date = (TextView) convertView
                                    .findViewById(R.id.tv_date);
                            holder.tv_startAddress = (TextView) convertView
                                    .findViewById(R.id.tv_startAddress);
                            holder.tv_endAddress = (TextView) convertView
                                    .findViewById(R.id.tv_endAddress);
                            holder.tv_truckType = (TextView) convertView
                                    .findViewById(R.id.tv_truckType);
                            holder.tv_goodsTypeAndWeight = (TextView) convertView
                                    .findViewById(R.id.tv_goodsTypeAndWeight);
                            holder.tv_truckNum = (TextView) convertView
                                    .findViewById(R.id.tv_truckNum);
                            holder.tv_truckLength = (TextView) convertView
                                    .findViewById(R.id.tv_truckLength);
                            holder.iv_state_waybill = (ImageView) convertView
                                    .findViewById(R.id.iv_state_waybill);
                            holder.ly_time = (LinearLayout) convertView
                                    .findViewById(R.id.ly_time);

                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag();
                        }

                        // The time bar is hidden in every row.
                        holder.ly_time.setVisibility(View.GONE);

                        // Reads the activity's waybillList rather than the list argument; the
                        // adapter is built over that same list, so both give the same row.
                        final Waybill waybill = waybillList.get(position);
                        holder.tv_waybillNum.setText(waybill.getWaybillId());
                        String state = waybill.getWaybillStatus();
                        // The red "待评价" button is shown only for a waybill with evaluation "-1" in
                        // state "40". Any other row hides it, as rows are reused.
                        if("1".equals(waybill.getEvaluation())){
                            holder.tv_state_evaluation.setVisibility(View.GONE);
                        }else if("-1".equals(waybill.getEvaluation())&&"40".equals(state)){
                            holder.tv_state_evaluation.setVisibility(View.VISIBLE);
                            holder.tv_state_evaluation.setText("待评价");
                            holder.tv_state_evaluation.setTextColor(Color.parseColor("#ff0000"));
                            holder.tv_state_evaluation.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // 评价
                                    Intent intent = new Intent(WaybillActivity.this,
                                            EvaluationActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("waybillId",
                                            waybill.getWaybillId());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            holder.tv_state_evaluation.setVisibility(View.GONE);
                        }

                        holder.tv_date.setText(waybill.getStartDate());
                        holder.tv_startAddress.setText(waybill.getStartAddress());
                        holder.tv_endAddress.setText(waybill.getEndAddress());
                        holder.tv_truckType.setText(waybill.getTrucktypeName());
                        holder.tv_goodsTypeAndWeight.setText(waybill.getCargotypeName()
                                + " " + waybill.getCapacity());
                        // Truck count followed by "辆" (vehicles).
                        holder.tv_truckNum.setText(waybill.getTruckCount() + "辆");
                        String truckLength = waybill.getTruckLength();
                        // A null or empty length shows "不限" (unlimited); otherwise the length is
                        // followed by "米" (metres).
                        if (truckLength != null && !"".equals(truckLength)) {
                            holder.tv_truckLength
                                    .setText(waybill.getTruckLength() + "米");
                        } else {
                            holder.tv_truckLength.setText("不限");
                        }

                        // Status codes pick the icon: 20 transporting, 30 arrived, 40 finished, 50
                        // closed; any other code sets no background here.
                        if ("20".equals(state)) {
                            holder.iv_state_waybill
                                    .setBackgroundResource(R.drawable.icon_transporting);
                        } else if ("30".equals(state)) {
                            holder.iv_state_waybill
                                    .setBackgroundResource(R.drawable.icon_arrived_at);
                        } else if ("40".equals(state)) {
                            holder.iv_state_waybill
                                    .setBackgroundResource(R.drawable.icon_finished);
                        } else if ("50".equals(state)) {
                            holder.iv_state_waybill
                                    .setBackgroundResource(R.drawable.icon_closed);
                        }
                        return convertView;
                    }
                };
                waybillListView.getRefreshableView();
                //设置刷新监听器
                waybillListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The list is emptied and redrawn at once, before the new reply arrives,
                        // so rows from before the pull are not kept alongside the reloaded first
                        // page.
                        new ClosePullRefresh(waybillListView).execute();
                        pageNum=1;
                        waybillList.clear();
                        waybillAdapter.notifyDataSetChanged();
                        getWaybillData();
                    }
                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // When the last reply was a short page, no request is made; a toast says
                        // "没有更多数据" (no more data) and the refresh indicator is closed.
                        if(isNoData==0){
                            getWaybillData();
                        }else{
                            Helper.showToast(WaybillActivity.this,"没有更多数据");
                            new ClosePullRefresh(waybillListView).execute();
                        }
                    }
                });

                waybillListView.setAdapter(waybillAdapter);
                waybillListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {
                        // ListView的点击事件监听 position从1开始计数！！！
                        final Waybill wayBill = waybillList.get(position - 1);
                        String state = wayBill.getWaybillStatus();
                        // Statuses 20, 30 and 40 open TransportDetailActivity with flag "1", "2"
                        // and "3" and the waybill id; 50 opens GoodsDetailActivity with the
                        // manifest id; any other status does nothing.
                        if ("20".equals(state)) {
                            // 运输中
                            Intent intent = new Intent(WaybillActivity.this,
                                    TransportDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("flag", "1");
                            bundle.putString("waybillId", wayBill.getWaybillId());
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else if ("30".equals(state)) {
                            // 到达目的地
                            Intent intent = new Intent(WaybillActivity.this,
                                    TransportDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("flag", "2");
                            bundle.putString("waybillId", wayBill.getWaybillId());
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else if ("50".equals(state)) {
                            // 已关闭
                            Intent intent = new Intent(WaybillActivity.this,
                                    GoodsDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("manifestId", wayBill.getManifestId());
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else if ("40".equals(state)) {
                            // 完成
                            Intent intent = new Intent(WaybillActivity.this,
                                    TransportDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("flag", "3");
                            bundle.putString("waybillId", wayBill.getWaybillId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
            }

        } catch (JSONException e) {
            // If parsing fails partway through the rows, the rows added before the failure stay in
            // waybillList, but pageNum is not advanced and the adapter is not notified.
            Helper.showDialog(this,
                    e.getMessage().toString(),
                    false);
        }
    }
}
