/*
 * Stand-in for a finished task of Google's task API: a success listener added to it runs at once
 * with the task's result.
 */
package com.google.android.gms.tasks;

public class Task<T>
{
    private final T result;

    public Task(T result)
    {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener)
    {
        listener.onSuccess(result);
        return this;
    }
}
