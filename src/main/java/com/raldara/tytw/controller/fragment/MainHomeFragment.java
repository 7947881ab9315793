/*
 * Home screen that shows featured events in a cover flow and starts a one-shot location lookup.
 * onCreate creates the location client and starts it, and onDestroy unregisters the listener and
 * stops the client. Creating the view loads the home event list into the adapter and runs an
 * update check. Selecting an item blurs it into the background and fills the title, time and
 * slogan text, and tapping an item opens that event's detail screen.
 */
package com.raldara.tytw.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.OtherTaskImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.adapter.BaseListOldAdapter;
import com.raldara.tytw.controller.adapter.MainHomeAdapter;
import com.raldara.tytw.controller.fragment.base.BaseFragment;
import com.raldara.tytw.controller.view.coverflow.FancyCoverFlow;
import com.raldara.tytw.domain.BaseRequest;
import com.raldara.tytw.domain.PagingList;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.update.UpdateUtil;
import com.raldara.tytw.util.EventUtil;
import com.raldara.tytw.util.FastBlurUtil;
import com.raldara.tytw.util.LogUtil;

public class MainHomeFragment extends BaseFragment implements BDLocationListener {

    private FancyCoverFlow fancyCoverFlow;
    private TextView title;
    private TextView time;
    private TextView slogon;

    private ImageView renderImageView;

    private BaseListOldAdapter mAdapter;

    //百度定位
    private LocationClient mLocClient;
    /**
     * Guard for onReceiveLocation, which returns early while this is false.
     */
    private boolean isFirstLoc = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        initView(view);
        initData();
        return view;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is created in onCreate, not onCreateView, so location starts once per
        // fragment instance rather than once per view. The listener is removed and the client
        // stopped in onDestroy.
        mLocClient = new LocationClient(mContext);
        locationAction();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before stopping ensures no further fixes reach a destroyed fragment.
        mLocClient.unRegisterLocationListener(this);
        mLocClient.stop();
    }

    @Override
    protected void initView(View rootView) {
        title = rootView.findViewById(R.id.title);
        time = rootView.findViewById(R.id.time);
        slogon = rootView.findViewById(R.id.slogon);
        renderImageView = rootView.findViewById(R.id.renderImageView);
        fancyCoverFlow = rootView.findViewById(R.id.fancyCoverFlow);
        mAdapter = new MainHomeAdapter(mContext);
        fancyCoverFlow.setAdapter(mAdapter);
        fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are read back from the adapter as EventInfo, so the adapter must hold only
                // EventInfo objects.
                EventInfo eventInfo = (EventInfo) parent.getAdapter().getItem(position);
                UIControl.Event.startEventDetailActivity(mContext,eventInfo);
            }
        });
        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item's view is blurred into renderImageView to act as the backdrop.
                new FastBlurUtil(view, renderImageView).applyBlur();
                EventInfo eventInfo = (EventInfo) parent.getAdapter().getItem(position);
                title.setText(eventInfo.getName());

                String startTime = EventUtil.parseTime(eventInfo.getStartDate());
                String endTime = EventUtil.parseTime(eventInfo.getEndDate());
                // The time line reads "start - end", then a tab, then the address.
                time.setText(startTime + " - " + endTime + "\t" + eventInfo.getAddress());
                slogon.setText(eventInfo.getSlogon());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void initData() {
        // loadData is the only work initData does, and it runs each time the view is created.
        loadData();
    }

    @Override
    public void loadData() {
        getData();

        // The update check runs after the event request has been started, without waiting for its
        // result.
        new UpdateUtil(mContext).checkUpdate();


    }

    private void locationAction(){
        //注册监听函数
        mLocClient.registerLocationListener( this );
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        // Coordinates are requested in the bd09ll system, which is the system the latitude and
        // longitude shown later use.
        option.setCoorType("bd09ll");     //设置坐标类型
        option.setScanSpan(500);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Null fixes are skipped. The first accepted fix logs the city, shows latitude and
        // longitude in a message, and stops the client.
        if (bdLocation == null || !isFirstLoc)
            return;
        LogUtil.e("BaseFragment","city:"+bdLocation.getCity());
        showMsg(bdLocation.getLatitude()+"    :   "+bdLocation.getLongitude());
        mLocClient.stop();
    }

    @Override
    public void onClick(View v) {

    }

    private void getData(){
        BaseRequest request = new BaseRequest();
        OtherTaskImpl.getInstance().execute(mContext, TaskName.OtherTaskName.GET_HOME_ACTIVITY, new AbstractTaskListener(true) {
            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                if (result == 0){
                    ResponseImpl baseResp = (ResponseImpl) bundle.getSerializable("data");
                    Object object = baseResp.getData();
                    if (object instanceof PagingList){
                        PagingList<EventInfo> list = (PagingList<EventInfo>) object;
                        // Items are appended to whatever the adapter already holds.
                        mAdapter.addAll(list.getContent());
                        // The middle item is selected, using integer division. For example, 5
                        // events select index 2, 4 events also select index 2, and an empty list
                        // selects 0.
                        fancyCoverFlow.setSelection(list.getContent().size() / 2);
                    }

                }else {
                    showErrorMsg(bundle);
                }
            }
        },mContext,request);
    }

}
