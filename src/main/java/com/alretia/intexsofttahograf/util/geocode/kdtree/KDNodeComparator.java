/*
 * Defines what KDTree needs from each element: a comparator for each axis, a squared distance
 * along one axis, and a full squared distance.
 */
package com.alretia.intexsofttahograf.util.geocode.kdtree;

import java.util.Comparator;

public abstract class KDNodeComparator<T> {

    protected abstract double axisSquaredDistance(T other, int axis);
    protected abstract double squaredDistance(T other);
    protected abstract Comparator<T> getComparator(int axis);

}
