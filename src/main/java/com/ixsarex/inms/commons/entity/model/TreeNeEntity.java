/*
 * Wraps an entity in a tree node with a parent link and a list of children, so names can be
 * composed along the path from the root and subtrees can be searched. addChild and removeChild
 * keep the child list and the child's parent link in step. The find methods search depth-first
 * from this node. The level-order iterator returns this node, then its children, then their
 * children, by queueing each node's children as that node is returned.
 */
package com.ixsarex.inms.commons.entity.model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TreeNeEntity {

	private NeEntity node;
	
	private TreeNeEntity parent;
	
	private List<TreeNeEntity> children = new LinkedList<TreeNeEntity>();

	public TreeNeEntity(NeEntity node) {
		this.setNode(node);
	}
	
	public boolean isRoot() {
		return parent == null;
	}
	
	public boolean isLeaf() {
		return children.isEmpty();
	}
	public String getBriefEntityName() {
		
		return this.node.getEntityName();
	}
	
	public String getFullEntityName() {
		if (isRoot()) {
			return this.node.getEntityName();
		}
		
		// Recurses up to the root and joins the names with "-": root "A", child "B", grandchild
		// "C" gives "A-B-C".
		return parent.getFullEntityName() + "-" + this.node.getEntityName();
	}
	
	
	
	
	public TreeNeEntity addChild(TreeNeEntity child) {
		// Compares entity ids with == against each existing child. On a match it returns null and
		// leaves the tree unchanged.
		for (TreeNeEntity _child : children) {
			if (_child.getNode().getEntityId() == child.getNode().getEntityId()) {
				return null;
			}
		}
		children.add(child);
		child.setParent(this);
		return child;
	}
	
	public TreeNeEntity removeChild(TreeNeEntity child) {
		for (TreeNeEntity _child : children) {
			if (_child.getNode().getEntityId() == child.getNode().getEntityId()) {
				// Takes the stored child, not the argument, out of the list and clears its parent
				// link. The method returns right away, so the loop never continues over the
				// changed list.
				children.remove(_child);
				_child.setParent(null);
				return _child;
			}
		}
		return null;
	}
	
	public TreeNeEntity findByTypeAndOid(String entityType, String entityOid) {
		// Checks this node before its children and returns the first match in child order. It
		// returns null when nothing in the subtree matches.
		if (node.getEntityType().equals(entityType) &&
				node.getEntityOid().equals(entityOid)) {
			return this;
		}
		for (TreeNeEntity child : children) {
			TreeNeEntity result = child.findByTypeAndOid(entityType, entityOid);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	public TreeNeEntity findByEntityId(long entityId) {
		if (node.getEntityId() == entityId) {
			return this;
		}
		for (TreeNeEntity child : children) {
			TreeNeEntity result = child.findByEntityId(entityId);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Returns the live list. Adding to it directly skips the parent link that addChild sets.
	 */
	public List<TreeNeEntity> getChildren() {
		return children;
	}

	public TreeNeEntity getParent() {
		return parent;
	}
	
	public void setParent(TreeNeEntity parent) {
		this.parent = parent;
	}

	public NeEntity getNode() {
		return node;
	}

	public void setNode(NeEntity node) {
		this.node = node;
	}
	
	public Iterator<TreeNeEntity> createLevelOrderIterator() {
		return new LevelOrderIterator();
	}
	
	// level-order (breadth-first) traversal starting at this node
	class LevelOrderIterator implements Iterator {
		/**
		 * Holds nodes that have been reached but not yet returned. It starts with this node, so
		 * traversal covers only this subtree.
		 */
		BlockingQueue<TreeNeEntity> queue = new LinkedBlockingQueue<TreeNeEntity>();
		public LevelOrderIterator() {
			queue.offer(TreeNeEntity.this);
		}
		@Override
		public boolean hasNext() {
			return !queue.isEmpty();
		}
		@Override
		public TreeNeEntity next() {
			// A node's children join the queue when the node itself is returned. For root R with
			// children A and B, where A has child C, the order is R, A, B, C.
			TreeNeEntity treeNeEntity = queue.poll();
			List<TreeNeEntity> children = treeNeEntity.getChildren();
			for (TreeNeEntity child  : children) {
				queue.offer(child);
			}
			return treeNeEntity;
		}
		@Override
		public void remove() {
		}
		
	}
}
