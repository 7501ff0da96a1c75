// Stand-in for a library list type whose role R8 merged into app.audio2.ConsentFunction's last kind; no
// code of the project builds that kind. Only the members it uses.
package app.takes;

public interface TakeList {
    boolean isMissing(int index);

    Entry takeAt(int index);

    interface Entry {
        boolean isValid();
    }
}
