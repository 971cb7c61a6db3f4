/*
 * Groups four compile-time int identifier constants in an abstract class.
 */
package res;

public abstract class ResourceIds
{
    public static final int idFirst=2131689476;
    public static final int idSecond=2131689740;
    public static final int idThird=2131689752;
    public static final int idFourth=2131689753;
}
