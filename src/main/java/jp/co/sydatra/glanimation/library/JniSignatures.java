/*
 * Builds JNI type descriptors and method signatures from reflection objects. signatureOf puts each
 * parameter's descriptor, in declaration order, inside parentheses and then appends the return
 * type's descriptor.
 */
package jp.co.sydatra.glanimation.library;

import java.lang.reflect.Method;

public class JniSignatures {

	/**
	 * 型名をシグネチャ形式にして返す。 
	 */
	static String descriptorOf(Class<?> type) {

		String descriptor = null;
		if (type.isPrimitive()) {
			if (type.equals(byte.class)) {
				descriptor = "B";
			} else if (type.equals(short.class)) {
				descriptor = "S";
			} else if (type.equals(int.class)) {
				descriptor = "I";
			} else if (type.equals(long.class)) {
				descriptor = "J";
			} else if (type.equals(float.class)) {
				descriptor = "F";
			} else if (type.equals(double.class)) {
				descriptor = "D";
			} else if (type.equals(char.class)) {
				descriptor = "C";
			} else if (type.equals(boolean.class)) {
				descriptor = "Z";
			} else if (type.equals(void.class)) {
				// void is handled here so that signatureOf can describe return types.
				descriptor = "V";
			} else {
				throw new NoClassDefFoundError();
			}
		} else {
			if (type.isArray()) {
				// Arrays recurse on the component type, adding one '[' per dimension, so int[][]
				// gives "[[I".
				descriptor = "[" + descriptorOf(type.getComponentType());
			} else {
				// Dots become slashes, so String gives "Ljava/lang/String;", and a nested class
				// keeps its '$' binary name.
				descriptor = "L" + type.getName().replace('.', '/') + ";";
			}
		}
		return descriptor;
	}

	/**
	 * メソッドシグネチャを返す。 
	 */
	public static String signatureOf(Method method) {
		
		String signature = "(";
		Class<?>[] parameterTypes = method.getParameterTypes();
		for (Class<?> parameterType : parameterTypes) {
			signature = signature + descriptorOf(parameterType);
		}
		// For example, a method taking int and float[] and returning void gives "(I[F)V", and a
		// method with no parameters gives "()" followed by the return descriptor.
		signature = signature + ")" + descriptorOf(method.getReturnType());
		
		return signature;
	}
}
