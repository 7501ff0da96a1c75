// Stand-in for a library class whose role R8 merged into app.audio2.ConsentFunction (its last kind sets
// a toggle's flag from a take list); no code of the project builds that kind. Only the member it uses.
package app.toggle;

public class Toggle {
    public boolean enabled;
}
