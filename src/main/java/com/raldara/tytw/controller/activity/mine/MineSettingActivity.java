/*
 * Shows a user profile and lets the signed-in user edit their own. initData loads either the
 * signed-in user (id 0) or another user by id through MineTaskImpl, and showView fills the name,
 * sex, city, age, tag and avatar views from the returned User. On the owner's profile, taps open a
 * sex picker popup, an image picker, a tag screen and a password screen. Picked photos come back
 * through onActivityResult into url_list, and tag lists into tagName_change. The save menu item
 * uploads the newest picked photo first when there is one. saveUserInfo then sends mEditeUser and,
 * on success, reloads the user and closes the screen.
 */
package com.raldara.tytw.controller.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;
import com.raldara.coretool.util.ViewHolder;
import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.adapter.BaseListOldAdapter;
import com.raldara.tytw.domain.mine.EditeUser;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.other.Img;
import com.raldara.tytw.domain.other.Tag;
import com.raldara.tytw.util.ImageUtil;
import com.raldara.tytw.util.LogUtil;
import com.raldara.tytw.util.UserUtil;


import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class MineSettingActivity extends BaseActivity {

    /**
     * Profile id read from the common_key extra. 0, which is also the default when the extra is
     * absent, means the signed-in user.
     */
    private long id;
    private User user;
    private ImageView mPhoto;
    private TextView mSex_content;
    private EditText mUserName, mYear, mLocation;
    private TextView mSex, mLab;
    private ArrayList<String> list_sex;
    private String url;
    /**
     * Local file paths of photo picks that decoded successfully, newest at index 0. Only that
     * first entry is uploaded on save.
     */
    private ArrayList<String> url_list = new ArrayList<>();
    private Button mPassWord;
    private File mFile = null;
    private Uri uri;
    private int type;
    /**
     * Last path segment of the picked photo's URI, sent along with the upload as the file name.
     */
    private String mFile_name;
    /**
     * Tag names taken from the loaded user's tags. saveUserInfo sends these only when
     * tagName_change is empty.
     */
    private ArrayList<String> tagNames = new ArrayList<>();
    /**
     * Tag names returned by request 10002, or copied from the signed-in user's profile on load.
     * When non-empty, this list wins over tagNames on save.
     */
    private ArrayList<String> tagName_change = new ArrayList<>();
    private ArrayList<Tag> tags;
    /**
     * Request object reused across save attempts, so an avatar id set by an earlier save or upload
     * stays in it.
     */
    private EditeUser mEditeUser = new EditeUser();


    @Override
    protected void createActivityImpl() {
        id = getIntent().getLongExtra("common_key", 0);
        setContentView(R.layout.activity_personal_detail);
    }

    @Override
    protected void initView() {
        setLoadingViewVisible();
        setToolBar(R.string.setting_title);
        mPhoto = findViewById(R.id.user_photo);
        mUserName = findViewById(R.id.userName);
        mYear = findViewById(R.id.year);
        mSex = findViewById(R.id.sex);
        mSex_content = findViewById(R.id.sex_content);
        mLocation = findViewById(R.id.location);
        mLab = findViewById(R.id.lab);
        mPassWord = findViewById(R.id.password);
        // Edit controls get click listeners only on the signed-in user's own profile (id 0 or the
        // user's id), so other users' profiles stay read-only.
        if (UserUtil.getCurrentUser() != null) {
            if (id == 0 || id == UserUtil.getCurrentUser().getId()) {
                mSex.setOnClickListener(this);
                mPhoto.setOnClickListener(this);
                mLab.setOnClickListener(this);
                mPassWord.setOnClickListener(this);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.save:
                // Saving repeats the owner check from initView, so on other profiles the menu item
                // only shows a message.
                if (UserUtil.getCurrentUser() != null && (id == 0 || id == UserUtil.getCurrentUser().getId())) {
                    setLoadingViewVisible();
                    if (user != null && user.getAvatar() != null) {
                        // Starts from the current avatar id, so a save without a new photo keeps
                        // the existing one. A successful upload overwrites this id before saving.
                        mEditeUser.setAvatarId(Integer.valueOf(""
                                + user.getAvatar().getId()));
                    }
                    // A picked photo is uploaded first, and saveUserInfo then runs from the upload
                    // callback with the new avatar id. Index 0 holds the most recent pick.
                    if (!url_list.isEmpty()) {
                        getImgId(url_list.get(0));
                    } else {
                        saveUserInfo();
                    }
                } else {
                    showMsg("不是当前用户不能编辑");
                }

                break;
        }
        return true;

    }

    @Override
    protected void initData() {
        // Only the id-0 path copies tags into tagName_change and stores the user through
        // UserUtil.setInstance. Any other id just displays that user.
        if (id == 0) {
            getUserInfo();
        } else {
            getAuthorInfo(id);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_photo:
                getPhoto();
                break;
            case R.id.sex:
                // type 0 tells the popup's item listener to write the tapped entry into
                // mSex_content.
                type = 0;
                list_sex = new ArrayList<String>();
                list_sex.add("男");
                list_sex.add("女");
                createPopwindow(list_sex);
                break;
            case R.id.lab:
                UIControl.Common.startForResultMineLabActivity(mContext);
                break;
            case R.id.password:
                UIControl.Common.startMineChangePassword(mContext);
                break;
        }
    }

    /**
     * Builds a focusable, full-width popup listing the given strings, centred on screen. When type
     * is 0, the item listener reads the chosen text from list_sex rather than from the list
     * argument.
     */
    private void createPopwindow(ArrayList<String> list) {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.add_art_sex_popwindow, null);

        ListView mListView = v.findViewById(R.id.listView);
        mListView.setDividerHeight(0);
        PopWindowAdapter adapter = new PopWindowAdapter(mContext);
        adapter.addAll(list);
        mListView.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that taps outside the
        // popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {

                // type 0 writes the tapped entry into the sex text and closes the popup; type 1
                // only closes it.
                if (type == 0) {
                    mSex_content.setText(list_sex.get(i));
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
                if (type == 1) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }

            }
        });
    }


    private void getPhoto() {
        Intent intent1 = new Intent();
        intent1.setType("image/*");
        intent1.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 10001 routes the chosen image into the photo branch of onActivityResult.
        startActivityForResult(intent1, 10001);
    }

    /**
     * Loads the signed-in user. On success its tag names are appended to tagName_change, the user
     * is stored through UserUtil.setInstance and the views are filled. On failure the error view
     * retries this same call.
     */
    private void getUserInfo() {
        setLoadingViewVisible();
        MineTaskImpl.getInstance().execute(MineSettingActivity.this,
                TaskName.MineTaskName.GET_USER_INFO,
                new AbstractTaskListener() {
                    @Override
                    public void onFinish(Bundle resultData) {
                        // A result of 0 means success; any other value is reported through
                        // showErrorMsg and replaced by a retryable error view.
                        int result = resultData.getInt("result");
                        setLoadingViewGone();
                        if (result == 0) {

                            // The payload is used only if it is a User. Any other payload leaves
                            // the screen unchanged apart from hiding the loading view.
                            ResponseImpl baseResp = (ResponseImpl) resultData
                                    .getSerializable("data");
                            Object object = baseResp.getData();
                            if (object instanceof User) {
                                user = (User) object;
                                if (user.getTags() != null
                                        && user.getTags().size() > 0) {
                                    for (Tag tag : user.getTags()) {
                                        tagName_change.add(tag.getName());
                                    }
                                }
                                UserUtil.setInstance(user);
                                showView(user);
                            }
                            setLoadingViewGone();
                        } else {
                            showErrorMsg(resultData);
                            setErrorViewVisible(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getUserInfo();
                                }
                            });
                        }
                    }
                }, mContext);

    }

    /**
     * Same flow as getUserInfo, but for the given id and without touching tagName_change or
     * UserUtil. As a result, showView fills tagNames from this user's own tags.
     */
    private void getAuthorInfo(final long id) {
        setLoadingViewVisible();
        MineTaskImpl.getInstance().execute(MineSettingActivity.this,
                TaskName.MineTaskName.GET_USER_BY_ID,
                new AbstractTaskListener() {
                    @Override
                    public void onFinish(Bundle resultData) {
                        int result = resultData.getInt("result");
                        setLoadingViewGone();
                        if (result == 0) {

                            ResponseImpl baseResp = (ResponseImpl) resultData
                                    .getSerializable("data");
                            Object object = baseResp.getData();
                            if (object instanceof User) {
                                user = (User) object;
                                showView(user);
                            }
                            setLoadingViewGone();
                        } else {
                            showErrorMsg(resultData);
                            setErrorViewVisible(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getAuthorInfo(id);
                                }
                            });
                        }
                    }
                }, mContext, id);

    }

    /**
     * Copies the city, name and sex text into mEditeUser, then picks tagName_change if it is
     * non-empty and tagNames otherwise. Age is parsed only when the field is non-empty. An
     * unparsable age such as "2a" hides the loading view, shows a message and returns before
     * anything is sent.
     */
    private void saveUserInfo() {
        mEditeUser.setCity(mLocation.getText().toString());
        mEditeUser.setName(mUserName.getText().toString());
        mEditeUser.setSex(mSex_content.getText().toString());
        if (tagName_change.size() > 0) {
            mEditeUser.setTags(tagName_change);
        } else {
            mEditeUser.setTags(tagNames);
        }
        LogUtil.d("BaseActivity", "mYear.getText().toString():" + mYear.getText().toString());
        if (mYear.getText().toString() != null && !mYear.getText().toString().equals("")) {
            try {
                mEditeUser.setAge(Integer.valueOf(mYear.getText().toString()));
            } catch (NumberFormatException e) {
                setLoadingViewGone();
                showMsg("年龄格式不正确");
                return;
            }
            LogUtil.d("BaseActivity", "mEditeUser.getAge()" + mEditeUser.getAge());
        }

        MineTaskImpl.getInstance().execute(MineSettingActivity.this,
                TaskName.MineTaskName.EDIT_USER_INFO,
                new AbstractTaskListener() {
                    @Override
                    public void onFinish(Bundle resultData) {
                        int result = resultData.getInt("result");
                        setLoadingViewGone();
                        if (result == 0) {
                            // On success the signed-in user is reloaded, a confirmation is shown
                            // and the activity finishes. Failure keeps the screen open with the
                            // entered values.
                            getUserInfo();
                            showMsg("保存成功");
                            setLoadingViewGone();
                            finish();
                        } else {
                            setLoadingViewGone();
                            showErrorMsg(resultData);
                        }
                    }
                }, mContext, mEditeUser);

    }

    /**
     * Only non-empty fields overwrite the views, so blank server values leave the layout's
     * defaults in place.
     */
    private void showView(User user) {
        if (user.getName() != null && !"".equals(user.getName())) {
            mUserName.setText(user.getName());
        }
        if (user.getSex() != null && !"".equals(user.getSex())) {
            mSex_content.setText(user.getSex());
        }
        if (user.getCity() != null && !"".equals(user.getCity())) {
            mLocation.setText(user.getCity());
        }
        // An age of 0 counts as unset and leaves the age field as it is.
        if (user.getAge() != 0 && !"".equals(user.getAge())) {
            mYear.setText(user.getAge() + "");
        }
        // When tagName_change holds names, the label lists them, each followed by a comma. For
        // example, tags a and b show as "a,b,".
        if (tagName_change.size() > 0) {
            tagNames = tagName_change;
            String names = "";
            tagNames = new ArrayList<String>();
            tags = new ArrayList<Tag>(user.getTags());
            for (String name : tagName_change) {
                names += name + ",";
            }
            mLab.setText(names);
        } else if (tagName_change.size() == 0 && user.getTags() != null && user.getTags().size() > 0) {
            tags = new ArrayList<Tag>(user.getTags());
            {
                String names = "";
                for (Tag tag : tags) {
                    names += tag.getName() + ",";
                    // Kept as the fallback a save sends, so the shown tags stay.
                    tagNames.add(tag.getName());
                }
                mLab.setText(names);
            }
        } else {
            mLab.setText("个性标签");
        }
        // Uses a 200x200 scaled address of the avatar path, and default_icon if loading fails.
        // With no avatar path, the default user photo is shown instead.
        if (user.getAvatar() != null && user.getAvatar().getPath() != null &&
                !user.getAvatar().getPath().equals("")) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.default_icon);
            String url = ImageUtil.getScaleImageAddress(user.getAvatar()
                    .getPath(), "200x200");
            Glide.with(mContext).load(url).centerCrop().error(drawable)
                    .into(mPhoto);

        } else {
            mPhoto.setImageResource(
                    R.drawable.default_user_photo_);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10002 carries a list of tag names under common_key. A non-empty list replaces
        // tagName_change and the label. An empty list only changes the label text and keeps the
        // previous tagName_change.
        if (requestCode == 10002 && resultCode == RESULT_OK) {
            List<String> tags = (List<String>) data.getSerializableExtra("common_key");
            if (tags.size() > 0) {
                String names = "";
                tagName_change = new ArrayList<String>();
                for (String name : tags) {
                    tagName_change.add(name);
                    names += name + ",";
                }
                mLab.setText(names);
            } else {
                mLab.setText("个性签名");
            }

        }
        if (10001 == requestCode) {
            if (resultCode == RESULT_OK) {
                uri = data.getData();
                Log.i("tag", "uri:" + uri);
                // The file name is the last segment of the URI path; for example, a path of a/b/c
                // gives "c".
                String[] str = uri.getPath().split("/");
                mFile_name = str[str.length - 1];
                if (uri != null) {
                    url = "";
                    try {
                        // The URI is resolved to a local file path. An empty path or any exception
                        // shows an error message and records nothing.
                        url = ImageUtil.uri2filePath(uri, mContext);
                        Bitmap bitmap = null;
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                File file = new File(url);

                                FileInputStream inputStream = new FileInputStream(file);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                // The sample size follows the byte count from getFileSizes. Above
                                // 2000 and below 10000 gives 80; 10000 up to below 50000 gives 10;
                                // above 50000 gives 5. 2000 or less, or exactly 50000, keeps the
                                // default. For example, a 20000-byte file decodes with
                                // inSampleSize 10.
                                if (2000 < getFileSizes(file) && getFileSizes(file) < 10000) {
                                    options.inSampleSize = 80;
                                } else if (10000 <= getFileSizes(file)
                                        && getFileSizes(file) < 50000) {
                                    options.inSampleSize = 10;
                                } else if (getFileSizes(file) > 50000) {
                                    options.inSampleSize = 5;
                                }
                                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                                inputStream.close();
                                mPhoto.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showMsg("图片出错");
                            }

                            // Only a successful decode records the path, inserted at index 0 so
                            // the next save uploads the newest pick.
                            if (bitmap != null) {
                                url_list.add(0, url);
                                LogUtil.i("tag", "bitmap:" + bitmap);
                            }
                        } else {
                            showMsg("图片出错");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMsg("图片出错");
                    }
                }
            }
        }

    }

    /**
     * Returns available() from a fresh stream on the file, used here as its size in bytes. For a
     * missing file it creates an empty file and returns 0.
     */
    public long getFileSizes(File f) throws Exception {
        long s = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            s = fis.available();
            fis.close();
        } else {
            f.createNewFile();
            System.out.println("文件不存在");
        }
        return s;
    }

    /**
     * Uploads the file at url under mFile_name with the UP_LOADIMG task. On failure it hides the
     * loading view and shows the error without saving.
     */
    private void getImgId(String url) {
        setLoadingViewVisible();
        File file = new File(url);
        MineTaskImpl.getInstance().execute(MineSettingActivity.this,
                TaskName.MineTaskName.UP_LOADIMG,
                new AbstractTaskListener(false) {
                    @Override
                    public void onFinish(Bundle resultData) {
                        int result = resultData.getInt("result");
                        // On success the avatar id is replaced and the save is chained, and the
                        // loading view stays up until saveUserInfo's callback hides it. If the data
                        // is not an Img, nothing further happens.
                        if (result == 0) {
                            ResponseImpl baseResp = (ResponseImpl) resultData
                                    .getSerializable("data");
                            Object object = baseResp.getData();
                            if (object instanceof Img) {
                                Img img = (Img) object;
                                LogUtil.d("BaseActivity", "图片上传成功");
                                mEditeUser.setAvatarId(Integer.valueOf(img
                                        .getId().toString()));

                                saveUserInfo();
                            }

                        } else {
                            setLoadingViewGone();
                            showErrorMsg(resultData);

                        }
                    }
                }, mContext, file, mFile_name);

    }

    /**
     * Renders each string of the popup list into the sex item layout, reusing the recycled view
     * when one is passed in.
     */
    class PopWindowAdapter extends
            BaseListOldAdapter<String> {

        public PopWindowAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(
                        mContext).inflate(
                        R.layout.add_art_popwindow_sex_item,
                        null);

            }

            android.widget.TextView sexText = ViewHolder.get(
                    view, R.id.sex);
            sexText.setText(mList.get(i));
            return view;
        }

        @Override
        public void displayImage(ImageView view, Object item) {

        }
    }

}
