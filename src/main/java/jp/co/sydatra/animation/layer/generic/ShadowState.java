/*
 * Resource holder that keeps the ShadowStateFactory that created it.
 */
package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.egl.program.ResourceHolder;

class ShadowState extends ResourceHolder {
	final ShadowStateFactory factory;

	ShadowState(ShadowStateFactory factory) {
		super();
		this.factory = factory;
	}
}
