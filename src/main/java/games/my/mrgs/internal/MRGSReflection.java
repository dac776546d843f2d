/*
 * Wraps Java reflection for code that reaches optional classes by name. isClassExists reports
 * absence as false, while the other helpers wrap the reflection exceptions they catch in an
 * IllegalStateException naming the class and member, with the original as cause. MRGServiceImpl
 * pairs isClassExists with createDeclaredInstance to start only the modules whose classes are
 * present.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers; failures are thrown as IllegalStateException.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSReflection {

    private MRGSReflection() {
    }

    /**
     * Class.forName also initializes the class, and Throwable is caught, so a class that exists
     * but fails linking or static initialization also reports false.
     */
    public static boolean isClassExists(@NonNull String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Nullable
    public static Object invokeStaticMethodWithResult(@NonNull String className, @NonNull String methodName) {
        // The empty type array selects the public no-argument static overload, and no arguments
        // are passed.
        return invokeStaticMethodWithResult(className, methodName, new Class<?>[0]);
    }

    @Nullable
    public static Object invokeStaticMethodWithResult(@NonNull String className, @NonNull String methodName,
                                                      @NonNull Class<?>[] types, Object... args) {
        try {
            // getMethod finds only public methods, inherited ones included; a missing method
            // becomes NoSuchMethodException, which is wrapped.
            Method method = Class.forName(className).getMethod(methodName, types);
            // A null receiver works only for static methods; an instance method throws
            // NullPointerException here, and args that do not match types throw
            // IllegalArgumentException, both wrapped.
            return method.invoke(null, args);
        } catch (Exception e) {
            throw new IllegalStateException(className + "." + methodName + " failed", e);
        }
    }

    /**
     * Calls a public no-arg method of the object; a null object or a null result throws.
     */
    @NonNull
    public static Object invokeDynamicMethod(Object object, @NonNull String methodName) {
        if (object == null) throw new IllegalStateException("Can't call " + methodName + " on null");
        try {
            // Looked up on the runtime class, so the method must be public there or on a
            // supertype; a void method yields null and therefore always throws.
            Method method = object.getClass().getMethod(methodName);
            Object result = method.invoke(object);
            // This IllegalStateException is not a ReflectiveOperationException, so it leaves the
            // method unwrapped with its own message.
            if (result == null) throw new IllegalStateException(methodName + " returned null");
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(object.getClass().getName() + "." + methodName + " failed", e);
        }
    }

    @Nullable
    public static Object getStaticField(@NonNull String className, @NonNull String fieldName) {
        try {
            // getField sees only public fields; get(null) on an instance field throws
            // NullPointerException, which is wrapped.
            Field field = Class.forName(className).getField(fieldName);
            return field.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(className + "." + fieldName + " failed", e);
        }
    }

    /**
     * Creates an instance through the class's declared no-arg constructor, even a non-public one.
     */
    @NonNull
    public static Instance createDeclaredInstance(@NonNull String className) {
        try {
            // Requires a zero-argument constructor of any visibility; without one,
            // NoSuchMethodException is wrapped.
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            // Needed so private or package-private constructors, such as those of module classes,
            // can be called.
            constructor.setAccessible(true);
            return new Instance(constructor.newInstance());
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't create " + className, e);
        }
    }

    /**
     * Holder for the created object; callers cast getOriginalInstance to the type they expect.
     */
    public static final class Instance {
        private final Object instance;

        Instance(Object instance) {
            this.instance = instance;
        }

        @NonNull
        public Object getOriginalInstance() {
            return instance;
        }
    }
}
