/*
 * Holds an array copy of nodes and offers iterators that visit only nodes of a requested type. No
 * method here changes the array after construction, so an iterator sees the list as it was built.
 */
package com.jalmevan.xcalibur.xml;

import java.util.Iterator;
import java.util.Vector;

public class NodeList {
	class NodeIterator<T extends Node> implements java.util.Iterator<T> {
		protected NodeList nodeList_ = null;
		protected int index_ = -1;
		Class<T> clazz_ = null;
		
		public NodeIterator( NodeList list, Class<T> clazz, boolean strong) {
			nodeList_ = list;
			clazz_ = clazz;
			// In strong mode every node is checked at once and any of another type throws
			// IllegalArgumentException; otherwise such nodes are skipped while iterating.
			if ( strong) for ( int i=0; i<nodeList_.getLength(); i++) {
				if ( ! clazz_.isInstance( nodeList_.item( i))) {
					throw new IllegalArgumentException( 
							"NodeList contains Nodes that are not of type " + clazz.getName()); 
				}
			}
		}
		
		public boolean hasNext() {
			// Moves index_ past nodes of other types; for [Text, Descriptor] asked for Descriptor,
			// index 0 is skipped and next returns index 1.
			while (index_+1 < nodeList_.getLength()) {
				Node node = nodeList_.item( index_+1);
				if ( clazz_.isInstance( node)) return true;
				index_++;
			}
			return false;
		}

		public T next() {
			if ( hasNext()) {
				index_++;
				Node node = nodeList_.item( index_);
				if ( ! clazz_.isInstance( node)) return null;
				return (T)clazz_.cast( nodeList_.item( index_));
			} else return null;
		}
		public void remove() {
			throw new java.lang.UnsupportedOperationException();
		}
	}
	protected Node[] nodes_ = null;
	public NodeList() {
		nodes_ = null;
	}

	public NodeList( Node node) {
		nodes_ = new Node[1];
		nodes_[0] = node;
	}
	public NodeList( Vector nodes) {
		nodes_ = new Node[nodes.size()];
		nodes.copyInto( nodes_);
	}

	public NodeList( Node[] nodes) {
		nodes_ = new Node[nodes.length];
		System.arraycopy( nodes, 0, nodes_, 0, nodes.length);
	}

	public int getLength() {
		return nodes_.length;
	}

	public Node item(int index) {
		return nodes_[ index];
	}

	public <T extends Node> Iterator<T> iterator( Class<T> clazz, boolean strong) {
		return new NodeIterator<T>( this, clazz, strong);
	}
}
