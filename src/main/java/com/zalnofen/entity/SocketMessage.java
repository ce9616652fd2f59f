package com.zalnofen.entity;

/** One frame from the chat socket, with the code of the screen it is meant for. */
public class SocketMessage {

    private int code;
    private String content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
