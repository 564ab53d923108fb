/*
 * Single-method callback that passes a finished task's String result back.
 */
package com.almetix.interfac;

public interface AsyncTaskCompleteListener {
    void onTaskComplete(String result);
}
