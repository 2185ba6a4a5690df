package com.theartofdev.edmodo.cropper;

/**
 * Stand-in (see CropImage): only the guideline setting the callers name.
 */
public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
