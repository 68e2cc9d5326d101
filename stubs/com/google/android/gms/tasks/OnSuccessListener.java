/*
 * Stand-in for the success listener of Google's task API.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T>
{
    void onSuccess(T result);
}
