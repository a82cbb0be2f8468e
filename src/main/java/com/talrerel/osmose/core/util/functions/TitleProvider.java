package com.talrerel.osmose.core.util.functions;

/**
 * Gives the title of an item.
 *
 * @param <I> the type of the item
 * @param <T> the type of the title
 */
public interface TitleProvider<I, T> {
    T call(I item);
}
