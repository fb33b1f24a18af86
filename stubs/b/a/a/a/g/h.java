package b.a.a.a.g;

/**
 * Stand-in for Play services' task, under the obfuscated name the app calls: here a task is done
 * when it is made, so a completion listener is called as soon as it is added.
 */
public class h<T> {

    private final T result;

    public h(T result) {
        this.result = result;
    }

    /** Whether the task succeeded. */
    public boolean e() {
        return result != null;
    }

    /** The task's result. */
    public T b() {
        return result;
    }

    /** Adds a completion listener, called once the task is done, and returns the task. */
    public h<T> a(c<T> listener) {
        listener.a(this);
        return this;
    }
}
