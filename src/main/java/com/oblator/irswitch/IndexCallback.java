/*
 * Lets a listener be told which position was selected.
 */
package com.oblator.irswitch;

//回调接口
public interface IndexCallback {
     public void onIndexSelected(int position);
}
