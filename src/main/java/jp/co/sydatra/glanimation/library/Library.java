/*
 * Loads the GLAnimation native library and, in the same class initializer, passes it a
 * reflection-built table that describes four Java classes: the fields, Java methods and native
 * methods it is handed for each one. Each native method is passed as a pair of name and JNI
 * signature, built by describeNativeMethod through JniSignatures, so overloads that share a name
 * stay distinct. Calling ensureLoaded, whose body is empty, is enough to trigger this
 * initialization, and class initialization runs only once.
 */
package jp.co.sydatra.glanimation.library;

import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.co.sydatra.animation.layer.canvas.CanvasContextState;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContextJni;
import jp.co.sydatra.animation.layer.generic.CurlingEffectLayer;
import jp.co.sydatra.animation.layer.generic.ShadowLayer;
import jp.co.sydatra.animation.layer.opengl.GLLayerContext;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContextJni;
import jp.co.sydatra.animation.layer.opengl.GLShaderRegistry;
import jp.co.sydatra.annotation.proguard.KeepFromObfuscation;
import jp.co.sydatra.annotation.proguard.KeepFromShrinking;
import jp.co.sydatra.egl.program.ShaderProgram;

/**
 * GLAnimation library of Java side.
 */
@KeepFromObfuscation
@KeepFromShrinking
public class Library {

	/**
	 * Ensure that library is loaded.
	 */
	@KeepFromShrinking
	public static void ensureLoaded() {
		
		// NOP
	}

	/**
	 * Add class, fields, methods and native methods of Java side.
	 */
	static {
		
		// The library has to be loaded first because nativeClassSetup is itself a native method
		// and could not be linked before this.
		System.loadLibrary("GLAnimation");

		// getDeclaredField and getDeclaredMethod match members by exact name and parameter types.
		// Renaming a listed member, or changing its parameters, without updating this table makes
		// class initialization fail.
		try {
			// Each row is {Class, Field[] or null, Method[] or null, String[][] of name and
			// signature pairs}, and null marks an empty slot. Examples are the Method[] slot of
			// the canvas row and the Field[] and Method[] slots of both layer rows. The GL row's
			// Method[] slot lists ShaderProgram.getId and GLShaderRegistry.getProgram, which
			// belong to other classes. The two nativeRenderImageVertices overloads differ in their
			// third and fourth parameters, (float[], boolean) against (int, float[]). Their
			// signatures therefore begin "(II[FZ" and "(III[F".
			nativeClassSetup(
					new Object[][]{
							{GLRenderingContextJni.class, 
							 new Field[]{
									 GLRenderingContextJni.class.getDeclaredField("nativeHandle"),
									 
							 }, 
							 new Method[]{
									 ShaderProgram.class.getDeclaredMethod("getId"),
									 GLShaderRegistry.class.getDeclaredMethod("getProgram", String.class),
							 }, 
							 new String[][]{
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeInitialize", GLShaderRegistry.class, int.class, int.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeFinalize")),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeRestore")),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeGetModelViewMatrix")),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeSetModelViewMatrix", float[].class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeTranslate", float.class, float.class, float.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeScale", float.class, float.class, float.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeRotate", float.class, float.class, float.class, float.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeConcat", float[].class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeGetAlpha")),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeSetAlpha", float.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeAndClipping", float.class, float.class, float.class, float.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeOrClipping", float.class, float.class, float.class, float.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeSetClipping", float.class, float.class, float.class, float.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeClearClipping")),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeIsReverseClippingEnabled")),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeSetReverseClipping", boolean.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeIsDepthCheckEnabled")),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeSetDepthCheck", boolean.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeGetCullingType")),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeSetCullingType", int.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeRenderColor", float[].class, float[].class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeRenderColorVertices", int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, short[].class, int.class, int.class, int.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeRenderImage", int.class, int.class, float[].class, boolean.class, float[].class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeRenderImageVertices", int.class, int.class, float[].class, boolean.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, short[].class, int.class, int.class, int.class)),
									 describeNativeMethod(GLRenderingContextJni.class.getDeclaredMethod("nativeRenderImageVertices", int.class, int.class, int.class, float[].class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, float[].class, int.class, int.class, short[].class, int.class, int.class, int.class)),
							},
						},
						{CanvasRenderingContextJni.class, 
						 new Field[]{
								 CanvasRenderingContextJni.class.getDeclaredField("nativeHandle"),
								 
						 }, 
						 null, 
						 new String[][]{
								 describeNativeMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeInitialize", CanvasContextState.class, int.class, int.class)),
								 describeNativeMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeFinalize")),
								 describeNativeMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeGetModelViewMatrix")),
								 describeNativeMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeSetModelViewMatrix", float[].class)),
								 describeNativeMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeGetProjectionModelViewMatrix")),
								 describeNativeMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeTranslate", float.class, float.class, float.class)),
								 describeNativeMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeScale", float.class, float.class, float.class)),
								 describeNativeMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeRotate", float.class, float.class, float.class, float.class)),
								 describeNativeMethod(CanvasRenderingContextJni.class.getDeclaredMethod("nativeConcat", float[].class)),
							},
						},
						{CurlingEffectLayer.class, 
						 null, 
						 null, 
						 new String[][]{
							 describeNativeMethod(CurlingEffectLayer.class.getDeclaredMethod("nativeRender", GLLayerContext.class, int.class, int.class, int.class, float.class, float.class, float.class, float[].class, boolean.class, boolean.class, boolean.class)),
							},
						},
						{ShadowLayer.class, 
						 null, 
						 null, 
						 new String[][]{
							 describeNativeMethod(ShadowLayer.class.getDeclaredMethod("nativeGaussianBlur", Bitmap.class, int.class)),
							},
						},
					}
			);
		} catch (NoSuchFieldException e) {
			// A static initializer cannot throw checked exceptions, so lookup failures are
			// rethrown as the matching linkage errors. An Error thrown here leaves Library
			// uninitialized, and later uses of the class report NoClassDefFoundError.
			throw new NoSuchFieldError(e.getMessage());
		} catch (NoSuchMethodException e) {
			// The same conversion applies to a listed method that cannot be found.
			throw new NoSuchMethodError(e.getMessage());
		}
	}

	/**
	 * Returns the method name and its JNI signature.
	 */
	static String[] describeNativeMethod(Method method) {
		// For a method taking one float and returning void, this yields {name, "(F)V"}. Overloads
		// share a name, so only the signature tells them apart.
		return new String[]{method.getName(), JniSignatures.signatureOf(method)};
	}

	/**
	 * Rows of mixed types travel as Object[][], so the row layout built above is the only
	 * agreement between the Java and native sides.
	 */
	@KeepFromObfuscation
	@KeepFromShrinking
	private final native static void nativeClassSetup(Object[][] parameters);
	
	@KeepFromObfuscation
	@KeepFromShrinking
	private final native static void nativeClassShutdown(Class<?>[] parameters);
}
