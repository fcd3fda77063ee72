package com.fentalor.stock.views.bubble;

/** Where a BubbleLayout's arrow points from: the top or bottom edge, at a set x or centred. */
public enum ArrowDirection {
    TOP,
    TOP_CENTER,
    BOTTOM,
    BOTTOM_CENTER;

    boolean isTop() {
        return this == TOP || this == TOP_CENTER;
    }

    boolean isCentered() {
        return this == TOP_CENTER || this == BOTTOM_CENTER;
    }
}
