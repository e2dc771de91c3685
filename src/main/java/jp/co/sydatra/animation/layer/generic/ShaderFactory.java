/*
 * Factory returning an untyped object; the implementations shown return shader programs, a shadow
 * state or a bitmap.
 */
package jp.co.sydatra.animation.layer.generic;

public interface ShaderFactory {
	Object create();
}
