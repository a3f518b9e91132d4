/*
 * Popup window showing a list of options, each a map whose optionName value fills one row. The
 * constructor inflates the layout, binds lstvOptions through ButterKnife, fixes the width from a
 * dimension resource and lets the height follow the content. Subclasses fill optionList, then call
 * updateView; tapping any row only dismisses the window.
 */
package com.veldarel.qnex.popuwin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import butterknife.ButterKnife;

import com.veldarel.appbase.app.BasePopuWindow;
import com.veldarel.qnex.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 通用简单选项窗口
 * 适合简单数据展示 复杂数据 需要自定义 布局 及数据适配器
 */

public class SimpleOptionWin extends BasePopuWindow implements AdapterView.OnItemClickListener {

    ListView lstvOptions; //选项列表
    /**
     * from and to pair up by index: each map's optionName value is written into the txtvName view
     * of a row.
     */
    String[] from = {"optionName"};//取出map中的 键
    int[] to = {R.id.txtvName}; //填充 to 列表
    /**
     * The adapter keeps this list, so change it in place rather than replace it, or
     * notifyDataSetChanged will not see the new items.
     */
    List<Map<String, String>> optionList = new LinkedList<>(); //用于展示的列表

    SimpleAdapter adapter;

    public SimpleOptionWin(Context context) {
        this.context = context;
        mainView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_optionlist, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mainView.setLayoutParams(layoutParams);

        setContentView(mainView);

        setOutsideTouchable(true);
        //视图绑定
        mUnbinder = ButterKnife.bind(this, mainView);
        //设置窗口总宽度
        windowWidth = (int) context.getResources().getDimension(R.dimen.itemWidth_SimpleOption);
        setWidth(windowWidth);

        //直接包含listview 自适应高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体的背景
        setBackgroundDrawable(new BitmapDrawable());
    }


    /**
     * 初始化数据 具体数据另做填充
     */
    protected void loadOptions() {
    }

    /**
     * 更新 ui数据
     */
    protected void updateView() {
        if (adapter == null) {
            // The first call creates the adapter and attaches the click listener once; each later
            // call only refreshes the rows.
            adapter = new SimpleAdapter(context, optionList, R.layout.item_option, from, to);
            lstvOptions.setAdapter(adapter);
            lstvOptions.setOnItemClickListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化ui定义数据
     */
    private void initUI(View mainView) {

    }

    /**
     * 显示popu
     */
    public void show(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * 选项点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
    }
}
