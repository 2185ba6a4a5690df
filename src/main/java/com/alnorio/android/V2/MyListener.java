package com.alnorio.android.V2;

/**
 * Told the id of the sector picked in the sector sheet.
 */
public interface MyListener {
    void callback(String id);
}
