/*
 * A single consumer of a blocking queue. Callers build a TaskStruct with newTask, add its
 * parameters and hand it to PushTask from any thread, and run takes the tasks one at a time and
 * dispatches on type, either to the UI kit or to starting a view activity. Tasks run in the order
 * they were pushed, each to completion before the next. As a daemon, the thread does not keep the
 * process alive, and only an interrupt ends its loop.
 */
package com.mivetia.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Worker thread that runs queued UI-kit tasks in order, off the main thread. It starts itself
 * when created.
 */
public class I2dTaskThread extends Thread
{
    /**
     * runTask takes a task whose type matches none of these and drops it without any effect.
     */
    public static final int TASK_KEY_DONE = 5;
    public static final int TASK_FOCUS_EDITOR = 6;
    public static final int TASK_BLUR_EDITOR = 7;
    public static final int TASK_OPEN_DOWNLOAD = 10;

    public static class TaskStruct
    {
        public final int type;
        /**
         * Handlers read parameters by position; every current type reads only index 0, a View for
         * the editor and key tasks and a Uri for the download task.
         */
        public final List<Object> params = new ArrayList<Object>();

        TaskStruct(int type)
        {
            this.type = type;
        }

        public void addParam(Object param)
        {
            params.add(param);
        }
    }

    private final LinkedBlockingQueue<TaskStruct> mTasks = new LinkedBlockingQueue<TaskStruct>();

    public I2dTaskThread()
    {
        super("I2dTaskThread");
        setDaemon(true);
        // The thread starts in the constructor, so callers must not call start again; a second
        // start on the same Thread throws.
        start();
    }

    public TaskStruct newTask(int type)
    {
        return new TaskStruct(type);
    }

    public void PushTask(TaskStruct task)
    {
        // The queue is unbounded, so offer never rejects a task.
        mTasks.offer(task);
    }

    @Override
    public void run()
    {
        while (true)
        {
            try
            {
                // take blocks while the queue is empty.
                runTask(mTasks.take());
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    private void runTask(TaskStruct task)
    {
        switch (task.type)
        {
            case TASK_KEY_DONE:
                AnI2dActivity.m_UIKit.onKeyDone((View) task.params.get(0));
                break;
            case TASK_FOCUS_EDITOR:
                AnI2dActivity.m_UIKit.onFocusEditor((View) task.params.get(0), true);
                break;
            case TASK_BLUR_EDITOR:
                AnI2dActivity.m_UIKit.onFocusEditor((View) task.params.get(0), false);
                break;
            case TASK_OPEN_DOWNLOAD:
                // A VIEW intent on the pushed Uri, so the system chooses the app that opens it.
                Intent intent = new Intent(Intent.ACTION_VIEW, (Uri) task.params.get(0));
                AnI2dActivity.i2dActivity.startActivity(intent);
                break;
        }
    }
}
