package com.dalrolio.ecg.chat.translate;

/**
 * 可翻译的内容
 */
public interface ITranslate {
}
