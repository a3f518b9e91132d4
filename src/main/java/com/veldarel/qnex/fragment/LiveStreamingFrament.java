/*
 * Lists live-streaming rooms fetched by LiveStreamingPresenter and opens BaseStreamingActivity for
 * a tapped room once camera, audio and storage permissions are held. onCreateView first calls
 * initview, which builds the list, the adapter and the presenter and checks permissions. It then
 * reads the access token from the host activity's intent extras and requests the room list only
 * when the token is non-empty, so initview must run first. The authorized flag holds the
 * permission state and is set by verifyPermissions and onRequestPermissionsResult.
 * onLiveStreamingSuccess replaces the room list when rtnCode is 0, and the item click handler
 * reads that same field.
 */
package com.veldarel.qnex.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.veldarel.appbase.app.BaseSupportFragment;
import com.veldarel.qnex.R;
import com.veldarel.qnex.activity.BaseStreamingActivity;
import com.veldarel.qnex.activity.NavigationBarActivity;
import com.veldarel.qnex.fragment.adapter.LiveStreamingAdapter;
import com.veldarel.qnex.mpv.dto.LiveStreamingDto;
import com.veldarel.qnex.mpv.presenter.LiveStreamingPresenter;
import com.veldarel.qnex.mpv.view.ILiveStreamingView;
import com.veldarel.qnex.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveStreamingFrament extends BaseSupportFragment implements ILiveStreamingView {
    private ImageView reliveBack;
    private LiveStreamingDto liveStreamingDto;
    private RecyclerView recyclerViewLiveRoom;
    private LiveStreamingAdapter liveStreamingAdapter;
    /**
     * Starts empty, so the check in onCreateView skips the request when the intent carries no
     * token.
     */
    private String accessToken = "";
    /**
     * Backs the adapter. It is replaced by the loaded list on each successful load, so click
     * positions index the same data the adapter shows.
     */
    private List<LiveStreamingDto.MsgBodyBean> liveStreamingRoomList = new ArrayList<>();
    private LiveStreamingPresenter presenter;
    /**
     * True only after all three permissions are confirmed; a tap without it asks for permissions
     * again instead of opening the stream.
     */
    private boolean authorized = false;
    private static final int REQUEST_STREAM = 1;
    /**
     * Order matters: onRequestPermissionsResult checks grantResults indices 0 to 2 against these
     * three entries.
     */
    private static String[] PERMISSIONS_STREAM = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_live_streaming_room,container,false);
        initview(view);
        Intent intent = mActivity.getIntent();
        // The token comes only from the activity's intent extras under
        // NavigationBarActivity.ACCESSTOKEN.
        if(intent.getExtras() != null){
           Bundle bundle = intent.getExtras();
           if (bundle.containsKey(NavigationBarActivity.ACCESSTOKEN)){
               accessToken = (String) bundle.get(NavigationBarActivity.ACCESSTOKEN);

           }
        }
        Log.e("我拿到了token", "onCreateView: " + !"".equals(accessToken));
        // presenter is already set here because initview created it above.
        if (accessToken != null && !"".equals(accessToken)){
            presenter.selectLiveStreamingList(accessToken);
        }
        return view;
    }

    private void initview(View view) {
        reliveBack = view.findViewById(R.id.reliveBack);
        reliveBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToTop();
            }
        });
        //获取live_room_list
        recyclerViewLiveRoom = view.findViewById(R.id.recy_live_room_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerViewLiveRoom.setLayoutManager(layoutManager);
        // The adapter starts with the empty list, so nothing shows until onLiveStreamingSuccess
        // supplies data.
        liveStreamingAdapter = new LiveStreamingAdapter(liveStreamingRoomList);
        recyclerViewLiveRoom.setAdapter(liveStreamingAdapter);

        //接口请求数据
        presenter = new LiveStreamingPresenter(getContext(), this);

        liveStreamingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps on rooms whose state equals 1.0 are ignored.
                if (liveStreamingRoomList.get(position).getState() != 1.0) {
                    if (authorized) {
                        // The stream address is the room's address and key joined by a slash, so
                        // address A and key k give A/k. It is passed under RTMPADDR, with the room
                        // name under roomName.
                        String rtmpaddr = liveStreamingRoomList.get(position).getAddress() +"/"+ liveStreamingRoomList.get(position).getKey();
                        Intent intent = new Intent(getContext(), BaseStreamingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(BaseStreamingActivity.RTMPADDR, rtmpaddr);
                        bundle.putString("roomName", liveStreamingRoomList.get(position).getLiveName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        verifyPermissions();
                    }
                }
            }
        });
        // Permissions are checked, and requested if missing, as soon as the view is built and
        // before any tap.
        verifyPermissions();
    }

    public void verifyPermissions() {

        int cameraPermission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        int audioPermission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO);
        int storagePermission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // All three must be granted; if any one is missing, the whole set is requested.
        if (cameraPermission == PackageManager.PERMISSION_GRANTED &&
                audioPermission == PackageManager.PERMISSION_GRANTED &&
                storagePermission == PackageManager.PERMISSION_GRANTED) {
            authorized = true;

        } else {

            // We don't have permission so prompt the user
            requestPermissions(
                    PERMISSIONS_STREAM,
                    REQUEST_STREAM
            );
            authorized = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STREAM) {
            // Needs at least three results. An empty array from an interrupted request, or any
            // denial, leaves authorized unchanged.
            if (grantResults.length > 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                authorized = true;
            }
        }
    }

    @Override
    protected void onNetworkChange(boolean networkEnable) {

    }

    @Override
    public void onNoInternet() {

    }

    public void skipToTop() {
        getFragmentManager().popBackStack();
    }

    @Override
    public <T> void onLiveStreamingSuccess(T result, String methodTag) {
        Log.e("返回的数据是", "onLiveStreamingSuccess: " + result.toString());
        // The result's toString is parsed as JSON into LiveStreamingDto; a non-zero rtnCode keeps
        // the current list.
        liveStreamingDto = GsonUtil.GsonToBean(result.toString(), LiveStreamingDto.class);
        double rtnCode = liveStreamingDto.getRtnCode();
        if (rtnCode == 0) {
            liveStreamingRoomList = liveStreamingDto.getMsgBody();
            liveStreamingAdapter.setNewData(liveStreamingRoomList);
        }
    }

    @Override
    public <T> void onLiveStreamingFailed(T msg) {

    }

    @Override
    public <E> void onLiveStreamingError(E error) {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onBackPressedEx() {
        return false;
    }
}
