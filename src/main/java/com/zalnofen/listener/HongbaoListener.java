package com.zalnofen.listener;

/** Hears the tap on a group red packet to grab: its message id and its sender. */
public interface HongbaoListener {
    void onClick(String id, String userid);
}
