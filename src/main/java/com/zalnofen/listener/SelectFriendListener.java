package com.zalnofen.listener;

import java.util.ArrayList;

/** Hears the user ids picked so far in a friend picker. */
public interface SelectFriendListener {
    void onClick(ArrayList<String> list);
}
