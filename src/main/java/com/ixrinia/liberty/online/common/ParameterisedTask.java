/*
 * Runnable that passes its tobj to a TaskExecutor when run. The executor must come from the second
 * constructor, with tobj assigned through the public field.
 */
package com.ixrinia.liberty.online.common;

public class ParameterisedTask<T> implements Runnable {
    public T tobj;
    private TaskExecutor<T> taskExecutor;

    public ParameterisedTask(T obj) {
        this.tobj = obj;
    }

    public ParameterisedTask(TaskExecutor<T> taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    @Override
    public void run() {
        taskExecutor.execute(tobj);
    }
}
