/*
 * Declares a one-method callback, delete, that passes an int to whoever implements it.
 */
package com.bribetor.zwnma.activity.ecp;

public interface OnClickDeleteInterface {
    void delete(int i);
}
