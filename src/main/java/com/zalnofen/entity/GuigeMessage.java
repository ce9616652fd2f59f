package com.zalnofen.entity;

/** EventBus: a spec value picked in GuiGeAdapter (code 200), with the spec's position. */
public class GuigeMessage {

    private int code;
    private int position;
    private String title;

    public GuigeMessage(int code, int position, String title) {
        this.code = code;
        this.position = position;
        this.title = title;
    }

    public int getCode() {
        return code;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
