/* Stand-in for QQ's open SDK (not served): the listener of a share's outcome. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
