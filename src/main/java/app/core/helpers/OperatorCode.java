package app.core.helpers;

/**
 * A network's mobile country and network codes.
 */
public class OperatorCode {
    public final int mcc;
    public final int mnc;

    public OperatorCode(int mcc, int mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    /**
     * From an operator numeric such as "23415"; null when it is not one.
     */
    public static OperatorCode parse(String numeric) {
        if (numeric == null || numeric.length() < 5) {
            return null;
        }
        try {
            return new OperatorCode(Integer.parseInt(numeric.substring(0, 3)), Integer.parseInt(numeric.substring(3)));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
