package reflector.engine.internal;

import com.raltatia.reflection.ReflectionConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import app.reflect.Reflectable;

/**
 * Reads the fields and methods of one object into a JSON object keyed by member name, within the
 * config's scope and the filters. A value that is neither a scalar, an array nor a collection is
 * reflected in turn, one level deeper, until maxRecursionLevel; past it its text is kept.
 */
public class ObjectReflector {
    public final Object target;
    public final int depth;
    public final ReflectionConfig config;
    public final ReflectionFilters filters;

    public ObjectReflector(Object target, int depth, ReflectionConfig config, ReflectionFilters filters) {
        this.target = target;
        this.depth = depth;
        this.config = config;
        this.filters = filters;
    }

    public JSONObject reflect() {
        JSONObject result = new JSONObject();
        Class<?> type = target.getClass();
        List<Member> members = new ArrayList<>();
        if (config.collectOnlyPublicMethodsAndFields) {
            members.addAll(Arrays.asList(type.getFields()));
            members.addAll(Arrays.asList(type.getMethods()));
        } else {
            members.addAll(Arrays.asList(type.getDeclaredFields()));
            members.addAll(Arrays.asList(type.getDeclaredMethods()));
        }
        for (Member member : members) {
            if (!config.collectStaticMethodsAndFields && Modifier.isStatic(member.getModifiers())) {
                continue;
            }
            if (config.collectOnlyZeroArgumentMethods && member instanceof Method
                    && ((Method) member).getParameterTypes().length > 0) {
                continue;
            }
            Reflectable reflectable;
            try {
                reflectable = new Reflectable(member, target, filters);
            } catch (RuntimeException e) {
                // a member the runtime does not let us open is left out
                continue;
            }
            if (!reflectable.isSafe()) {
                continue;
            }
            try {
                result.put(reflectable.memberName, toJson(reflectable.result));
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    public Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (depth + 1 < config.maxRecursionLevel) {
            return new ObjectReflector(value, depth + 1, config, filters).reflect();
        }
        return value.toString();
    }
}
