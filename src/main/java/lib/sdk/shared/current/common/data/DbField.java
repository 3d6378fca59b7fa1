package lib.sdk.shared.current.common.data;

/**
 * A table column: its name, its value class (mapped to an SQL type) and the schema version that
 * added it.
 */
public interface DbField {
    String getName();

    Class getType();

    int getVersionAdded();
}
