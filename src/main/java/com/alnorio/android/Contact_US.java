/*
 * Contact page: the shared text page with its own title and contact text.
 */
package com.alnorio.android;

public class Contact_US extends About_US {

    @Override
    protected String pageTitle() {
        return "Contact Us";
    }

    @Override
    protected String pageText() {
        return getString(R.string.contact_text);
    }
}
