package com.yx.basic.utils;

/**
 * A system permission the work needs was not granted.
 */
public class PermissionDeniedException extends RuntimeException {

    public PermissionDeniedException(String message) {
        super(message);
    }
}
