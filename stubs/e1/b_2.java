// Stand-in for androidx datastore-preferences' preferencesDataStore singleton delegate, under the name its callers
// use: a = the store's name (its file is datastore/<a>.preferences_pb).
package e1;

public final class b_2 {
    public final String a;

    public b_2(String name) {
        this.a = name;
    }
}
