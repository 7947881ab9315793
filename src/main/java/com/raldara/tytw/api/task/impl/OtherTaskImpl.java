/*
 * Supplies the single task executor for OtherTaskName tasks. It pairs AbstractTask with an
 * OtherServiceImpl for server calls and refuses any other task name.
 */
package com.raldara.tytw.api.task.impl;

import com.raldara.tytw.api.service.IService;
import com.raldara.tytw.api.service.impl.OtherServiceImpl;
import com.raldara.tytw.api.task.AbstractTask;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.exception.TaskNotSupportedException;

/**
 * Description: 其他页面的任务处理impl <br>
 */
public class OtherTaskImpl extends AbstractTask {
    private static OtherTaskImpl instance;
    /** 与服务器交互service */
    private OtherServiceImpl service;

    public static OtherTaskImpl getInstance() {
        // The lock is MineTaskImpl.class, the same object MineTaskImpl.getInstance locks, so the
        // first-call creation of either singleton waits while the other runs.
        synchronized (MineTaskImpl.class) {
            if (instance == null) {
                instance = new OtherTaskImpl();
            }
            return instance;
        }
    }

    private OtherTaskImpl() {
        service = new OtherServiceImpl();
    }

    @Override
    protected IService getService() {
        return service;
    }

    @Override
    protected void onCheckTask(TaskName taskName) {
        // Null and names of any other TaskName kind fail this check and raise
        // TaskNotSupportedException.
        if (!(taskName instanceof TaskName.OtherTaskName)) {
            throw new TaskNotSupportedException();
        }
    }

}
