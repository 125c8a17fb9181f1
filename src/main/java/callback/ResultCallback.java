/*
 * Receives one result as an Object; the torch toggle passes a Boolean.
 */
package callback;

public interface ResultCallback {
    void onResult(Object obj);
}
