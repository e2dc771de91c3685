/*
 * Holds a raw, publicly mutable HashSet of observers, empty at construction.
 */
package jp.co.sydatra.ebook.core.gesture;

import java.util.HashSet;

class ObserverRegistry {

	public HashSet observers;

	ObserverRegistry() {
		this.observers = new HashSet();
	}
}
