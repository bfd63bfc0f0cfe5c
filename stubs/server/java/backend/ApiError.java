// Stand-in for the app's own backend server (that can't be had): an error reply.
package backend;

/** A reply with this Status and Message and null Values (HTTP 200, the app reads the envelope). */
public class ApiError extends Exception {
    public final String status;

    public ApiError(String status, String message) {
        super(message);
        this.status = status;
    }
}
