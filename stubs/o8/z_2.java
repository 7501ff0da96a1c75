// Stand-in for Guava's ImmutableList.Builder, under the name its callers use: a = add, f = build.
package o8;

public class z_2 {
    private final s0_2 items = new s0_2();

    public z_2 a(Object item) {
        items.add(item);
        return this;
    }

    public s0_2 f() {
        s0_2 list = new s0_2();
        list.addAll(items);
        return list;
    }
}
