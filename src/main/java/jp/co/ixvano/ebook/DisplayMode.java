/*
 * Layout modes from which the bookshelf adapter picks item layouts and cover bounds.
 */
package jp.co.ixvano.ebook;

public enum DisplayMode{
	GRID,
	LIST,
	COMPACT,
	GRID_2COL
}
