package n.c.a.k;

/**
 * The speed-test result as the app side reads it (the fields app.model.SpeedTestResult copies);
 * the least that compiles until the speed-test engine joins it with its UI result.
 */
public class g {
    public double q;
    public double r;
    public int y;
    public String s;
    public String u;
    public int h;
    public String v;
    public String x;
    public String w;
    public long g;
    public long o;
    public long p;
    public long F;
    public long E;
}
