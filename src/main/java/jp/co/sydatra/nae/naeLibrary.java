/*
 * Loads the nae native library and, during class initialization, passes it a table built by
 * reflection for naec and napc. Each row holds the class, its long field a, and name and signature
 * pairs for its native methods. These rows have three entries, with no slot for other Java
 * methods, unlike the GLAnimation table. naec and napc call ensureLoaded from their own static
 * initializers, so this setup runs before either class can be constructed.
 */
package jp.co.sydatra.nae;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import jp.co.sydatra.annotation.proguard.KeepFromObfuscation;
import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.glanimation.library.JniSignatures;

/**
 * Nae library of Java side.
 */
@KeepFromObfuscation
@KeepFromShrinking
class naeLibrary {

	/**
	 * Ensure that library is loaded.
	 */
	@KeepFromShrinking
	public static void ensureLoaded() {
		
		// NOP
	}

	/**
	 * Add class, fields and native methods of Java side.
	 */
	static {
		
		// This must come before nativeClassSetup, which is native itself.
		System.loadLibrary("nae");

		try {
			// Methods named a are told apart only by signature. For example, naec's a(boolean,
			// byte[], byte[]) becomes {"a", "(Z[B[B)V"}, and napc's seven-argument a becomes {"a",
			// "(Ljava/nio/ByteBuffer;IIILjava/nio/ByteBuffer;II)I"}.
			nativeClassSetup(
					new Object[][]{
							{
								naec.class, 
								new Field[]{
									naec.class.getDeclaredField("a"),
								}, 
								new String[][]{
									 describeNativeMethod(naec.class.getDeclaredMethod("a")),
									 describeNativeMethod(naec.class.getDeclaredMethod("b")),
									 describeNativeMethod(naec.class.getDeclaredMethod("a", boolean.class, byte[].class, byte[].class)),
									 describeNativeMethod(naec.class.getDeclaredMethod("a", byte[].class, int.class, int.class)),
									 describeNativeMethod(naec.class.getDeclaredMethod("a", ByteBuffer.class, int.class, int.class)),
								},
							},
							{
								napc.class, 
								new Field[]{
									napc.class.getDeclaredField("a"),
								}, 
								new String[][]{
									 describeNativeMethod(napc.class.getDeclaredMethod("a")),
									 describeNativeMethod(napc.class.getDeclaredMethod("b")),
									 describeNativeMethod(napc.class.getDeclaredMethod("a", boolean.class, byte[].class)),
									 describeNativeMethod(napc.class.getDeclaredMethod("a", ByteBuffer.class, int.class, int.class, int.class, ByteBuffer.class, int.class, int.class)),
								},
							},
					}
			);
		} catch (NoSuchFieldException e) {
			// The lookups require exact names and parameter types, and any failure is rethrown as
			// a linkage error, which leaves this class uninitialized.
			throw new NoSuchFieldError(e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodError(e.getMessage());
		}
	}

	@KeepFromObfuscation
	@KeepFromShrinking
	private static final native void nativeClassSetup(Object[][] o);

	/**
	 * Returns the method name and its JNI signature.
	 */
	private static String[] describeNativeMethod(Method method) {
		// Same pairing as Library's helper, kept private here because this class is in another
		// package.
		return new String[]{method.getName(), JniSignatures.signatureOf(method)};
	}
}
