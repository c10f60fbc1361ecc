/*
 * ItemAdapter.onViewRecycled calls recycle on each holder that RecyclerView recycles.
 */
package com.lanmetia.main.recyclerview;

public interface Recyclable {
    void recycle();
}
