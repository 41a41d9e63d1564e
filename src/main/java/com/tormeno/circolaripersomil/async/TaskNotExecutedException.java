/*
 * Checked exception whose fixed message says get() was called before the task ran.
 */
package com.tormeno.circolaripersomil.async;

public class TaskNotExecutedException extends Exception {

    public TaskNotExecutedException() {
        super("Task not executed before calling get()");
    }

}
