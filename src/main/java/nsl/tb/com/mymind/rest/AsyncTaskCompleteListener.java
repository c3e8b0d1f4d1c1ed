/*
 * Callback that receives a request's result text, the caller's tag and, optionally, a status.
 */
package nsl.tb.com.mymind.rest;

public interface AsyncTaskCompleteListener<T> {

    void onTaskComplete(T result, int fromCalling);

    void onTaskComplete(T result, int fromCalling, int status);

}
