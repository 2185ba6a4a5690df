/*
 * Stand-in (see CropImage): only the guideline setting the callers name.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }
}
