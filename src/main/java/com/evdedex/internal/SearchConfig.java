/*
 * Pairs a CategoryItem with a result limit that each new instance sets to 21.
 */
package com.evdedex.internal;

public final class SearchConfig {

    public CategoryItem model;
    public int limit;

    public SearchConfig(CategoryItem model) {
        this.model = model;
        this.limit = 21;
    }
}
