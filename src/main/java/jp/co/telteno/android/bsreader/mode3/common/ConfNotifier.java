/*
 * Keeps a lazily created shared list of ConfObserver objects and calls each one's update with a
 * Conf, in the order they were added. newInstance replaces the shared instance and drops all
 * registered observers.
 */
package jp.co.telteno.android.bsreader.mode3.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfNotifier {

	private static ConfNotifier instance;
	private List cos = new ArrayList();

	public static ConfNotifier getInstance() {
		if(instance == null)
			newInstance();
		return instance;
	}

	public static ConfNotifier newInstance() {
		instance = new ConfNotifier();
		return instance;
	}

	private ConfNotifier() {}

	public void add(ConfObserver co) {
		if(!cos.contains(co))
			cos.add(co);
	}

	/**
	 * An observer that adds or removes observers during this loop makes the iterator throw
	 * ConcurrentModificationException.
	 */
	public void notify(Conf conf) {
		Iterator iterator = cos.iterator();
		while(iterator.hasNext()) {
			((ConfObserver)iterator.next()).update(conf);
		}
	}

	public void remove(ConfObserver co) {
		if(cos.contains(co))
			cos.remove(co);
	}

}
