/*
 * A Function0 whose invoke returns a different object for each selector fixed at construction:
 * kotlinx serializers and descriptors, SelectedValue instances, constants, a cancel token, or
 * reflective Method handles on SQLiteDatabase internals. Most cases build a new object on every
 * call. The last two cases reach hidden SQLiteDatabase methods through reflection and return null
 * on any failure instead of throwing. The default branch reads a lazily resolved method from
 * BackendKind.threadSessionMethod.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;

import app.tasks.TaskStatus;
import app.tasks.RetryState;
import app.tasks.DatabaseOwner;
import app.tasks.TimeoutBlock;
import app.tasks.TaskSummary;

import kotlinx.serialization.internal.ArrayListSerializer;
import serializers.ErrorFactory;
import kotlinx.serialization.internal.StringSerializer;

import java.lang.reflect.Method;
import java.util.ArrayList;

import kotlin.text.StringsKt;

import kotlin.Unit;

import kotlin.collections.ArraysKt;

import kotlin.jvm.functions.Function0;

import database.BackendKind;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorImpl;
import kotlinx.serialization.descriptors.StructureKind;

import kotlin.random.Random;

public final class ValueSupplier implements Function0 {
    /**
     * Chooses the case in invoke; it is not range-checked, and any value not listed, negatives
     * included, goes to the default branch.
     */
    public final int selector;

    public ValueSupplier(int selector) {
        super();
        this.selector = selector;
    }

    // Produces the value that belongs to this supplier's selector.
    @Override
    public final Object invoke() {
        int selector = this.selector;
        Method method = null;
        switch (selector) {
            case 0:
                return new SelectedValue(0);
            case 1:
                return new ArrayListSerializer(StringSerializer.INSTANCE);
            case 2:
                return new ArrayListSerializer(StringSerializer.INSTANCE);
            case 3:
                return new ArrayListSerializer(StringSerializer.INSTANCE);
            case 4:
                return new ArrayListSerializer(StringSerializer.INSTANCE);
            case 5:
                return new TimeoutBlock("BaseDirectory", new DatabaseOwner(0), new DatabaseOwner(1));
            case 6:
                return TaskStatus.Companion.serializer();
            case 7:
                return new serializers.AppInfo(StringSerializer.INSTANCE);
            case 8:
                return new ArrayListSerializer(StringSerializer.INSTANCE);
            case 9:
                return new ArrayListSerializer(StringSerializer.INSTANCE);
            case 10:
                return RetryState.Companion.serializer();
            case 11:
                return TaskSummary.Companion.serializer();
            case 12:
                return new TimeoutBlock("TaskStatus", new DatabaseOwner(6), new DatabaseOwner(7));
            case 13:
                return TaskStatus.Companion.serializer();
            case 14:
                return new ArrayListSerializer(StringSerializer.INSTANCE);
            case 15:
                return new TimeoutBlock("Updates", new DatabaseOwner(8), new DatabaseOwner(9));
            case 16:
                {
                    // The name "kotlin.Unit" is not blank and the kind is OBJECT, so both checks
                    // below pass, and the descriptor is built with the element count read from a
                    // fresh builder and an empty element list.
                    StructureKind kind = StructureKind.OBJECT.INSTANCE;
                    SerialDescriptor[] elementDescriptors = new SerialDescriptor[0];
                    if (StringsKt.isBlank("kotlin.Unit")) {
                        throw new IllegalArgumentException("Blank serial names are prohibited");
                    }
                    if (kind.equals(StructureKind.CLASS.INSTANCE)) {
                        throw new IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                    }
                    ClassSerialDescriptorBuilder builder = new ClassSerialDescriptorBuilder("kotlin.Unit");
                    return new SerialDescriptorImpl("kotlin.Unit", kind, ((ArrayList) builder.getElementNames$kotlinx_serialization_core()).size(), ArraysKt.toList(elementDescriptors), builder);
                }
            case 17:
                return ErrorFactory.create(new ArrayList<>(0));
            case 18:
                return Unit.INSTANCE;
            case 19:
                return true;
            case 20:
                {
                    Random defaultRandom = Random.Default;
                    // nextInt(2147418112) gives 0 to 2147418111; adding 65536 gives 65536 to
                    // 2147483647, which never overflows and never falls below 65536.
                    return defaultRandom.nextInt(2147418112) + 65536;
                }
            case 21:
                return new components.CancelToken();
            case 22:
                return new SelectedValue(1);
            case 23:
                return new SelectedValue(2);
            case 24:
                return new SelectedValue(4);
            case 25:
                return new SelectedValue(3);
            case 26:
                return new SelectedValue(5);
            case 27:
                // Returned boxed as an Integer, just as case 19 returns a boxed Boolean.
                return 33554432;
            case 28:
                try {
                    // Reaches a non-public method by name, so setAccessible is needed before it
                    // can be invoked.
                    Method declaredMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession");
                    declaredMethod.setAccessible(true);
                    method = declaredMethod;
                } catch (Throwable e) {
                    // hidden method not reachable; null is returned
                }
                return method;
            default:
                try {
                    // Reads the thread-session method resolved lazily elsewhere; when it exists,
                    // beginTransaction with parameters int, SQLiteTransactionListener, int and
                    // CancellationSignal is looked up on its return type. Any failure leaves
                    // method null.
                    Method sessionMethod = (Method) ((kotlin.Lazy) BackendKind.threadSessionMethod).getValue();
                    if (sessionMethod != null) {
                        Class<?> returnType = sessionMethod.getReturnType();
                        if (returnType != null) {
                            method = returnType.getDeclaredMethod("beginTransaction", int.class, SQLiteTransactionListener.class, int.class, CancellationSignal.class);
                        }
                    }
                } catch (Throwable e) {
                    // hidden method not reachable; null is returned
                }
                return method;
        }
    }

    /**
     * The second argument is ignored.
     */
    public ValueSupplier(int selector, Object unused) {
        this.selector = selector;
    }
}
