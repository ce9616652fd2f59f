package com.zalnofen.entity;

/** EventBus: the text searched for in the lists. */
public class SearchMessage {
    private String text;

    public SearchMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
