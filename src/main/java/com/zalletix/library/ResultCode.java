/*
 * Shared integer constants: four status codes and one separate RESULTKEY value.
 */
package com.zalletix.library;

public interface ResultCode {
    int SUCCESSCODE = 1;
    int FAILCODE = 2;
    int CARDNUMERROR = 3;
    int LENGTHNOTENOUGH = 4;
    
    int RESULTKEY = 0x00100000;
}
