// Stand-in for the Icepick library, written for this app: saves and restores @State fields by reflection.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class Icepick {

    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle out) {
        try {
            for (Field f : stateFields(target.getClass())) {
                Object value = f.get(target);
                if (value instanceof Parcelable) out.putParcelable(key(f), (Parcelable) value);
                else out.putSerializable(key(f), (Serializable) value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void restoreInstanceState(Object target, Bundle in) {
        if (in == null) return;
        try {
            for (Field f : stateFields(target.getClass())) {
                if (in.containsKey(key(f))) f.set(target, in.get(key(f)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(Field f) {
        return f.getDeclaringClass().getName() + "." + f.getName();
    }

    private static List<Field> stateFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(State.class)) {
                    // Because the fields are read by reflection, private @State fields are saved
                    // and restored here, unlike the Icepick library, whose annotation processor
                    // rejects private fields at build time.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
