/*
 * Picks one of 60 slots by minute of the hour, and passes the base class a 55-second update
 * interval.
 */
package com.ralvenor.tools.aggregate.impl;

import com.ralvenor.tools.aggregate.AbstractAggregate;

import java.util.Calendar;

public class MinAggregate<K extends Comparable<K>, V> extends AbstractAggregate<K, V> {

    public MinAggregate() {
        super(60, 1000 * 55L);
    }

    @Override
    protected int getCurrentContainer() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }
}
