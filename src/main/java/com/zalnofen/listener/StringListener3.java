package com.zalnofen.listener;

/** Hears the tap on a red packet that was sent to this user: its message id and app message id. */
public interface StringListener3 {
    void onClick(String id, String appmsgid);
}
