package com.alretia.tahograf.util.geocode.kdtree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A static three-dimensional tree, built once from the given list. Axes cycle 0, 1, 2 with depth.
 */
public class KDTree<T extends KDNodeComparator<T>> {

    private KDNode<T> root;

    public KDTree(List<T> locations) {
        this.root = createKDTree(locations, 0);
    }

    public T findNearest(T location) {
        // Needs at least one location: an empty list leaves root null.
        return findNearest(root, location, 0).location;
    }

    private KDNode<T> createKDTree(List<T> locations, int axis) {

        if (locations.isEmpty()) {
            return null;
        }

        // Three dimensions, axes are cycled
        Comparator<T> comparator = locations.get(0).getComparator(axis % 3);

        // Sorts in place, so the list passed to the constructor comes back reordered.
        Collections.sort(locations, comparator);

        // With size 5 the median index is 2. Indices 0..1 go left, 3..4 go right, and the median
        // is stored in the node itself.
        int medianIndex = locations.size() / 2;

        return new KDNode<>(createKDTree(new ArrayList<>(locations.subList(0, medianIndex)), axis + 1),
                createKDTree(new ArrayList<>(locations.subList(medianIndex + 1, locations.size())), axis + 1),
                locations.get(medianIndex));
    }

    private KDNode<T> findNearest(KDNode<T> node, T location, int axis) {

        // Get comparison on the current axis
        Comparator<T> comparator = location.getComparator(axis % 3);
        int comparison = comparator.compare(location, node.location);
        // Better child to descend first
        KDNode<T> firstChild = comparison < 0 ? node.left : node.right;
        // Worse child to descend after
        KDNode<T> secondChild = comparison < 0 ? node.right : node.left;
        // Descend down as if looking up specified location
        KDNode<T> best = firstChild == null ? node : findNearest(firstChild, location, axis + 1);

        // See if current node is better than the best we have so far
        if (node.location.squaredDistance(location) < best.location.squaredDistance(location)) {
            best = node;
        }

        // See if we have to descend down the other branch
        if (secondChild != null && node.location.axisSquaredDistance(location, axis % 3) < best.location.squaredDistance(location)) {
            node = findNearest(secondChild, location, axis + 1);
            // See if the other branch's best is better than the best we have so far
            if (node.location.squaredDistance(location) < best.location.squaredDistance(location)) {
                best = node;
            }
        }

        return best;
    }
}
