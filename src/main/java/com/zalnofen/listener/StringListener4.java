package com.zalnofen.listener;

/** Hears the tap on a transfer that was sent to this user: its message id and app message id. */
public interface StringListener4 {
    void onClick(String id, String appmsgid);
}
