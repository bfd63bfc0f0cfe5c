// Stand-in for the app's own backend server (that can't be had): one route's handler.
package backend;

/** Handles one path; the returned object becomes "Values" of the reply envelope. */
public interface Handler {
    Object handle(Request req) throws ApiError;
}
