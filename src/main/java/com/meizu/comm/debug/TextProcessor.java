/*
 * process returns its argument unchanged, through the one shared instance.
 */
package com.meizu.comm.debug;

/**
 * DEC: 配置文本预处理；文本原样交给 JSON 解析
 */
public final class TextProcessor {
    private static final TextProcessor sInstance = new TextProcessor();

    private TextProcessor() {
    }

    public static TextProcessor getInstance() {
        return sInstance;
    }

    public String process(String text) {
        return text;
    }
}
