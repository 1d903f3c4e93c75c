// Part of the Android-PickerView 3.x stand-in (see OptionsPickerView): an item that names itself
// in the picker.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
