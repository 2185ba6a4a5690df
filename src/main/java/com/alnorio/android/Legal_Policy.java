/*
 * Text page titled "Refund Policy" that shows the legal_text string resource.
 */
package com.alnorio.android;

public class Legal_Policy extends About_US {

    @Override
    protected String pageTitle() {
        return "Refund Policy";
    }

    @Override
    protected String pageText() {
        return getString(R.string.legal_text);
    }
}
