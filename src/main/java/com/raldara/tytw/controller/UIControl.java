/*
 * Centralises screen navigation: each static method builds an explicit Intent for one target
 * activity, optionally attaches extras, and starts it from the given Context or Activity. The
 * methods are grouped by module in the nested classes Order, Event and Common. Most payloads
 * travel under the one extra key "common_key", but its value type differs per target (Serializable
 * object, long id or int), so each receiving activity must read it with the type its launcher puts
 * in. Two methods start for a result, which comes back through the caller's onActivityResult.
 */
package com.raldara.tytw.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raldara.tytw.controller.activity.GuildActivity;
import com.raldara.tytw.controller.activity.MainActivity;
import com.raldara.tytw.controller.activity.MainMineActivity;
import com.raldara.tytw.controller.activity.SystemSettingActivity;
import com.raldara.tytw.controller.activity.event.EventCommentActivity;
import com.raldara.tytw.controller.activity.event.EventDetailActivity;
import com.raldara.tytw.controller.activity.event.EventMemberActivity;
import com.raldara.tytw.controller.activity.event.EventTagsActivity;
import com.raldara.tytw.controller.activity.mine.AboutActivity;
import com.raldara.tytw.controller.activity.mine.AddAccountActivity;
import com.raldara.tytw.controller.activity.mine.AgreementWebViewActivity;
import com.raldara.tytw.controller.activity.mine.CollectionsUsersActivity;
import com.raldara.tytw.controller.activity.mine.MineChangePassword;
import com.raldara.tytw.controller.activity.mine.MineChangePasswordActivity;
import com.raldara.tytw.controller.activity.mine.MineForgetPasswordActivity;
import com.raldara.tytw.controller.activity.mine.MineLabActivity;
import com.raldara.tytw.controller.activity.mine.MineLoginActivity;
import com.raldara.tytw.controller.activity.mine.MineRegisterActivity;
import com.raldara.tytw.controller.activity.mine.MineSettingActivity;
import com.raldara.tytw.controller.activity.mine.WalletExtractMoneyActivity;
import com.raldara.tytw.controller.activity.mine.WalletManagerActivity;
import com.raldara.tytw.controller.activity.mine.WalletSelectBankActivity;
import com.raldara.tytw.controller.activity.order.OrderDetailActivity;
import com.raldara.tytw.domain.mine.BankCard;
import com.raldara.tytw.domain.other.EventInfo;

import java.io.Serializable;

/**
 * Description: 控制页面跳转相关类 <br>
 */
public class UIControl {

    /**
     * 用于订单模块页面跳转
     */
    public static class Order {

        /**
         * 跳转到 OrderDetailActivity 页面
         *
         * @param context
         * @param orderInfo
         */
        public static void startOrderDetailActivity(Context context, Serializable orderInfo) {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            // The order goes in as a Serializable extra under common_key, so OrderDetailActivity
            // has to read it back with getSerializableExtra and cast it.
            intent.putExtra("common_key", orderInfo);
            context.startActivity(intent);
        }
        /**
         * 跳转到 主界面的我的页面
         *
         * @param context
         */
        public static void startMainMineActivity(Context context) {
            // Opens MainMineActivity with no extras, unlike startUserPageActivity and
            // startOtherUserPageActivity, which pass a user payload to the same activity.
            Intent intent = new Intent(context, MainMineActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 活动模块页面跳转
     */
    public static class Event {

        /**
         * 跳转到 EventDetailActivity页面
         *
         * @param context
         */
        public static void startEventDetailActivity(Context context, EventInfo eventInfo) {
            Intent intent = new Intent(context, EventDetailActivity.class);
            // The whole EventInfo object travels under common_key, so the detail screen receives
            // the event rather than an id.
            intent.putExtra("common_key", eventInfo);
            context.startActivity(intent);
        }

        /**
         * 跳转到 活动评价页面
         *
         * @param context
         */
        public static void startEventCommentActivity(Context context, long eventId) {
            Intent intent = new Intent(context, EventCommentActivity.class);
            // Here common_key carries a long event id rather than an object, so
            // EventCommentActivity must read it as a long, for example with getLongExtra and a
            // default for when it is absent.
            intent.putExtra("common_key", eventId);
            context.startActivity(intent);
        }

        /**
         * 跳转到 活动报名页面
         *
         * @param context
         */
        public static void startEventMemberActivity(Context context, long eventId) {
            Intent intent = new Intent(context, EventMemberActivity.class);
            // Uses the same long-id convention as startEventCommentActivity, so
            // EventMemberActivity reads common_key as a long.
            intent.putExtra("common_key", eventId);
            context.startActivity(intent);
        }

        /**
         * 跳转到 活动标签设置页面
         *
         * @param context
         */
        public static void startEventTagsActivity(Context context, Serializable event) {
            Intent intent = new Intent(context, EventTagsActivity.class);
            // The event is passed as any Serializable under common_key; its concrete type is
            // whatever the caller supplies, and the tags screen must cast it accordingly.
            intent.putExtra("common_key", event);
            context.startActivity(intent);
        }
    }

    /**
     * 公用页面跳转
     */
    public static class Common {

        /**
         * 不做任何处理
         *
         * @param context
         */
        public static void startNetworkErrorActivityNewTask(Activity context) {
        }

        /**
         * 跳转到 MainActivity
         *
         * @param context
         */
        public static void startMainActivity(Activity context) {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        }

        /**
         * 跳转到 MainActivity 并携带用户信息
         *
         * @param context
         */
        public static void startMainActivity(Activity context, Serializable serializable) {
            Intent intent = new Intent(context, MainActivity.class);
            // The user object goes under "user_info", not common_key, so a receiver has to look it
            // up by that key.
            intent.putExtra("user_info", serializable);
            context.startActivity(intent);
        }

        /**
         * 跳转到 RegisterActivity
         *
         * @param context
         */
        public static void startRegisterActivity(Activity context) {
            Intent intent = new Intent(context, MineRegisterActivity.class);
            context.startActivity(intent);
        }

        /**
         * 跳转到 忘记密码Activity
         *
         * @param context
         */
        public static void startForgetPasswordActivity(Activity context) {
            Intent intent = new Intent(context, MineForgetPasswordActivity.class);
            context.startActivity(intent);
        }


        /**
         * 跳转到 WalletSelectBankActivity
         * @param context
         */
        public static void startSelectBankActivity(Activity context) {
            Intent intent = new Intent(context, WalletSelectBankActivity.class);
            context.startActivity(intent);
        }

        /**
         * 跳转到 MineLabActivity
         *
         * @param context
         */
        public static void startForResultMineLabActivity(Activity context) {
            Intent intent = new Intent(context, MineLabActivity.class);
            // The request code is fixed at 10002, and the caller's onActivityResult must test for
            // that exact value to pick up this screen's result.
            context.startActivityForResult(intent, 10002);
        }

        /**
         * 跳转到 AgreementWebViewActivity
         *
         * @param context
         */
        public static void startAgreementWebViewActivity(Activity context) {
            Intent intent = new Intent(context, AgreementWebViewActivity.class);
            context.startActivity(intent);
        }

        /**
         * 跳转到 AddAccountActivity
         *
         * @param activity
         */
        public static void startForResultAddAccountActivity(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, AddAccountActivity.class);
            // Unlike the MineLab launch, the caller chooses the request code here and gets the
            // same value back in onActivityResult.
            activity.startActivityForResult(intent, requestCode);
        }

        /**
         * 跳转到修改密码界面
         *
         * @param activity
         */
        public static void startMineChangePassword(Activity activity) {
            // Targets MineChangePassword, a different class from the MineChangePasswordActivity
            // opened by startMineChangePasswordActivity.
            Intent intent = new Intent(activity, MineChangePassword.class);
            activity.startActivity(intent);
        }

        /**
         * 跳转到WalletExtractMoneyActivity
         *
         * @param activity
         */
        public static void startExtractMoneyActivity(Activity activity,BankCard bankCard) {
            Intent intent = new Intent(activity, WalletExtractMoneyActivity.class);
            // The card goes under the case-sensitive key "BankCard" rather than common_key, so
            // WalletExtractMoneyActivity must read that name.
            intent.putExtra("BankCard",bankCard);
            activity.startActivity(intent);
        }

        /**
         * 跳转到个人资料界面
         *
         * @param activity
         */
        public static void startPersonalDetailActivity(Activity activity, long userId) {
            Intent intent = new Intent(activity, MineSettingActivity.class);
            // Passes a long user id under common_key to MineSettingActivity, so the receiver reads
            // it as a long.
            intent.putExtra("common_key", userId);
            activity.startActivity(intent);
        }

        /**
         * 跳转到WalletManagerActivity
         *
         * @param activity
         */
        public static void startAccountSecondManagerActivity(Activity activity) {
            // Despite the method name, this launches WalletManagerActivity and passes no extras.
            Intent intent = new Intent(activity, WalletManagerActivity.class);
            activity.startActivity(intent);

        }

        /**
         * 跳转到 MineChangePasswordActivity
         *
         * @param context
         */
        public static void startMineChangePasswordActivity(Activity context) {
            Intent intent = new Intent(context, MineChangePasswordActivity.class);
            context.startActivity(intent);
        }

        /**
         * 跳转到 登陆页面
         *
         * @param activity
         */
        public static void startLoginActivity(Context activity) {
            // Called by MainJoinActivity at the start of its onCreate when no current user exists.
            Intent intent = new Intent(activity, MineLoginActivity.class);
            activity.startActivity(intent);
        }

        /**
         * 跳转到 其他用户页面
         *
         * @param activity
         */
        public static void startOtherUserPageActivity(Context activity, Serializable serializable) {
            Intent intent = new Intent(activity, MainMineActivity.class);
            intent.putExtra("common_key", serializable);
            // Uses the same target and common_key payload as startUserPageActivity; this boolean
            // extra set to true is the only thing that distinguishes the two launches.
            intent.putExtra("other_user_detail",true);
            activity.startActivity(intent);
        }

        /**
         * 跳转到 自己的页面
         *
         * @param activity
         */
        public static void startUserPageActivity(Context activity, Serializable serializable) {
            Intent intent = new Intent(activity, MainMineActivity.class);
            intent.putExtra("common_key", serializable);
            activity.startActivity(intent);
        }
        /**
         * 跳转到 收藏部落或者活动
         *
         * @param activity
         */
        public static void startCollectionsUsersActivity(Context activity,int key,Serializable serializable) {
            Intent intent = new Intent(activity, CollectionsUsersActivity.class);
            // Here the payload moves to "common_object" while common_key holds an int, so this
            // target must read common_key as an int, not as a long or a Serializable.
            intent.putExtra("common_object", serializable);
            intent.putExtra("common_key", key);
            activity.startActivity(intent);
        }



        /**
         * 跳转到 引导页面
         *
         * @param activity
         */
        public static void startGuildActivity(Context activity) {
            // Used by MainActivity on first use, immediately before MainActivity finishes itself.
            Intent intent = new Intent(activity, GuildActivity.class);
            activity.startActivity(intent);
        }

        /**
         * 跳转到 系统设置页面
         *
         * @param activity
         */
        public static void startSystemSettingActivity(Context activity) {
            Intent intent = new Intent(activity, SystemSettingActivity.class);
            activity.startActivity(intent);
        }

        /**
         * 跳转到 关于我们页面
         *
         * @param activity
         */
        public static void startAboutActivity(Context activity) {
            Intent intent = new Intent(activity, AboutActivity.class);
            activity.startActivity(intent);
        }
    }
}
