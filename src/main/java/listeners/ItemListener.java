/*
 * Declares callbacks on a LotteryConfig: a detach notice, a per-type support check, and value
 * updates that are either generic with a ValueType or typed as string, int or long.
 */
package listeners;

import model.ValueType;
import lottery.LotteryConfig;

public interface ItemListener
{
    void onDetached(LotteryConfig s);

    boolean isSupported(LotteryConfig s, int type);

    void onValueChanged(LotteryConfig s, int type, ValueType valueType, Object value);

    void onValueSet(LotteryConfig s, int type, ValueType valueType, Object value);

    void onStringValue(LotteryConfig s, int type, String value);

    void onIntValue(LotteryConfig s, int type, int value);

    void onLongValue(LotteryConfig s, int type, long value);
}
