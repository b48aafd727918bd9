/*
 * An immutable carrier for the JSON string that MainActivity.onMessageEvent parses to start the
 * engine.
 */
package com.telrario.qbankill;

/**
 * 更新检查结束后发给 MainActivity 的消息，内容是启动引擎所需的 JSON
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
