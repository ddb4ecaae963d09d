package com.weldeno.moduel.floatball.view;

/**
 * A ball view that takes the push data it shows.
 */
public interface ISetData {
    void setData(FloatPushData data);
}
