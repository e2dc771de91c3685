/*
 * Display progress states; a DisplayableLayer starts Displayed and setNeedsDisplay moves it to
 * NeedsDisplay.
 */
package jp.co.sydatra.animation.layer;

enum DisplayState {
	NeedsDisplay, Displaying, Displayed
};
