/*
 * Factory creating a new ShadowState on each call, each one tied back to this factory.
 */
package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.egl.program.ResourceHolder;

final class ShadowStateFactory implements ShaderFactory {
	@Override
	public Object create() {
		return createState();
	}

	public ResourceHolder createState() {
		return new ShadowState(this);
	}
}
