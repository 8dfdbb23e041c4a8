/*
 * Stand-in for the chip-cloud library's listener (com.adroitandroid:chip-cloud is not served).
 */
package com.adroitandroid.chipcloud;

public interface ChipListener {

    void chipSelected(int index);

    void chipDeselected(int index);
}
