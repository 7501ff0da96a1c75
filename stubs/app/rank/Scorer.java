// Stand-in for a library scoring function whose role R8 merged into app.audio2.SortComparator's second
// kind (descending by score); no code of the project builds that kind. Only the member it uses.
package app.rank;

public interface Scorer {
    int score(Object item);
}
