/*
 * A single-method callback that hands a value of type T to a receiver.
 */
package com.weldeno.internal;

public interface IGetData<T> {
    void getData(T data);
}
