/*
 * Runs a named service call on a background thread and reports its outcome to a TaskListener as a
 * Bundle. execute first calls onCheckTask on the caller's thread. It then obtains the service on a
 * new thread, invokes the method named taskName.getValue() with params, and maps the response or
 * failure to one of Task's RESULT codes. KEY_DATA is set only after a successful invocation, and
 * KEY_MESSAGE only for a NetException.
 */
package com.raldara.tytw.api.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raldara.coretool.util.LogHelper;
import com.raldara.tytw.api.ReflectionUtil;
import com.raldara.tytw.api.service.IResponse;
import com.raldara.tytw.api.service.IService;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.exception.NetException;
import com.raldara.tytw.util.DebugUtil;
import com.raldara.tytw.util.ThreadUtil;
import com.raldara.tytw.util.UserUtil;

import java.io.IOException;

import org.json.JSONException;

/**
 * 抽象的Task
 */
public abstract class AbstractTask implements Task {
    private static final String TAG = "BaseTask";

    protected abstract IService getService();

    /**
     * Runs synchronously before the background thread starts; if it throws, no request is made.
     */
    protected abstract void onCheckTask(TaskName taskName);

    /**
     * 提供抽象处理方法
     *
     * @param taskName     任务的名称
     * @param taskListener 任务监听
     * @param params       参数列表
     */
    @Override
    public void execute(final Context mContext, final TaskName taskName,
                        final TaskListener taskListener, final Object... params) {

        // 在任务异步运作前进行的检查
        onCheckTask(taskName);

        // 异步执行任务
        ThreadUtil.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                final Bundle resultData = new Bundle();

                int result = RESULT_OK;
                try {
                    // getService runs inside the try, so a failure there also becomes a result
                    // code. params are passed on as given and must fit the target method's
                    // parameters.
                    final IService service = getService();

                    LogHelper.d(TAG, "service:" + service + ", method:"
                            + taskName + ", params length:" + params.length);

                    // 通过反射执行实际的请求
                    IResponse response = (IResponse) ReflectionUtil
                            .forceInvoke(service, taskName.getValue(),
                                    params);

                    // isOK is checked before isNoPower, and any other response counts as
                    // RESULT_ERROR_BUZZ. A null response throws NullPointerException, which has no
                    // cause and so ends as RESULT_ERROR_SERVICE.
                    if (response.isOK()) {
                        result = RESULT_OK;
                    } else if (response.isNoPower()) {
                        result = RESULT_ERROR_NO_POWER;
                    } else {
                        result = RESULT_ERROR_BUZZ;
                    }
                    resultData.putSerializable(KEY_DATA, response);
                } catch (NoSuchMethodException e) {
                    DebugUtil.traceThrowableLog(e);
                    result = RESULT_ERROR_SERVICE;
                } catch (Exception e) {
                    DebugUtil.traceThrowableLog(e);
                    // Failures are told apart by e.getCause(), not by e itself. A JSONException
                    // from parsing becomes RESULT_ERROR_BUZZ.
                    if (e.getCause() instanceof JSONException) {
                        result = RESULT_ERROR_BUZZ;
                    } else if (e.getCause() instanceof IOException) {
                        result = RESULT_ERROR_NETWORK;
                        onNetworkException(mContext);
                    } else if (e.getCause() instanceof NetException) {
                        result = RESULT_ERROR_CATCH;
                        resultData.putString(KEY_MESSAGE, e.getCause().getMessage());
                        NetException ne = (NetException) e.getCause();
                        // A NetException whose code equals RESULT_TOKEN_ERROR_CATCH also logs the
                        // user out, with the result already set to RESULT_ERROR_CATCH. It clears
                        // UserUtil, broadcasts the exit action locally and opens login.
                        if(ne.getExceptionCode() == RESULT_TOKEN_ERROR_CATCH){
                            UserUtil.setInstance(null);
                            Intent intent =new Intent("com.raldara.ysxy.action.exit");
                            android.support.v4.content.LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            UIControl.Common.startLoginActivity(mContext);
                        }
                    }else {
                        result = RESULT_ERROR_SERVICE;
                    }
                }
                // Set after all branches, so every outcome, failures included, reports a code.
                resultData.putInt(KEY_RESULT, result);
                // onFinish runs on the UI thread when isBackForUI is true, otherwise directly on
                // the worker thread.
                if (taskListener.isBackForUI()) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            taskListener.onFinish(resultData);
                        }
                    });
                } else {
                    taskListener.onFinish(resultData);
                }
            }
        });
    }

    /**
     * 网络异常处理
     */
    protected void onNetworkException(final Context context) {
        // Posted to the UI thread because it starts an Activity; a non-Activity context shows
        // nothing.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) UIControl.Common.startNetworkErrorActivityNewTask((Activity) context);
            }
        });
    }

}
