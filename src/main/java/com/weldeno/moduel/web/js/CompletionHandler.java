package com.weldeno.moduel.web.js;

/**
 * Answer of an asynchronous JS bridge call; complete hands the value to the page's callback.
 */
public interface CompletionHandler<T> {
    void complete(T value);
}
