// Stand-in for the LRecyclerView library (com.github.jdsjlzx): not served by any registry (jcenter only);
// only the members this app calls.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
