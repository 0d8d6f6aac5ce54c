/*
 * Groups two GbaColor nodes with two lists of MutableIntPair, one list per node; addPair and
 * addAllPairs choose the list by the asFirst flag. Equality and hash code use only the nodes
 * array, compared element by element in order, so two sets with the same nodes are equal whatever
 * pairs they hold.
 */
package app.codec.lz77;

import app.cache.codec.gba.color.GbaColor;
import app.cache.MutableIntPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 两个节点，以及分别归属于第一个和第二个节点的整数对列表。
 * 相等性只比较两个节点。
 */
public class SegmentSet {
	
	public final GbaColor[] nodes = new GbaColor[2];
	
	/**
	 * 归属于第一个节点的整数对
	 */
	public final List<MutableIntPair> firstPairs = new ArrayList<>();
	
	/**
	 * 归属于第二个节点的整数对
	 */
	public final List<MutableIntPair> secondPairs = new ArrayList<>();
	
	public SegmentSet(GbaColor startNode, GbaColor endNode) {
		nodes[0] = startNode;
		nodes[1] = endNode;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || SegmentSet.class != obj.getClass()) return false;
		SegmentSet parser = (SegmentSet) obj;
		return Arrays.equals(nodes, parser.nodes);
	}
	
	@Override
	public int hashCode() {
		return Arrays.hashCode(nodes);
	}
	
	public void addPair(int x, int y, boolean asFirst) {
		if (asFirst) {
			firstPairs.add(new MutableIntPair(x, y));
		} else {
			secondPairs.add(new MutableIntPair(x, y));
		}
	}
	
	/**
	 * ArrayList.addAll stores the given pair objects themselves, so later changes to a pair show
	 * in the caller's list and here.
	 */
	public void addAllPairs(List<MutableIntPair> pixel, boolean asFirst) {
		if (asFirst) {
			firstPairs.addAll(pixel);
		} else {
			secondPairs.addAll(pixel);
		}
	}
	
	/**
	 * Replacing either node changes hashCode, so a set already held in a hash-based collection
	 * would then sit under its old hash.
	 */
	public void setSecondNode(GbaColor newSecondNode) {
		nodes[1] = newSecondNode;
	}
	
	public List<MutableIntPair> getFirstPairs() {
		return firstPairs;
	}
	
	public GbaColor getSecondNode() {
		return nodes[1];
	}
	
	public void setFirstNode(GbaColor newFirstNode) {
		nodes[0] = newFirstNode;
	}
	
	public int size() {
		return firstPairs.size() + secondPairs.size();
	}
	
	public List<MutableIntPair> getSecondPairs() {
		return secondPairs;
	}
	
	public GbaColor getFirstNode() {
		return nodes[0];
	}
}
