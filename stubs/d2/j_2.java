// Stand-in for egloo's com.otaliastudios.opengl.program.GlProgramLocation, under the name its callers use:
// a = value (uniform location), b = the attribute location.
package d2;

public class j_2 {
    public final int a;
    public final int b;

    public j_2(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
