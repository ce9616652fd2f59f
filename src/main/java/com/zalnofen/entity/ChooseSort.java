package com.zalnofen.entity;

import java.util.List;

/** Reply of member/seewanted: the ids of the work types the user has chosen. */
public class ChooseSort {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
