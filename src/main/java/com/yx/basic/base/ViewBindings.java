/*
 * Finds the binding class among a screen's generic supertypes by reflection and calls its static
 * inflate or bind factory, turning any reflective failure into an IllegalStateException.
 */
package com.yx.basic.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Creates the view binding named by a screen's type argument through its static inflate method.
 */
final class ViewBindings {

    private ViewBindings() {
    }

    @SuppressWarnings("unchecked")
    static <VB> VB inflate(Class<?> screen, LayoutInflater inflater, ViewGroup parent) {
        Class<?> bindingClass = bindingClass(screen);
        try {
            // The receiver is null because inflate is static; attachToParent is false, so the
            // caller attaches the root.
            return (VB) bindingClass.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, inflater, parent, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot inflate " + bindingClass, e);
        }
    }

    /** The screen's view binding over a view already inflated from its layout. */
    @SuppressWarnings("unchecked")
    static <VB> VB bind(Class<?> screen, android.view.View view) {
        Class<?> bindingClass = bindingClass(screen);
        try {
            return (VB) bindingClass.getMethod("bind", android.view.View.class).invoke(null, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot bind " + bindingClass, e);
        }
    }

    private static Class<?> bindingClass(Class<?> screen) {
        // Walks from the runtime class up its superclasses; for a screen extending
        // BaseBindActivity<ActivityFooBinding>, ActivityFooBinding is returned. Type variables are
        // not Class instances, so a generic intermediate class is skipped and the search moves on
        // to its parent.
        for (Class<?> c = screen; c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && ((Class<?>) arg).getSimpleName().endsWith("Binding")) {
                        return (Class<?>) arg;
                    }
                }
            }
        }
        throw new IllegalStateException("No view binding type on " + screen);
    }
}
