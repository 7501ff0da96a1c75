// Stand-in for an R8-outlined string builder helper of a library (real name unknown), under the name its
// callers use: h = a StringBuilder holding the three texts.
package ec;

public final class m_2 {
    private m_2() {
    }

    public static StringBuilder h(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
