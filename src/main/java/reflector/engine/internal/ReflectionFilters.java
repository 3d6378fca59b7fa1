package reflector.engine.internal;

import java.util.List;
import java.util.regex.Pattern;

/**
 * The privacy safeguards of a reflection run: a method is read only when its name matches a
 * whitelist pattern and no method blacklist pattern; a field is read unless its name matches a
 * field blacklist pattern. Patterns are regular expressions matched against the whole name.
 */
public class ReflectionFilters {
    public final List<String> allowedMethods;
    public final List<String> blockedMethods;
    public final List<String> blockedFields;

    public ReflectionFilters(List<String> allowedMethods, List<String> blockedMethods, List<String> blockedFields) {
        this.allowedMethods = allowedMethods;
        this.blockedMethods = blockedMethods;
        this.blockedFields = blockedFields;
    }

    public boolean matches(String name, List<String> patterns) {
        for (String pattern : patterns) {
            if (pattern != null && Pattern.matches(pattern, name)) {
                return true;
            }
        }
        return false;
    }
}
