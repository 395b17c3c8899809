package com.alretia.intexsofttahograf.util.geocode.kdtree;

/**
 * One node of a KDTree: its point and the subtrees below and above it on the node's axis.
 */
public class KDNode<T> {
    final KDNode<T> left;
    final KDNode<T> right;
    final T location;

    KDNode(KDNode<T> left, KDNode<T> right, T location) {
        this.left = left;
        this.right = right;
        this.location = location;
    }
}
