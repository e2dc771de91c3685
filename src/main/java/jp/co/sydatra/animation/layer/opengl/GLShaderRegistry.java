/*
 * Hands out shader programs by string id from a fixed table of four factories, building each
 * program on its first request and caching it. The cache map is static, so every registry instance
 * shares programs already built by any other. Each getProgram call binds the returned program to
 * the calling registry's own context before returning it, including when the program came from the
 * cache.
 */
package jp.co.sydatra.animation.layer.opengl;

import java.util.LinkedHashMap;

import jp.co.sydatra.animation.layer.generic.RenderStateMarker;
import jp.co.sydatra.animation.layer.generic.ShaderFactory;
import jp.co.sydatra.egl.GlContext;
import jp.co.sydatra.egl.program.ShaderProgram;

public class GLShaderRegistry implements RenderStateMarker {
	@SuppressWarnings("unchecked")
	private static final LinkedHashMap<String, ShaderFactory> PROGRAM_FACTORIES;

	private static final LinkedHashMap<String, ShaderProgram> PROGRAM_CACHE;

	static {
		PROGRAM_FACTORIES = new LinkedHashMap<String, ShaderFactory>();
		PROGRAM_FACTORIES.put("genericShaderProgram", new GenericProgramFactory());
		PROGRAM_FACTORIES.put("colorShaderProgram", new ColorProgramFactory());
		PROGRAM_FACTORIES.put("straightTextureShaderProgram", new StraightTextureProgramFactory());
		PROGRAM_FACTORIES.put("premultipliedTextureShaderProgram", new PremultipliedTextureProgramFactory());

		PROGRAM_CACHE = new LinkedHashMap<String, ShaderProgram>();
	}

	private GlContext context;
	private LinkedHashMap<String, ShaderProgram> programCache;

	public GLShaderRegistry(GlContext context) {
		this.context = context;
		this.programCache = PROGRAM_CACHE;
	}

	public ShaderProgram getProgram(String id) {
		ShaderProgram result = programCache.get(id);

		if (result == null) {
			// An id missing from the factory table makes get return null, and this line then
			// throws NullPointerException; no other check validates ids.
			result = (ShaderProgram) PROGRAM_FACTORIES.get(id).create();
			programCache.put(id, result);
		}

		result.bindTo(context);

		return result;
	}
}
