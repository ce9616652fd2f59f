/* Stand-in for the iFlytek speech SDK (a vendor download): the app only declares a field of this type. */
package com.iflytek.cloud;

public class SpeechSynthesizer {
}
