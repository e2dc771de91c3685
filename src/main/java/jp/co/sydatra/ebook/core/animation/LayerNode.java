/*
 * Node of the circular doubly linked list Layer keeps of its sublayers; the no-argument
 * constructor makes an empty sentinel whose links point to itself.
 */
package jp.co.sydatra.ebook.core.animation;

public class LayerNode {

	public final Object value;
	
	public LayerNode previous;
	
	public LayerNode next;
	
	public LayerNode() {
		this.value = null;
		this.previous = this;
		this.next = this;
	}
	
	public LayerNode(Object value, LayerNode previous, LayerNode next) {
		this.value = value;
		this.previous = previous;
		this.next = next;
	}
}
