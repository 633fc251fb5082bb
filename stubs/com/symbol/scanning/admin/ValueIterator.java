/*
 * Stand-in for the scanner device's admin API, not its code: walks the values of an AdminParam.
 */
package com.symbol.scanning.admin;

import java.util.Iterator;

public class ValueIterator implements Iterator<Object> {
    private final Iterator<Object> values;

    ValueIterator(Iterator<Object> values) {
        this.values = values;
    }

    @Override
    public boolean hasNext() {
        return values.hasNext();
    }

    @Override
    public Object next() {
        return values.next();
    }
}
