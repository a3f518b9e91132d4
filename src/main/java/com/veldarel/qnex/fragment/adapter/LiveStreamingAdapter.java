/*
 * Binds each live-room entry to a live_streaming_item row. The room name is always shown, and the
 * item's state picks one of two styles: state 1 gets the dark background, the click icon, light
 * text and a visible ll_ishow with ic_more hidden, while any other state gets the opposite set.
 */
package com.veldarel.qnex.fragment.adapter;

import android.graphics.Color;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.veldarel.qnex.R;
import com.veldarel.qnex.mpv.dto.LiveStreamingDto;

import java.util.List;

public class LiveStreamingAdapter extends BaseQuickAdapter<LiveStreamingDto.MsgBodyBean, BaseViewHolder> {

    public LiveStreamingAdapter(List<LiveStreamingDto.MsgBodyBean> streamingDtoList){
        super(R.layout.live_streaming_item,streamingDtoList);

    }

    @Override
    protected void convert(BaseViewHolder helper, LiveStreamingDto.MsgBodyBean item) {
        helper.setText(R.id.room_name,item.getLiveName());
        // Both branches set all five properties, so a recycled row never keeps the look of the
        // state it showed before.
        if(item.getState()==1){
           helper.setBackgroundRes(R.id.ll_itemstyle,R.drawable.dark_live_room_list);
           helper.setImageResource(R.id.tv_icontv,R.mipmap.click_icon_stream);
            helper.setTextColor(R.id.room_name, Color.parseColor("#BFC5CA"));
            helper.getView(R.id.ll_ishow).setVisibility(View.VISIBLE);
            helper.getView(R.id.ic_more).setVisibility(View.GONE);
        }else{
            helper.setBackgroundRes(R.id.ll_itemstyle,R.drawable.live_room_list);
            helper.setImageResource(R.id.tv_icontv,R.mipmap.icon_stream);
            helper.setTextColor(R.id.room_name, Color.parseColor("#567188"));
            helper.getView(R.id.ll_ishow).setVisibility(View.GONE);
            helper.getView(R.id.ic_more).setVisibility(View.VISIBLE);
        }
    }
}
