/*
 * Stand-in for the success listener of Google's task API, under the shortened name the app uses.
 */
package b.a.a.a.f;

public interface e<T>
{
    void a(T result);
}
