package com.zalnofen.listener;

/** Hears the confirm button of a yes/no dialog. */
public interface ExitListener {
    void onClick();
}
