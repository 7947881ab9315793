/*
 * Shows the full detail of one event and lets the user join it or post a comment on it.
 * getInstance stores the EventInfo in the arguments, and onCreateView binds the views and then
 * calls initData, which fetches fresh detail by id through getEventDetail. The fetched EventInfo
 * is kept in eventDetail and drawn by displayData, which also fills the promoter photo, up to four
 * member slots and up to three comment slots. The click handlers for joining, commenting, tags,
 * members and comments all read eventDetail, so they depend on a successful load. Join and comment
 * requests run as async tasks whose callbacks update the views in place.
 */
package com.raldara.tytw.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.OtherTaskImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.activity.event.EventDetailActivity;
import com.raldara.tytw.controller.fragment.base.BaseFragment;
import com.raldara.tytw.controller.view.EventCommentView;
import com.raldara.tytw.controller.view.EventMemberView;
import com.raldara.tytw.controller.view.UserCircleImageView;
import com.raldara.tytw.domain.BaseRequest;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.order.Order;
import com.raldara.tytw.domain.other.Comment;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.util.EventUtil;
import com.raldara.tytw.util.ImageUtil;
import com.raldara.tytw.util.LogUtil;

import java.util.List;

public class EventDetailFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * Event returned by the server. It is null until getEventDetail succeeds, and join, send, tags
     * and the count links read it.
     */
    private EventInfo eventDetail;
    private TextView time;
    private TextView address;
    private TextView price;
    private TextView tags;
    private TextView userName;
    private TextView event_join_num;
    private TextView event_comment_num;
    private TextView description;
    /**
     * Promoter of the shown event, set in displayUserPhoto and passed on when the photo is tapped.
     */
    private User user;
    private EditText msg;
    private Button join_btn;
    private UserCircleImageView userPhoto;
    private View rootView;
    private View comment_layout;
    private LinearLayout mEventContent;

    /**
     * The EventInfo goes in under "common_key", and initData reads it back from there, so the
     * fragment must be built through this factory.
     */
    public static EventDetailFragment getInstance(EventInfo info){
        EventDetailFragment mFragment = new EventDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("common_key",info);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_detail,container,false);
        // initView runs before initData because the load callback writes into the views bound
        // here.
        initView(rootView);
        initData();
        return rootView;
    }


    @Override
    protected void initView(View rootView) {
        time = rootView.findViewById(R.id.time);
        address = rootView.findViewById(R.id.address);
        price = rootView.findViewById(R.id.price);
        tags = rootView.findViewById(R.id.tags);
        userPhoto = rootView.findViewById(R.id.user_photo);
        userPhoto.setOnClickListener(this);
        userName = rootView.findViewById(R.id.user_name);
        event_join_num = rootView.findViewById(R.id.event_join_num);
        event_comment_num = rootView.findViewById(R.id.event_comment_num);
        description = rootView.findViewById(R.id.description);
        join_btn = rootView.findViewById(R.id.join_btn);
        msg = rootView.findViewById(R.id.message);

        comment_layout = rootView.findViewById(R.id.comment_layout);
        // Every clickable view in the layout uses this fragment as its listener, and onClick
        // dispatches on the view id.
        rootView.findViewById(R.id.send).setOnClickListener(this);
        rootView.findViewById(R.id.join_btn).setOnClickListener(this);
        event_comment_num.setOnClickListener(this);
        event_join_num.setOnClickListener(this);
        tags.setOnClickListener(this);

        // 去除输入法补的触摸事件
        mEventContent = rootView.findViewById(R.id.EventContent);
        mEventContent.setOnClickListener(this);

        rootView.findViewById(R.id.promotor).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Only the id of this argument matters, because the full detail is fetched again from the
        // server.
        EventInfo eventInfo = (EventInfo) getArguments().getSerializable("common_key");
        getEventDetail(eventInfo);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Branches that navigate pass eventDetail or its id, so they read what the last successful
        // load returned.
        switch (v.getId()){
            case R.id.user_photo:
                LogUtil.d("BaseFragment","user------"+user.toString());
                LogUtil.d("BaseFragment","user------"+user.getId());
                UIControl.Common.startOtherUserPageActivity(mContext,user);
                break;
            case R.id.join_btn:
                join();
                break;
            case R.id.send:
                // An empty input shows a prompt asking for comment text instead of sending an
                // empty comment.
                if (msg.length() <= 0){
                    showMsg("请输入评论内容");
                }else {
                    addEventComment(eventDetail);
                }
                break;
            case R.id.event_comment_num:
                UIControl.Event.startEventCommentActivity(mContext,eventDetail.getId());
                break;
            case R.id.EventContent:
                // Tapping the content area closes the soft keyboard. The flag 0 requests a hide
                // with no extra conditions.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEventContent.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.tags:
                // A null or empty tag list shows a "no tags" message instead of opening the tags
                // screen.
                if (eventDetail.getActivityTags() == null || eventDetail.getActivityTags().isEmpty()){
                    showMsg("暂无标签");
                }else {
                    UIControl.Event.startEventTagsActivity(mContext,eventDetail);
                }
                break;
            case R.id.event_join_num:
                UIControl.Event.startEventMemberActivity(mContext,eventDetail.getId());
                break;
            case R.id.promotor:
                UIControl.Common.startOtherUserPageActivity(mContext,eventDetail.getPromoter());
                break;

        }
    }

    public void displayData(EventInfo eventInfo) {

        // The first matching case sets the layout: a participant gets the comment box and no join
        // button, an event past its end date gets a disabled "event ended" button, and a full
        // event gets a disabled "quota full" button.
        if(eventInfo.isParticipated()){
            comment_layout.setVisibility(View.VISIBLE);
            join_btn.setVisibility(View.GONE);
        }else if(System.currentTimeMillis() > eventInfo.getEndDate()){
            comment_layout.setVisibility(View.GONE);
            join_btn.setVisibility(View.VISIBLE);
            join_btn.setText("活动结束");
            join_btn.setEnabled(false);
        } else{
            // Full means planned places are no more than current participants. For example,
            // planned 10 with 10 participants disables the button, while 10 with 9 leaves it
            // enabled.
            if(eventInfo.getPlannedEnrollment() <= eventInfo.getActivityParticipantsSize()){
                comment_layout.setVisibility(View.GONE);
                join_btn.setVisibility(View.VISIBLE);
                join_btn.setText("名额已满");
                join_btn.setEnabled(false);
            }else{
                join_btn.setVisibility(View.VISIBLE);
            }
        }

        String startTime = EventUtil.parseTime(eventInfo.getStartDate());
        String endTime = EventUtil.parseTime(eventInfo.getEndDate());
        // The string resources are format templates rendered through Html.fromHtml, so they can
        // carry markup around the inserted values.
        time.setText(Html.fromHtml(getString(R.string.event_time,startTime + " - " + endTime)));
        address.setText(Html.fromHtml(getString(R.string.event_address,eventInfo.getAddress())));
        price.setText(Html.fromHtml(getString(R.string.event_price,eventInfo.getPrice())));
        userName.setText(eventInfo.getPromoter().getName());
        String tagsStr = EventUtil.parseTags(mContext, eventInfo.getActivityTags());
        tags.setText(Html.fromHtml(getString(R.string.event_tags,tagsStr)));
        description.setText(eventInfo.getDescription());
        // Counts come from the server's size fields, not from the lengths of the top lists.
        event_join_num.setText(getString(R.string.event_join_num,eventInfo.getActivityParticipantsSize()));
        event_comment_num.setText(getString(R.string.event_comment_num,eventInfo.getActivityLogsSize()));

        displayUserPhoto(eventInfo);

        // Only four member slots exist. Users after index 3 are ignored, and with fewer users the
        // remaining slots are left as they were.
        List<User> users = eventInfo.getTopParticipants();
        for (int i = 0; i < users.size(); i++){
            if(i == 0){
                ((EventMemberView)rootView.findViewById(R.id.member1)).displayData(users.get(i));
            }else if(i == 1){
                ((EventMemberView)rootView.findViewById(R.id.member2)).displayData(users.get(i));
            }else if(i == 2){
                ((EventMemberView)rootView.findViewById(R.id.member3)).displayData(users.get(i));
            }else if(i == 3){
                ((EventMemberView)rootView.findViewById(R.id.member4)).displayData(users.get(i));
            }
        }

        displayComment(eventInfo);
    }

    private void displayComment(EventInfo eventInfo){
        List<Comment> comments = eventInfo.getTopComments();
        // Up to three comments fill the fixed slots in list order, so index 0 goes to comment1.
        // addEventComment relies on this when it inserts a new comment at the front.
        for (int i = 0; i < comments.size(); i++){
            if(i == 0){
                ((EventCommentView)rootView.findViewById(R.id.comment1)).displayData(comments.get(i));
            }else if(i == 1){
                ((EventCommentView)rootView.findViewById(R.id.comment2)).displayData(comments.get(i));
            }else if(i == 2){
                ((EventCommentView)rootView.findViewById(R.id.comment3)).displayData(comments.get(i));
            }
        }
    }

    private void displayUserPhoto(EventInfo eventInfo){
        user =  eventInfo.getPromoter();
        // The pixel sizes are joined as "WIDTHxHEIGHT" to request a scaled avatar. For example,
        // 120 and 120 give "120x120".
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.event_detail_width);
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.event_detail_height);
        // A missing avatar or an empty path falls back to the bundled default photo.
        if(user.getAvatar() == null || TextUtils.isEmpty(user.getAvatar().getPath())){
            userPhoto.setImageResource(R.drawable.default_user_photo_);
        }else {
            String url = ImageUtil.getScaleImageAddress(user.getAvatar().getPath(),
                    width + "x" + height);
            // Glide loads the image asynchronously, and centerCrop fills the circle view by
            // cropping the overflow.
            Glide.with(mContext).load(url)
                    .centerCrop()
                    .into(userPhoto);
        }
    }

    private void getEventDetail(final EventInfo eventInfo) {
        ((BaseActivity)mContext).setLoadingViewVisible();
        // The host is cast to BaseActivity here and to EventDetailActivity in the callback, so
        // this fragment needs that activity as its context.
        OtherTaskImpl.getInstance().execute(mContext, TaskName.OtherTaskName.GET_ACTIVITY_BY_ID, new AbstractTaskListener(true) {
            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                if (result == 0){
                    ResponseImpl baseResp = (ResponseImpl) bundle.getSerializable("data");
                    Object object = baseResp.getData();
                    // A success result whose data is not an EventInfo is treated as an error, and
                    // the loading view is hidden either way.
                    if (object instanceof EventInfo){
                        eventDetail = (EventInfo) object;
                        displayData(eventDetail);
                        ((EventDetailActivity)mContext).displayData(eventDetail);
                    }else {
                        showErrorMsg(bundle);
                    }
                    ((BaseActivity)mContext).setLoadingViewGone();
                }else {
                    ((EventDetailActivity)mContext).setErrorViewVisible(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getEventDetail(eventInfo);
                        }
                    });
                }

            }
        },mContext,eventInfo.getId());
    }


    public void addEventComment(final EventInfo eventInfo){
        // 快速发送时将输入法隐藏
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msg.getWindowToken(), 0); //强制隐藏键盘

        ((BaseActivity)getActivity()).setLoadingViewVisible();
        // The request carries the event id and the raw text from the input box.
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setCustomId(eventInfo.getId());
        baseRequest.setCustomData(msg.getText().toString());
        OtherTaskImpl.getInstance().execute(mContext, TaskName.OtherTaskName.ADD_ACTIVITY_COMMENTS, new AbstractTaskListener(true) {

            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                if (result == 0) {
                    ResponseImpl baseResp = (ResponseImpl) bundle.getSerializable("data");
                    Object object = baseResp.getData();
                    if (object instanceof Comment){
                        // The new comment goes to index 0, so displayComment shows it first and
                        // shifts older ones down one slot.
                        eventInfo.getTopComments().add(0,(Comment) object);
                    }

                    // The input is cleared only on success, so a failed send keeps the typed text.
                    msg.setText("");
                    // The count is bumped locally without a refetch. For example, 5 becomes 6 and
                    // is shown at once.
                    eventInfo.setActivityLogsSize(eventInfo.getActivityLogsSize() + 1);
                    event_comment_num.setText(getString(R.string.event_comment_num,eventInfo.getActivityLogsSize()));
                    displayComment(eventInfo);

                    showMsg("评论成功");
                }else {
                    showErrorMsg(bundle);
                }
                ((BaseActivity)getActivity()).setLoadingViewGone();
            }

        },mContext,baseRequest);
    }

    private void join(){
        ((BaseActivity)getActivity()).setLoadingViewVisible();
        OtherTaskImpl.getInstance().execute(mContext, TaskName.OtherTaskName.JOIN_ACTIVITY, new AbstractTaskListener(true) {
            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                if(result == 0){
                    ResponseImpl baseResp = (ResponseImpl) bundle.getSerializable("data");
                    // The response data is cast straight to Order, with no instanceof check as in
                    // the other callbacks.
                    Order order = (Order) baseResp.getData();
                    // State 0 opens the order detail screen. State 3 switches to the participant
                    // layout and shows an "already joined" message. Any other state only hides the
                    // loading view.
                    if( order.getState() == 0){
                        UIControl.Order.startOrderDetailActivity(mContext,order);
                    }else if(order.getState() == 3){
                        comment_layout.setVisibility(View.VISIBLE);
                        join_btn.setVisibility(View.GONE);
                        showMsg("已参加该活动");
                    }
                }else {
                    showErrorMsg(bundle);
                }
                ((BaseActivity)getActivity()).setLoadingViewGone();
            }
        },mContext,eventDetail.getId());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtil.d("BaseFragment", "Fragment+onTouch");
        // Touches on anything but an EditText close the keyboard. Returning true marks every touch
        // as consumed.
        if (!(v instanceof EditText)) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
        }
        return true;
    }
}
