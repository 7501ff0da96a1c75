// Stand-in for Firebase's com.google.firebase.components.Qualified, under the name its callers use:
// a = unqualified(Class); two keys of one class are equal.
package w8;

public final class o_2 {
    private final Class type;

    private o_2(Class type) {
        this.type = type;
    }

    public static o_2 a(Class type) {
        return new o_2(type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof o_2 && ((o_2) other).type.equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return type.getName();
    }
}
