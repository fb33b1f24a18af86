package b.a.a.a.g;

/**
 * Stand-in for Play services' task completion listener, under the obfuscated name the app calls.
 */
public interface c<T> {

    void a(h<T> task);
}
