/*
 * Stand-in for a finished task of Google's task API: a success listener added to it runs at once
 * with the task's result.
 */
package b.a.a.a.f;

public class Task<T>
{
    private final T result;

    public Task(T result)
    {
        this.result = result;
    }

    public Task<T> a(e<? super T> listener)
    {
        listener.a(result);
        return this;
    }
}
