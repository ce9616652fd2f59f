package com.zalnofen.listener;

import com.zalnofen.entity.CardBean;

/** Hears the bank card tapped in the list. */
public interface BankcardLisener {
    void onClick(CardBean.DataBean bean);
}
