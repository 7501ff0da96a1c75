// Stand-in for Firebase's com.google.firebase.components.ComponentContainer, under the name its callers use:
// a = get(Class), b = setOfProvider, c = setOf, d = get(Qualified), e = getProvider(Qualified), f = getProvider(Class).
package w8;

import java.util.Set;

public interface b_2 {
    Object a(Class type);

    h9.a_2 b(o_2 key);

    Set c(o_2 key);

    Object d(o_2 key);

    h9.a_2 e(o_2 key);

    h9.a_2 f(Class type);
}
