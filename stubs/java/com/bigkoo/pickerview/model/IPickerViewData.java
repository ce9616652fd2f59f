/*
 * Stand-in for Android-PickerView's IPickerViewData (the library is not served by any registry):
 * an option that names its own text in the picker.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
