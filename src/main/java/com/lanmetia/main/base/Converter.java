package com.lanmetia.main.base;

import android.support.annotation.NonNull;

import com.lanmetia.main.sharing.ItemVisitor;

/**
 * Converts one sharing item into another.
 */
public interface Converter {

    /**
     * @return id
     */
    String getId();

    /**
     * Converts shared item.
     * @param original original item to convert (not {@code null})
     * @return converted shared item
     */
    ItemVisitor convert(@NonNull ItemVisitor original);

}
