package com.alnorio.android.utils;

/**
 * Only the type of an unused field in VideoCommentAdapter.
 */
public class DatabaseHandler {
}
