package app.core;

/**
 * The player's wallet and battle equipment as the battle and the equip screen see them; Shop holds
 * them. Equipment slots: 0 shield, 1 S-attack, 2 coins multiplier, 3 bomb, 4 magnet.
 */
public abstract class EquipNames {
    /** Equipment names by slot, for analytics. */
    public static final String[] names = {"Shield", "SAttack", "CoinsMultiplier", "Bomb", "Magnet"};

    public abstract int gemCapacity();

    public abstract int coinBalance();

    public abstract int shieldLevel();

    public abstract int sAttackLevel();

    public abstract int coinsMultiplierLevel();

    public abstract int bombLevel();

    public abstract int magnetLevel();

    public abstract boolean useShield();

    public abstract boolean useSAttack();

    public abstract boolean useCoinsMultiplier();

    public abstract boolean useBomb();

    public abstract boolean useMagnet();

    public abstract boolean buyStarterPack();

    public abstract boolean trySaveMe();

    public abstract void addCoins(int amount);

    public abstract boolean isGoldFull();

    public abstract int goldBalance();

    public abstract int goldCapacity();

    public abstract void addGold(int amount);

    public abstract void grantRewards(int level);

    public abstract int itemTypeCount();
}
