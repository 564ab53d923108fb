/*
 * Callback that reports which item position was clicked, as an int.
 */
package com.almetix.interfac;

public interface ClickListener {
    public void onItemClick (int position);
}
