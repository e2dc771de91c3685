/*
 * GlResource whose id is a GL program object created through ProgramAllocator.
 */
package jp.co.sydatra.egl;

public class GlProgram extends GlResource {

    GlProgram(GlContext context) {
        super(context, new ProgramAllocator());
    }

}
