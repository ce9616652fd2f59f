package com.zalnofen.listener;

/** The shipment entered in the ship dialog: the tracking number and the courier company. */
public interface WuLiuListener {
    void onClick(String trackingNumber, String company);
}
