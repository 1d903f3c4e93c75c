// Stand-in for Android-PickerView 3.x (not served): the type of a picker's first-level items.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
