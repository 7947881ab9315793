/*
 * Shows an event's tag names as a three-column grid of plain text cells. The grid is built in code
 * instead of being inflated, so onCreateView calls initView and initData itself. initData fills an
 * ArrayAdapter from the event that getInstance put in the arguments.
 */
package com.raldara.tytw.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.raldara.tytw.controller.fragment.base.BaseFragment;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.domain.other.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签墙: the event's tag names in a grid.
 */
public class EventTagsFragment extends BaseFragment {

    private GridView mGridView;

    public static EventTagsFragment getInstance(EventInfo info) {
        EventTagsFragment fragment = new EventTagsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("common_key", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is already the host activity here, because onAttach runs before onCreateView.
        GridView gridView = new GridView(mContext);
        // Converts 16 dp to pixels for this screen, for example 32 px at density 2.0, and uses it
        // as padding on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setNumColumns(3);
        initView(gridView);
        initData();
        return gridView;
    }

    @Override
    protected void initView(View rootView) {
        mGridView = (GridView) rootView;
    }

    @Override
    protected void initData() {
        // EventDetailFragment opens this page only for an event with tags.
        EventInfo eventInfo = (EventInfo) getArguments().getSerializable("common_key");
        List<String> names = new ArrayList<>();
        for (Tag tag : eventInfo.getActivityTags()) {
            names.add(tag.getName());
        }
        // simple_list_item_1 shows each name in one TextView, and names keep the order that
        // getActivityTags returns.
        mGridView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {

    }
}
