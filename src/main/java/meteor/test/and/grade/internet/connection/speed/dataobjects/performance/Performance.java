/*
 * Four grades with integer codes, from AWESOME at 0 to POOR at 3.
 */
package meteor.test.and.grade.internet.connection.speed.dataobjects.performance;

public enum Performance
{
    AWESOME(0),
    VERY_GOOD(1),
    OK(2),
    POOR(3);

    Performance(int value)
    {
        mValue = value;
    }

    public int getValue()
    {
        return mValue;
    }

    public int mValue;
}
