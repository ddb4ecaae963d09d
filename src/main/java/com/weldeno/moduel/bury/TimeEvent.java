package com.weldeno.moduel.bury;

/**
 * 计时事件：从创建开始计时，cost时把耗时(毫秒)记入ct
 */
public class TimeEvent extends Event {
    private final long start = System.currentTimeMillis();

    public TimeEvent() {
        this(0);
    }

    public TimeEvent(int code) {
        super(code);
    }

    public Event cost() {
        ct = System.currentTimeMillis() - start;
        return this;
    }

    public Event cost(int code) {
        sp = code;
        return cost();
    }
}
