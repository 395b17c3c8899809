/*
 * Per-axis comparators and squared distances that a point type supplies for k-d tree building and
 * nearest search.
 */
package com.alretia.tahograf.util.geocode.kdtree;

import java.util.Comparator;

public abstract class KDNodeComparator<T> {

    protected abstract Comparator<T> getComparator(int axis);

    protected abstract double squaredDistance(T other);

    protected abstract double axisSquaredDistance(T other, int axis);
}
