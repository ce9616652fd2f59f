package com.zalnofen.listener;

/** Hears the string a dialog hands back (a choice, a name, a text). */
public interface StringListener {
    void onClick(String content);
}
