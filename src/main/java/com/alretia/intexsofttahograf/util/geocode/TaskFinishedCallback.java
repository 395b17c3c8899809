package com.alretia.intexsofttahograf.util.geocode;

/**
 * Hears the result of a background task on the main thread.
 */
public interface TaskFinishedCallback<T> {
    void onTaskFinished(T result);
}
