package com.dalrolio.ecg.chat.quickaction;

/**
 * 可在消息上做快捷操作（复制、回复、撤回等）的对象
 */
public interface IQuickActionOperation {
}
