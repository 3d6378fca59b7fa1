/*
 * Captures one reflected field or method of a target object, together with the value obtained from
 * it. The constructor first classifies the member and records its name and static flag. It then
 * asks isSafe whether the filters permit the member, and only after that reads the field or
 * invokes the method. Either the value or an error label ends up in result. isSafe reads kind,
 * memberName and safeguard, so those assignments must stay ahead of the call.
 */
package app.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import reflector.engine.internal.ReflectionFilters;

/**
 * A reflectable object
 */
public class Reflectable {
    /**
     * Member's name
     */
    public String memberName;

    /**
     * Reflected member (field or method)
     */
    public Object member;

    /**
     * Runtime result
     */
    public Object result;

    /**
     * Member type
     */
    public MemberKind kind;

    /**
     * Active object
     */
    public final Object target;

    /**
     * 反射安全阀
     */
    public final ReflectionFilters safeguard;

    /**
     * 是否是静态成员
     */
    public boolean isStatic;

    public enum MemberKind {
        FIELD, METHOD;
    }

    /**
     * 1. 调用方法 2. 得到变量的值
     * @param object 当前要处理的成员（Field 或 Method）
     * @param objectToReflect 被反射的对象
     * @param reflectionSafeguard 不能做的事
     */
    public Reflectable(final Object object, final Object objectToReflect, final ReflectionFilters reflectionSafeguard) {

        // target and safeguard are final and set before anything else, because isSafe reads the
        // safeguard lists during construction.
        target = objectToReflect;
        safeguard = reflectionSafeguard;
        member = object;
        if (object instanceof Field) {
            //对于变量类型
            kind = MemberKind.FIELD;
            final Field field = (Field) object;
            memberName = field.getName();
            //是否是静态的
            isStatic = Modifier.isStatic(field.getModifiers());
            // When the filters reject the field, nothing is read and result stays null.
            if (isSafe()) {
                try {
                    // setAccessible allows private fields to be read. For a static field, get
                    // ignores target, so a null target still works. An instance field with a null
                    // target ends in the NullPointerException branch instead.
                    field.setAccessible(true);
                    result = field.get(target);
                } catch (IllegalAccessException e) {
                    result = "ILLEGAL ACCESS EXCEPTION";
                } catch (IllegalArgumentException e) {
                    result = "ILLEGAL ARGUMENT EXCEPTION";
                } catch (NullPointerException e) {
                    result = "NULL POINTER EXCEPTION";
                }
            }
        } else if (object instanceof Method) {
            //方法类型
            kind = MemberKind.METHOD;
            //获取名字
            final Method method = (Method) object;
            memberName = method.getName();
            isStatic = Modifier.isStatic(method.getModifiers());
            //判断是否是安全的
            if (isSafe()) {
                final Class<?>[] argsClass = method.getParameterTypes();
                // Methods that take arguments are never invoked. Instead, result lists the simple
                // parameter type names. For example, a method taking (int, String) yields
                // "REQUIRES: int String", and trim removes the trailing space.
                if (argsClass.length > 0) {
                    final StringBuilder argString = new StringBuilder();
                    for (final Class<?> classType : argsClass) {
                        argString.append(classType.getSimpleName()).append(" ");
                    }
                    result = "REQUIRES: " + argString.toString().trim();
                } else {
                    try {
                        method.setAccessible(true);
                        // Only no-argument methods reach this call. An exception thrown inside the
                        // method arrives wrapped as InvocationTargetException, and a class that
                        // fails to load surfaces as NoClassDefFoundError. Both become text labels
                        // rather than propagating.
                        result = method.invoke(target);
                    } catch (IllegalAccessException e) {
                        result = "ILLEGAL ACCESS EXCEPTION";
                    } catch (IllegalArgumentException e) {
                        result = "ILLEGAL ARGUMENT EXCEPTION";
                    } catch (NullPointerException e) {
                        result = "NULL POINTER EXCEPTION";
                    } catch (InvocationTargetException e) {
                        result = "INVOCATION TARGET EXCEPTION";
                    } catch (NoClassDefFoundError e) {
                        result = "NO CLASS FOUND";
                    }
                }
            }
        } else {
            //不支持的成员类型
            String message = "Reflectable() called with: object = [" + object + "], objectToReflect = ["
                    + objectToReflect + "], reflectionSafeguard = [" + reflectionSafeguard + "]";
        }
    }

    /**
     * 是否可以安全地反射该成员
     *
     * @return 可以反射时为 true
     */
    public boolean isSafe() {
        // A field is allowed unless its name matches blockedFields.
        if (kind == MemberKind.FIELD) {
            return !safeguard.matches(memberName, safeguard.blockedFields);
        }
        // kind is null only when the constructor received something other than a Field or Method;
        // calling isSafe on such an instance throws.
        if (kind != MemberKind.METHOD) {
            throw new RuntimeException("Unexpected type" + kind);
        }
        // A method must match allowedMethods and must not match blockedMethods, so the block list
        // overrides the allow list.
        return safeguard.matches(memberName, safeguard.allowedMethods)
                && !safeguard.matches(memberName, safeguard.blockedMethods);
    }
}
