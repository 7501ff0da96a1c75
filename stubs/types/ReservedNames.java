// Stand-in for kotlinx.serialization's wrapper of a nullable type (its real class is not known), under the name
// its callers use: inner = the wrapped type.
package types;

import kotlin.reflect.KType;

public class ReservedNames {
    public KType inner;
}
