package nsl.tb.com.mymind.rest;

public interface AsyncTaskCompleteListener<T> {

    void onTaskComplete(T result, int from);

    void onTaskComplete(T result, int from, int from1);

}
