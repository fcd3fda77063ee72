package com.yx.basic.common.exception;

/**
 * The server refused the login token (expired or replaced).
 */
public class TokenIllegalException extends RuntimeException {

    public TokenIllegalException(String message) {
        super(message);
    }
}
