/*
 * Builds a three-axis k-d tree from a list of elements and finds the element nearest a target.
 * Construction sorts each sublist on the axis given by depth modulo 3, puts the median at the node
 * and recurses on the two halves. The search first goes down the side the target falls on. It then
 * visits the other side only when the splitting plane is closer than the best match so far.
 */
package com.alretia.intexsofttahograf.util.geocode.kdtree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KDTree<T extends KDNodeComparator<T>> {

    private KDNode<T> root;

    /**
     * Construction sorts the given list in place, so the caller's list comes back reordered.
     */
    public KDTree(List<T> location) {
        root = createKDTree(
                location,
                0);
    }

    public T findNearest(T targetLocation) {
        // The tree must hold at least one element: an empty list leaves root null, and the search
        // reads node.location at once.
        return findNearest(root, targetLocation, 0).location;
    }

    private KDNode<T> createKDTree(List<T> location, int depth) {
        if (location.isEmpty()) {
            return null;
        }
        int axis = depth % 3;
        Comparator<T> comparator = location.get(0).getComparator(axis);
        Collections.sort(location, comparator);
        // For five sorted elements the median index is 2, so indices 0–1 form the left subtree,
        // 3–4 the right, and index 2 stays at this node. Sublists are copied because each level
        // sorts its own list again.
        int median = location.size() / 2;
        return new KDNode<>(createKDTree(new ArrayList<>(location.subList(0, median)), depth + 1),
                createKDTree(new ArrayList<>(location.subList(median + 1, location.size())), depth + 1),
                location.get(median));
    }

    private KDNode<T> findNearest(KDNode<T> node, T targetLocation, int depth) {
        int axis = depth % 3;
        Comparator<T> comparator = targetLocation.getComparator(axis);
        int compare = comparator.compare(targetLocation, node.location);
        // A target that compares equal on this axis goes right first.
        KDNode<T> firstSearchBranch = compare < 0? node.left : node.right;
        KDNode<T> secondSearchBranch = compare < 0? node.right : node.left;
        // With no child on the target's side, this node is the starting best match.
        KDNode<T> closest = firstSearchBranch == null ? node : findNearest(firstSearchBranch, targetLocation, depth + 1);

        if (node.location.squaredDistance(targetLocation) < closest.location.squaredDistance(targetLocation)) {
            closest = node;
        }

        // The squared gap on the split axis is a lower bound for any point across the plane, so
        // the far branch is searched only when that bound beats the current best.
        if (secondSearchBranch != null && node.location.axisSquaredDistance(targetLocation, axis) < closest.location.squaredDistance(targetLocation)) {
            KDNode<T> result = findNearest(secondSearchBranch, targetLocation, depth + 1);
            if (result.location.squaredDistance(targetLocation) < closest.location.squaredDistance(targetLocation)) {
                closest = result;
            }
        }
        return closest;
    }

}
