/*
 * Calls a public method by name through reflection, choosing it by whether each argument value
 * fits its parameter type. forceInvoke scans the target class's public methods, inherited ones
 * included. It invokes the first one whose parameter count matches and whose every parameter
 * accepts the value at that position, with boxed numbers allowed to widen.
 */
package com.raldara.tytw.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * 通过反射调用service的方法
 */
public class ReflectionUtil {

    /** 数值包装类型, 前面的可以放宽转换为后面的基本类型(如 Integer 传给 long) */
    private static final List<Class<?>> NUMBERS = Arrays.<Class<?>>asList(
            Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class);
    private static final List<Class<?>> PRIMITIVES = Arrays.<Class<?>>asList(
            byte.class, short.class, int.class, long.class, float.class, double.class);

    /**
     * 按方法名找到参数能接受这些参数值的public方法并调用.
     * 方法自身抛出的异常作为 InvocationTargetException 的 cause 抛出
     */
    public static Object forceInvoke(Object target, String methodName, Object... params)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getMethods returns methods in no particular order. When several overloads accept the
        // same values, such as null for two different object parameters, which one runs is not
        // fixed.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), params)) {
                return method.invoke(target, params);
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (!accepts(types[i], params[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean accepts(Class<?> type, Object param) {
        if (!type.isPrimitive()) {
            // A null argument fits any object parameter but no primitive one, because null cannot
            // be unboxed.
            return param == null || type.isInstance(param);
        }
        if (param == null) {
            return false;
        }
        if (type == boolean.class) {
            return param instanceof Boolean;
        }
        if (type == char.class) {
            return param instanceof Character;
        }
        // Widening compares positions in the two lists. An Integer (2) fits long (3) or double
        // (5), but a Long (3) does not fit int (2), and any other class, such as Character for
        // int, is refused.
        int from = NUMBERS.indexOf(param.getClass());
        return from >= 0 && from <= PRIMITIVES.indexOf(type);
    }
}
