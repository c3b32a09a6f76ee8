/*
 * Serves wheel items by index from a fixed array.
 */
package com.fenrivia.yhlib.base;

/**
 * Wheel items from an array; an item's text is its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    public static final int DEFAULT_LENGTH = -1;

    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public String getItem(int index) {
        // An index outside the array returns null instead of throwing.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        // Always reports DEFAULT_LENGTH, whatever the items hold.
        return DEFAULT_LENGTH;
    }

    @Override
    public Object getData() {
        // Hands back the array itself.
        return items;
    }
}
