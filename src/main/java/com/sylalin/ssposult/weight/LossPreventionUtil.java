package com.sylalin.ssposult.weight;

import java.util.ArrayList;
import java.util.List;

/**
 * Booked weights of the loss-prevention scale on the sale screen. Every scanned unit is a node
 * (item number, list index, weight). A new node waits as _currentNode until the sale screen sets
 * its weight (the stable increase of the scale). The checks compare a stable scale reading with
 * the booked total: a difference of at least Increment above it is WeightOver, as much below it
 * is WeightPoor, anything closer is Success.
 */
public class LossPreventionUtil {

    /** Scale status of a stable reading. */
    public static final String ST = "ST";
    /** Scale status of an unstable reading. */
    public static final String UT = "UT";

    /** Smallest weight change that counts (kg): tolerance of every check. */
    public double Increment = 0.01;

    /** The last scanned unit while it still waits for its weight, else null. */
    public volatile Node _currentNode;

    private final List<Node> mNodes = new ArrayList<>();

    public static class Node {
        final String itemNo;
        final int index;
        double weight;

        Node(String itemNo, int index) {
            this.itemNo = itemNo;
            this.index = index;
        }
    }

    public synchronized void AddLpData(String itemNo, int index) {
        Node node = new Node(itemNo == null ? "" : itemNo.trim(), index);
        mNodes.add(node);
        _currentNode = node;
    }

    /**
     * Books the weight of the waiting unit. False when no unit waits.
     */
    public synchronized boolean SetCurrentNodeWeight(double weight) {
        Node node = _currentNode;
        if (node == null) {
            return false;
        }
        node.weight = weight;
        _currentNode = null;
        return true;
    }

    /**
     * Books the waiting unit with what the scale shows beyond the other units, so the booked total
     * equals the reading.
     */
    public synchronized void ResetLastWeight(double scaleWeight) {
        Node node = _currentNode;
        if (node == null) {
            return;
        }
        node.weight = 0;
        node.weight = scaleWeight - getAllWeight();
        _currentNode = null;
    }

    public synchronized double getAllWeight() {
        double all = 0;
        for (Node node : mNodes) {
            all += node.weight;
        }
        return all;
    }

    public boolean isNotSetWeight() {
        return _currentNode != null;
    }

    public synchronized LpResult CanPay(double scaleWeight) {
        if (_currentNode != null) {
            return LpResult.WeightPoor;
        }
        return compare(scaleWeight, getAllWeight());
    }

    public synchronized LpResult canAddItem(double scaleWeight) {
        if (_currentNode != null) {
            return LpResult.WeightPoor;
        }
        return compare(scaleWeight, getAllWeight());
    }

    /**
     * Checks that one unit of the line has left the scale: the reading must match the booked total
     * without that unit.
     */
    public synchronized LpResult CanDelItem(double scaleWeight, String itemNo, int index) {
        Node node = find(itemNo, index);
        double expected = getAllWeight() - (node == null ? 0 : node.weight);
        return compare(scaleWeight, expected);
    }

    /**
     * Drops one unit of the line (mode true) or the whole line (mode false). The booked weights of
     * the other units stay as measured, so units of a deleted line left on the scale still show at
     * the next check; scaleWeight is the reading the deletion was checked with.
     */
    public synchronized void DelLpData(double scaleWeight, String itemNo, int index, boolean mode) {
        Node node = find(itemNo, index);
        if (node == null) {
            return;
        }
        if (mode) {
            remove(node);
            return;
        }
        for (Node n : new ArrayList<>(mNodes)) {
            if (n.itemNo.equals(node.itemNo) && n.index == node.index) {
                remove(n);
            }
        }
    }

    private void remove(Node node) {
        mNodes.remove(node);
        if (_currentNode == node) {
            _currentNode = null;
        }
    }

    /**
     * The latest unit of the line: same item number and index, else (the index of a line moves
     * when items are added at the head) the latest unit of the item.
     */
    private Node find(String itemNo, int index) {
        if (itemNo == null) {
            return null;
        }
        Node sameItem = null;
        for (int i = mNodes.size() - 1; i >= 0; i--) {
            Node node = mNodes.get(i);
            if (itemNo.trim().equals(node.itemNo)) {
                if (node.index == index) {
                    return node;
                }
                if (sameItem == null) {
                    sameItem = node;
                }
            }
        }
        return sameItem;
    }

    private LpResult compare(double scaleWeight, double expectedWeight) {
        // Rounded to 0.1 g so that float noise of the scale does not tip a reading over the edge.
        double diff = Math.round((scaleWeight - expectedWeight) * 10000) / 10000.0;
        if (diff >= Increment) {
            return LpResult.WeightOver;
        }
        if (diff <= -Increment) {
            return LpResult.WeightPoor;
        }
        return LpResult.Success;
    }
}
