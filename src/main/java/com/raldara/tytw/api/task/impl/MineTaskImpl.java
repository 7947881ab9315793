/*
 * Supplies the single task executor for MineTaskName tasks. It pairs AbstractTask with a
 * MineServiceImpl for server calls and rejects any other task name before anything is executed.
 */
package com.raldara.tytw.api.task.impl;

import com.raldara.tytw.api.service.IService;
import com.raldara.tytw.api.service.impl.MineServiceImpl;
import com.raldara.tytw.api.task.AbstractTask;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.exception.TaskNotSupportedException;

/**
 * Description: 我的模块的任务处理impl <br>
 */
public class MineTaskImpl extends AbstractTask {
    private static MineTaskImpl instance;
    /** 与服务器交互service */
    private MineServiceImpl service;

    /**
     * Creates the shared instance lazily inside a lock on the class object, so concurrent first
     * calls construct it only once.
     */
    public static MineTaskImpl getInstance() {
        synchronized (MineTaskImpl.class) {
            if (instance == null) {
                instance = new MineTaskImpl();
            }
            return instance;
        }
    }

    private MineTaskImpl() {
        service = new MineServiceImpl();
    }

    @Override
    protected IService getService() {
        return service;
    }

    @Override
    protected void onCheckTask(TaskName taskName) {
        // A name of any other TaskName kind, and also null, fails the instanceof test and raises
        // TaskNotSupportedException.
        if (!(taskName instanceof TaskName.MineTaskName)) {
            throw new TaskNotSupportedException();
        }
    }

}
