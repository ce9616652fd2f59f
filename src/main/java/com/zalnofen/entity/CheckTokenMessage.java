/*
 * Declares a class whose only state is a private int field named code.
 */
package com.zalnofen.entity;

public class CheckTokenMessage {

    private int code;
}
