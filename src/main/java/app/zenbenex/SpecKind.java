/*
 * Four shared, stateless zero-arity Lambda instances. Because they carry no fields, only their
 * identity tells them apart.
 */
package app.zenbenex;

public final class SpecKind extends kotlin.jvm.internal.Lambda {

    public static final SpecKind PRIMARY    = new SpecKind();
    public static final SpecKind SECONDARY  = new SpecKind();
    public static final SpecKind TERTIARY   = new SpecKind();
    public static final SpecKind QUATERNARY = new SpecKind();

    public SpecKind() {
        super(0);
    }
}
