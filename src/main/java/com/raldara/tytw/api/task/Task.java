/*
 * Bundle keys and result codes shared by tasks and listeners, plus the execute entry point.
 */
package com.raldara.tytw.api.task;

import android.content.Context;

public interface Task {

    //---------------额外的------
    static final String KEY_DATA_LIST = "data_list";
    static final String KEY_TOTALCOUNT = "totalCount";
    // -------------通用的------------
    static final String KEY_RESULT = "result";
    static final String KEY_DATA = "data";
    static final String KEY_MESSAGE = "message";

    /**
     * AbstractTask writes one of these under KEY_RESULT; KEY_DATA holds the IResponse and
     * KEY_MESSAGE holds the NetException text.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_ERROR_NETWORK = 1;
    static final int RESULT_ERROR_BUZZ = 2;
    static final int RESULT_ERROR_AUTHT = 3;
    static final int RESULT_ERROR_SERVICE = 4;
    static final int RESULT_ERROR_RESOURCE_NOT_FOUND = 5;
    static final int RESULT_CANCEL = 6;
    static final int RESULT_ERROR_NO_POWER = 7;
    static final int RESULT_ERROR_CATCH = 8;
    /**
     * Compared with NetException's exception code, not stored as a result; a match logs the user
     * out.
     */
    static final int RESULT_TOKEN_ERROR_CATCH = 401;

    public void execute(Context mContext, TaskName taskName,
                        TaskListener taskListener, Object... params);

}
