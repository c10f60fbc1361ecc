package com.lanmetia.main.api.model;

/**
 * Category of a support request.
 */
public enum SupportCategory {

    /**
     * Sole constant, so values() always has exactly one element.
     */
    SUPPORT
}
