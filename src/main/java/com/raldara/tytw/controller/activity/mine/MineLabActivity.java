/*
 * Lets the user pick profile tags from categories the server provides and returns the chosen names
 * to the caller. initData starts the TAG_SCATEGORY request and copies the current user's tags.
 * When the request succeeds, user tags whose names still appear in some category are preselected
 * in selectedNames, and showView binds each category to one of three grids. Taps in any grid
 * toggle names in that one shared list. The save menu item returns the list as the activity
 * result, sets isSave and finishes.
 */
package com.raldara.tytw.controller.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldara.coretool.util.ViewHolder;
import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.domain.mine.TagCategorySimple;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.other.Tag;
import com.raldara.tytw.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签
 */
public class MineLabActivity extends BaseActivity {

    /**
     * Maps each existing user tag that still appears in a loaded category to true; it is filled
     * only in the loadingLab callback.
     */
    private Map<Tag, Boolean> tagMap = new HashMap<>();

    /**
     * Set to true just before the screen finishes through the save item; being static, it is
     * shared by every instance of this activity.
     */
    public static boolean isSave;

    private List<TagCategorySimple> totalTags; //总共的标签列表

    private List<Tag> tags; //已有的标签列表

    private GridView mYear;

    private GridView mConstellation;

    private GridView mFeature;

    private ArrayList<String> name = new ArrayList<>();

    /**
     * Names of the selected tags across all three grids. They are seeded from the user's tags in
     * loadingLab, toggled by grid taps and returned by save. Membership is by name, so tags with
     * equal names count as one selection.
     */
    private ArrayList<String> selectedNames = new ArrayList<>();

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.mine_lab_activity);
    }

    @Override
    protected void initView() {
        setToolBar(R.string.setting_title);

        mYear = findViewById(R.id.year);

        mConstellation = findViewById(R.id.constellation);

        mFeature = findViewById(R.id.feature);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Every item, not only save, is reported as handled by returning true.
        switch (item.getItemId()) {

            case R.id.save:

                // setResult inside save has to run before finish, or the caller would not receive
                // the selected names.
                save();

                isSave = true;

                finish();

                break;
        }
        return true;
    }


    @Override
    protected void initData() {

        loadingLab();

        User user = UserUtil.getCurrentUser();

        // tags stays null when there is no current user or the user has no tags, and then the
        // loadingLab callback preselects nothing; new ArrayList keeps later changes off the user's
        // own list.
        if (user != null && user.getTags() != null) {

            tags = new ArrayList<>(user.getTags());

        }
    }


    private void loadingLab() {

        setLoadingViewVisible();

        MineTaskImpl.getInstance().execute(this, TaskName.MineTaskName.TAG_SCATEGORY, new AbstractTaskListener() {
            @Override
            public void onFinish(Bundle data) {

                // A result of 0 means success; any other value is passed with the same bundle to
                // showErrorMsg.
                int result = data.getInt("result");

                setLoadingViewGone();

                if (result == 0) {

                    ResponseImpl baseResp = (ResponseImpl) data.getSerializable("data");

                    Object responseObj = baseResp.getData();

                    // Only a list payload is shown, cast unchecked to category objects; any other
                    // payload leaves the grids empty, though the loading view is still hidden.
                    if (responseObj instanceof ArrayList) {

                        totalTags = (List<TagCategorySimple>) responseObj;

                        if (tags != null) {

                            // Existing tags that no category offers any more are left out of
                            // selectedNames, so saving drops them.
                            for (Tag mTag : tags) {

                                // This local flag shadows the static isSave field and only records
                                // whether the tag was found in some category.
                                boolean isSave = false;

                                // Matching is by name only, and the loops keep scanning after a
                                // hit. Example: user tag A with categories [A, B] and [C] sets the
                                // flag in the first category, so A is kept and preselected.
                                for (TagCategorySimple mTagCategorySimple : totalTags) {

                                    for (Tag tag : mTagCategorySimple.getTags()) {

                                        if (tag.getName().equals(mTag.getName())) {

                                            isSave = true;

                                        }
                                    }

                                }

                                if (isSave) {

                                    tagMap.put(mTag, true);

                                    selectedNames.add(mTag.getName());

                                }
                            }
                        }


                        // Runs after selectedNames is filled, so the first bind already shows the check
                        // icons.
                        showView(totalTags);
                    }

                    setLoadingViewGone();

                } else {

                    showErrorMsg(data);
                }

            }
        }, mContext);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Builds one TagAdapter per category and binds it by category id: 1 to mYear, 2 to
     * mConstellation, 3 to mFeature. Categories with any other id are not shown, and a later
     * category with the same id replaces the earlier adapter.
     */
    private void showView(List<TagCategorySimple> list) {

        for (TagCategorySimple tag : list) {

            TagAdapter adapter = new TagAdapter(tag.getId(), tag.getName());

            adapter.addAll(tag.getTags());

            switch (tag.getId()) {

                case 1:

                    mYear.setAdapter(adapter);

                    break;
                case 2:

                    mConstellation.setAdapter(adapter);

                    break;
                case 3:

                    mFeature.setAdapter(adapter);

                    break;

            }

        }

    }

    /**
     * Returns the selected names under the common_key extra with RESULT_OK; setResult sends them
     * back to whichever activity started this one for a result, whatever class the intent names.
     */
    private void save() {

        Intent intent = new Intent(mContext, MineSettingActivity.class);
        intent.putExtra("common_key", selectedNames);

        setResult(RESULT_OK, intent);

    }


    /**
     * Lists the tags of one category. The id and name are stored at construction, while selection
     * state lives in the activity's shared selectedNames, not in the adapter.
     */
    class TagAdapter extends BaseAdapter {

        private int id;
        private String name;

        public TagAdapter(int id, String name) {
            this.id = id;
            this.name = name;
        }

        private List<Tag> mlist = new ArrayList<Tag>();

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int i) {
            return mlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Cells are recycled, so the text, the icon visibility and the click listener below
            // are set again on every bind to match the tag at position i.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.gridview_lab_item, null);
            }

            final TextView bg = ViewHolder.get(view, R.id.bg);
            final ImageView icon = ViewHolder.get(view, R.id.icon);


            final Tag tag = mlist.get(i);

            bg.setText(tag.getName());

            if (selectedNames.contains(tag.getName())) {

                icon.setVisibility(View.VISIBLE);

            } else {

                icon.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind so a recycled cell toggles its current tag,
            // and it changes the icon directly without rebinding the grid. Example: with
            // selectedNames [A, B], tapping A leaves [B] and hides A's icon.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (selectedNames.contains(tag.getName())) {

                        selectedNames.remove(tag.getName());

                        icon.setVisibility(View.GONE);

                    } else {

                        selectedNames.add(tag.getName());

                        icon.setVisibility(View.VISIBLE);
                    }

                }
            });


            return view;
        }

        /**
         * Appends the tags and notifies the grid so it rebinds; showView calls this once for each
         * new adapter.
         */
        private void addAll(List<Tag> list) {
            mlist.addAll(list);
            notifyDataSetChanged();

        }


    }

}
