package com.zalnofen.listener;

/** Hears a confirmation that carries nothing. */
public interface OnClickListener {
    void onClick();
}
