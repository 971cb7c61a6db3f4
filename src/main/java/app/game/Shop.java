/*
 * Keeps the player's gold, gem and coin wallets, thirteen ownership flags and the per-slot counts
 * in levels, and runs every purchase, reward and spend against them. Each buying method checks a
 * balance, debits the matching wallet, updates owned or levels, and reports through Analytics, the
 * string logs, or both. Static tables give the prices: itemTable for exchanges, goldPrices for
 * item unlocks, rewardTable for slot upgrades, and progress-indexed arrays for the starter pack
 * and the refill cost. One shared instance comes from getInstance, and its constructor fixes the
 * starting capacities and seeds levels from rewardTable.
 */
package app.game;

import app.analytics.Analytics;
import app.asset.PlatformUtility;
import app.core.BaseScreen;
import app.core.EquipNames;
import app.data.Wallet;
import game.GameConfig;
import game.GameData;
import game.ShopPacks;
import app.util.RandomSource;

import java.util.HashMap;

/**
 * Overrides the booster calls from EquipNames and maps shield, S attack, coins multiplier, bomb
 * and magnet onto slots 0 to 4 of levels, the same numbering boosterName uses.
 */
public final class Shop extends EquipNames {

    public static boolean ready = false;
    // Columns: kind, group, tier, cost, reward amount, id.
    private static final int[][] priceTableMain = {
            new int[]{3, 0, 2, 30,   1,    3001},
            new int[]{1, 0, 2,  1,  70,    1000},
            new int[]{1, 1, 2,  5, 420,    1001},
            new int[]{1, 2, 2, 10, 910,    1002},
            new int[]{1, 3, 2, 20, 1900,   1003},
            new int[]{0, 0, 2,  1, 15000,  2000},
            new int[]{0, 1, 2,  5, 80000,  2001},
            new int[]{0, 2, 2, 10, 170000, 2002},
            new int[]{0, 3, 2, 20, 400000, 2003}
    };
    private static final int[][] priceTableExtended = {
            new int[]{3, 0, 2, 30,  1,     3001},
            new int[]{1, 0, 2,  1,  70,    1000},
            new int[]{1, 1, 2,  5, 420,    1001},
            new int[]{1, 2, 2, 10, 910,    1002},
            new int[]{1, 3, 2, 20, 1900,   1003},
            new int[]{0, 0, 2,  1, 15000,  2000},
            new int[]{0, 1, 2,  5, 80000,  2001},
            new int[]{0, 2, 2, 10, 170000, 2002},
            new int[]{0, 3, 2, 20, 400000, 2003},
            new int[]{1, 0, 7,  0,   1,    4000}
    };
    private static final int[][] priceTableCoins = {
            new int[]{1, 0, 2,  1,  70,    1000},
            new int[]{1, 1, 2,  5, 420,    1001},
            new int[]{1, 2, 2, 10, 910,    1002},
            new int[]{1, 3, 2, 20, 1900,   1003},
            new int[]{0, 0, 2,  1, 15000,  2000},
            new int[]{0, 1, 2,  5, 80000,  2001},
            new int[]{0, 2, 2, 10, 170000, 2002},
            new int[]{0, 3, 2, 20, 400000, 2003}
    };
    private static final int[][] upgradeTableFull = {
            new int[]{1, 0, 2,  2,   20, 20001},
            new int[]{1, 1, 2,  4,   45, 20002},
            new int[]{1, 2, 2,  6,   70, 20003},
            new int[]{1, 3, 2, 10,  120, 30001},
            new int[]{1, 4, 2, 20,  250, 30002},
            new int[]{1, 5, 2, 30,  500, 30003},
            new int[]{0, 0, 2,  2, 4000, 20004},
            new int[]{0, 1, 2,  4, 9000, 20005},
            new int[]{0, 2, 2,  6, 15000, 20006},
            new int[]{0, 3, 2, 10, 26000, 30004},
            new int[]{0, 4, 2, 20, 55000, 30005},
            new int[]{0, 5, 2, 30, 100000, 30006}
    };
    private static final int[][] upgradeTableShort = {
            new int[]{1, 0, 2,  2,   20, 20001},
            new int[]{1, 1, 2,  4,   45, 20002},
            new int[]{1, 2, 2,  6,   70, 20003},
            new int[]{0, 0, 2,  2, 4000,  20004},
            new int[]{0, 1, 2,  4, 9000,  20005},
            new int[]{0, 2, 2,  6, 15000, 20006}
    };
    private static final int[][] upgradeTableGems = {
            new int[]{1, 0, 2,  2,   20, 20001},
            new int[]{1, 1, 2,  4,   45, 20002},
            new int[]{1, 2, 2,  6,   70, 20003},
            new int[]{1, 3, 2, 10,  120, 30001},
            new int[]{1, 4, 2, 20,  250, 30002},
            new int[]{1, 5, 2, 30,  500, 30003},
            new int[]{0, 0, 1, 20,  4000, 20004},
            new int[]{0, 1, 1, 45, 9000, 20005},
            new int[]{0, 2, 1, 70, 15000, 20006},
            new int[]{0, 3, 1, 120, 26000, 30004},
            new int[]{0, 4, 1, 250, 55000, 30005},
            new int[]{0, 5, 1, 500, 100000, 30006}
    };
    private static final int[][] gemPackTable = {
            new int[]{0, 0, 2, 0, 8000,  40001},
            new int[]{0, 0, 2, 10, 25000, 40004}
    };
    private static final int[][] rewardTableA = {
            new int[]{0, 0, 1000, 1500, 2000},
            new int[]{1, 0, 1, 3, 5},
            new int[]{0, 0, 1000, 1500, 2000},
            new int[]{1, 0, 1, 3, 5},
            new int[]{1, 0, 4, 4, 4, 4, 4, 4, 4, 4, 4}
    };
    /**
     * Row layout as the upgrade code reads it: column 0 is the currency (0 gold, 1 gems), column 1
     * is the starting value copied into levels, and columns 2 onward are the prices of successive
     * levels. For example, row 0 {0,0,300,350,400} charges 300 gold, then 350, then 400, which
     * gives a maximum level of 3.
     */
    private static final int[][] rewardTableB = {
            new int[]{0, 0, 300, 350, 400},
            new int[]{1, 0, 1, 3, 5},
            new int[]{0, 0, 600, 1200, 1500},
            new int[]{0, 0, 100, 120, 140},
            new int[]{1, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2}
    };
    /**
     * Each set lists one row of booster slot ids per level. grantRewards walks only the set that
     * defaultRewardTable returns, and each 0, 1 or 3 adds one item to that slot.
     */
    private static final int[][][] rewardSets = {
            {
                    new int[0]
            },
            {
                    new int[]{3, 3, 3},
                    new int[]{3, 3, 0},
                    new int[]{3, 3, 1},
                    new int[]{3, 3, 3},
                    new int[]{3, 3, 0},
                    new int[]{3, 3, 1}
            },
            {
                    new int[]{3},
                    new int[]{3, 0},
                    new int[]{3, 3, 0},
                    new int[]{3, 3, 0, 0},
                    new int[]{3, 3, 3, 0, 0}
            },
            {
                    new int[]{1, 3},
                    new int[]{1, 0},
                    new int[]{3, 0},
                    new int[]{1, 1, 3},
                    new int[]{1, 0, 0},
                    new int[]{3, 3, 0},
                    new int[]{3, 3, 0, 0, 1, 1}
            }
    };
    private static Shop instance = null;
    /**
     * Indexed by item id 0 to 12, the same range as owned. tryBuyGoldItem and goldPriceAt read it,
     * and ids whose price is 0 cost nothing.
     */
    private final static int[] goldCosts = {
            0,
            5000,
            60000,
            15000,
            160000,
            500000,
            35000,
            100000,
            350000,
            0,
            1234567,
            280000,
            650000
    };
    /**
     * Parallel to goldCosts by item id and read through goldCountAt.
     */
    private final static int[] goldCounts = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0
    };
    private final static int[] gemCosts = {
            0, 15000, 100000, 30000, 220000, 500000,

            5, 10, 15,
            0,
            1234567,
            400000,
            800000
    };
    private final static int[] gemCounts = {
            0, 0, 0, 0, 0, 0, 4, 4, 4, 0, 6, 0, 0
    };
    /**
     * Entries 6 and 7 equal the 55 and 120 gem prices that tryBuyGemItem hard-codes.
     */
    private final static int[] gemCostsAlt = {
            0, 15000, 100000, 30000, 220000, 500000,

            55, 120, 15,
            0,
            1234567,
            400000,
            800000
    };
    private final static int[] gemCountsAlt = {
            0, 0, 0, 0, 0, 0, 1, 1, 4, 0, 6, 0, 0
    };
    /**
     * levelMultiplier reads this array with its index shifted down by one.
     */
    private final static int[] levelScales = {100, 500, 1000, 1500, 3000};
    /**
     * Nine fixed product keys are checked first. After that the ShopPacks ids are scanned in order
     * and the first match's price is returned. A key that matches nothing yields 0.0, and a null
     * key throws NullPointerException at the first equals call.
     */
    public static double priceForProduct(String key) {
        if (key.equals("lf2.new.smallgemspack")) {
            return 0.99;
        } else if (key.equals("lf2.new.mediumgemspack")) {
            return 4.99;
        } else if (key.equals("lf2.new.largegemspack")) {
            return 9.99;
        } else if (key.equals("lf2.new.xlargegemspack")) {
            return 19.99;
        } else if (key.equals("lf2.new.smallcoinspack")) {
            return 0.99;
        } else if (key.equals("lf2.new.mediumcoinspack")) {
            return 4.99;
        } else if (key.equals("lf2.new.largecoinspack")) {
            return 9.99;
        } else if (key.equals("lf2.new.xlargecoinspack")) {
            return 19.99;
        } else if (key.equals("lf2.new.cosmospack")) {
            return 29.99;
        }
        for(int i = 0; i < ShopPacks.PACKS.length; i++) {
            if(key.equals(ShopPacks.getPackId(i))) return ShopPacks.getPrice(i);
        }
        return 0.0;
    }
    /**
     * Builds the Shop on the first call and returns that same object from then on, so the
     * constructor's wallet and ownership setup runs once.
     */
    public static Shop getInstance() {
        if (instance == null) {
            instance = new Shop();
        }
        return instance;
    }
    /**
     * The default price array that activeTable picks for any difficulty other than 2, 3 or 4.
     * currentCost indexes it by progress level and clamps to the last entry, so progress 30 costs
     * 4850.
     */
    private final int[] costTable = new int[]{
            20, 20, 20, 20, 25, 30,
            60, 120, 240, 480, 960,
            1850, 2100, 2350, 2600, 2850, 3100,
            3350, 3600, 3850, 4100, 4350, 4600, 4850
    };
    /**
     * Chosen by activeTable when difficulty is 2. Its last entry, 9999, is the result for progress
     * level 23 and above.
     */
    private final int[] durationTable = new int[]{
            20, 23, 26, 29, 32, 35,
            38, 41, 44, 47, 50,
            53, 56, 59, 62, 65, 68,
            71, 74, 77, 80, 83, 86, 9999
    };
    /**
     * Chosen when difficulty is 3. From progress 5 through 22 it yields 10, and from 23 on it
     * yields 9999.
     */
    private final int[] decayTable = new int[]{
            20, 18, 16, 14, 12, 10,
            10, 10, 10, 10, 10,
            10, 10, 10, 10, 10, 10,
            10, 10, 10, 10, 10, 10, 9999
    };
    /**
     * Chosen when difficulty is 4, and it rises by 10 per progress level until its final 9999
     * entry.
     */
    private final int[] speedTable = new int[]{
            20, 30, 40, 50, 60,
            70, 80, 90, 100, 110,
            120, 130, 140, 150, 160,
            170, 180, 190, 200, 210,
            220, 230, 240, 9999
    };
    /**
     * saveMeCost indexes this array by progress level, clamped to the last entry. Progress 5 costs
     * 20 gems, and anything from 23 up costs 4250.
     */
    private final int[] refillCosts = new int[]{
            5, 5, 5, 7, 10,
            20, 40, 80, 150, 300,
            600, 1000, 1500, 1750, 2000,
            2250, 2500, 2750, 3000,
            3250, 3500, 3750, 4000,
            4250
    };
    private final int[] refillAmounts = new int[]{
            10, 10, 20, 40, 80,
            160, 320, 640, 960, 1200,
            1440, 1680, 1920, 2160, 2400,
            2640, 2880, 3120, 3360,
            3600, 3840, 4080, 4320,
            4560
    };
    /**
     * The wallet balances read in the constructor right after each capacity is set.
     */
    public int startGold;
    public int startGems;
    public int startCoins;
    /**
     * A copy of owned taken at construction. Later setOwned or purchase calls change owned only,
     * not this array.
     */
    public int[] counts;
    /**
     * tryBuyGoldItem appends "<id>yy<price>" for each gold purchase, with nothing written between
     * entries.
     */
    public String purchaseLog;
    /**
     * Starts as a single space. appendLog adds "nameyycountyycurrencyyyamountzzz" for each spend
     * or grant.
     */
    public String eventLog;
    /**
     * tryBuyFighterUpgrade appends "<fighterId>yy<cost>yy<new level>".
     */
    public String upgradeLog;
    public BaseScreen listener;
    /**
     * One flag per item id 0 to 12, where 1 means owned. isOwned accepts only the value 1.
     */
    private int[] owned;
    private Wallet coinWallet;
    private Wallet gemWallet;
    private Wallet goldWallet;
    private PlatformUtility tracker;
    /**
     * One entry per rewardTable row. Each entry is both the slot's upgrade level and its count of
     * consumables: tryUpgrade and the grant methods raise it, and consume lowers it.
     */
    private int[] levels;
    /**
     * Instance references to the static tables chosen in the constructor. Every accessor and
     * purchase goes through them rather than the static names.
     */
    private int[][] itemTable;
    private int[] goldPrices;
    private int[] goldCountTable;
    /**
     * rewardTable must be assigned before levels is sized, because the loop at the end copies
     * column 1 of each row into levels.
     */
    private Shop() {
        this.counts = new int[13];
        this.purchaseLog = "";
        this.eventLog = " ";
        this.upgradeLog = "";
        this.owned = new int[13];
        this.coinWallet = new Wallet(17);
        this.gemWallet = new Wallet(17);
        this.goldWallet = new Wallet(17);
        this.tracker = PlatformUtility.getInstance();
        this.itemTable = priceTableMain;
        this.goldPrices = goldCosts;
        this.goldCountTable = goldCounts;
        this.rewardTable = rewardTableB;
        // Each capacity is set before that wallet's balance is read, so the start values reflect
        // the configured capacity.
        this.goldWallet.setCapacity(5000);
        this.startGold = this.goldWallet.balance();
        this.gemWallet.setCapacity(40);
        this.startGems = this.gemWallet.balance();
        this.coinWallet.setCapacity(70);
        this.startCoins = this.coinWallet.balance();
        GameData.shopState = 0;
        this.owned[0] = 1;
        this.owned[9] = 1;
        for (int i = 1; i < this.owned.length; ++i) {
            this.owned[i] = 0;
        }
        // counts receives the flags only after the clearing loop, so it ends up with just the
        // entries that loop leaves set.
        for (int i = 0; i < this.owned.length; ++i) {
            this.counts[i] = this.owned[i];
        }
        this.goldWallet.refresh();
        // levels[i] lines up with rewardTable row i. Every row of rewardTableB has 0 in column 1,
        // so all slots start at 0.
        this.levels = new int[this.rewardTable.length];
        for (int i = 0; i < this.rewardTable.length; ++i) {
            this.levels[i] = this.rewardTable[i][1];
        }
    }
    @Override
    public int gemCapacity() {
        return this.gemWallet.capacity();
    }
    /**
     * Picks the price array by GameConfig.difficulty, which is read on every call. Both
     * currentCost and itemTypeCount depend on it, so a change in difficulty moves prices at once.
     */
    private int[] activeTable() {
        if (GameConfig.difficulty == 2) {
            return this.durationTable;
        }
        if (GameConfig.difficulty == 3) {
            return this.decayTable;
        }
        if (GameConfig.difficulty == 4) {
            return this.speedTable;
        }
        return this.costTable;
    }
    public void setCoinCapacity(int value) {
        this.coinWallet.setCapacity(value);
    }
    /**
     * The price column is the current level plus 2, skipping the currency and start columns. Slot
     * 0 at level 1 reads column 3, which is 350 gold.
     */
    private int nextUpgradePrice(int index) {
        return this.rewardTable[index][this.nextUpgradeColumn(index)];
    }
    private int nextUpgradeColumn(int index) {
        return this.levels[index] + 2;
    }
    /**
     * The balance is checked before the debit, so this call never pushes gems below zero. It
     * returns false and changes nothing when fewer than 50 gems are held.
     */
    public boolean trySpend50Gems() {
        if (this.gemWallet.balance() < 50) {
            return false;
        }
        this.gemWallet.add(-50);
        return true;
    }
    /**
     * Zero and negative amounts are passed to setCapacity as 0.
     */
    public void setGems(int amount) {
        if (amount > 0) {
            this.gemWallet.setCapacity(amount);
        } else {
            this.gemWallet.setCapacity(0);
        }
    }
    /**
     * Works like trySpend50Gems on the coin wallet with a cost of 20.
     */
    public boolean trySpend20Coins() {
        if (this.coinWallet.balance() < 20) {
            return false;
        }
        this.coinWallet.add(-20);
        return true;
    }
    /**
     * Supplies the currency label for eventLog entries, while currencyName supplies the label sent
     * to Analytics.
     */
    private String currencyLogName(int id) {
        if (id == 0) {
            return "GoldenCoins";
        } else if (id == 1) {
            return "Gems";
        }
        return "Unknown";
    }
    /**
     * Returns the coin wallet's capacity, whereas coinBalance returns its balance.
     */
    public int getCoins() {
        return this.coinWallet.capacity();
    }
    @Override
    public int coinBalance() {
        return this.coinWallet.balance();
    }
    public void setGold(int amount) {
        if (amount > 0) {
            this.goldWallet.setCapacity(amount);
        } else {
            this.goldWallet.setCapacity(0);
        }
    }
    /**
     * A linear search on the id column that returns the first matching row, or -1. The -1 is then
     * rejected by the range check in isItemAvailable.
     */
    private int findItemIndex(int itemId) {
        for (int i = 0; i < this.itemTable.length; ++i) {
            if (this.itemTable[i][5] == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * tier here is a row index. The row must exist, its column 2 must equal availFlag, and its
     * column 0 must equal itemId.
     */
    private boolean isItemAvailable(int tier, int availFlag, int itemId) {
        if (tier < 0 || tier >= this.itemTable.length) {
            return false;
        }
        if (this.itemTable[tier][2] != availFlag) {
            return false;
        }
        if (this.itemTable[tier][0] != itemId) {
            return false;
        }
        return true;
    }

    /**
     * Only rows that pass isItemAvailable with tier flag 1 and kind 0 can be exchanged. Gold is
     * added before gems are taken, and both happen after the balance check, so a failed check
     * changes neither wallet.
     */
    public boolean tryExchange(int itemIdArg) {
        int tier = this.findItemIndex(itemIdArg);
        if (!this.isItemAvailable(tier, 1, 0)) {
            return false;
        }
        final int[] row = this.itemTable[tier];
        final int costGems = row[3];
        final int grantGold = row[4];
        if (this.gemWallet.balance() < costGems) {
            return false;
        }
        this.goldWallet.add(grantGold);
        this.gemWallet.add(-costGems);
        this.logTransaction("Gold", grantGold, "Gem", costGems);
        return true;
    }

    /**
     * Slot 2 is capped at 4 and any negative level is stored as 0. Other slots have no upper cap,
     * and an index outside levels throws ArrayIndexOutOfBoundsException.
     */
    public void setLevel(int index, int level) {
        if (index == 2) {
            if (level > 4) {
                level = 4;
            }
        }
        if (level < 0) {
            this.levels[index] = 0;
            return;
        }
        this.levels[index] = level;
    }

    private String currencyName(int type) {
        if (type == 0) {
            return "Gold";
        } else if (type == 1) {
            return "Gem";
        }
        return "Unknown";
    }

    /**
     * Returns -1 for an index outside the table, which keeps it apart from the real price 0 held
     * by ids 0 and 9.
     */
    public int goldPriceAt(int index) {
        if (index < 0 || index >= this.goldPrices.length) {
            return -1;
        }
        return this.goldPrices[index];
    }

    public int goldCountAt(int index) {
        if (index < 0 || index >= this.goldCountTable.length) {
            return -1;
        }
        return this.goldCountTable[index];
    }

    public int getGems() {
        return this.gemWallet.balance();
    }
    /**
     * id is not range-checked, so a value outside 0 to 12 throws at the price lookup. When gold
     * covers the price, the method debits it, marks the item owned, logs it and tracks it. The
     * method does not check whether the item is already owned.
     */
    public boolean tryBuyGoldItem(int id) {
        final int currentGold = this.goldWallet.balance();
        final int price = this.goldPrices[id];
        if (currentGold >= price) {
            this.goldWallet.add(-price);
            this.owned[id] = 1;
            this.purchaseLog = this.purchaseLog + id + "yy" + this.goldPrices[id];
            final HashMap props = new HashMap();
            props.put("Item Name", GameData.itemName(id));
            props.put("Item Count", "1");
            props.put("Currency", "Gold");
            props.put("Count", "" + this.goldPrices[id]);
            Analytics.track("Punchbox.LF2 - Transaction", props);
            return true;
        }
        return false;
    }

    /**
     * Only ids 6 and 7 can be bought, for 55 and 120 gems. Any other id returns false before
     * either wallet is read.
     */
    public boolean tryBuyGemItem(int id) {
        int price;
        if (id == 6) {
            price = 55;
        } else {
            if (id != 7) {
                return false;
            }
            price = 120;
        }
        final int currentGems = this.gemWallet.balance();
        if (currentGems >= price) {
            this.gemWallet.add(-price);
            this.owned[id] = 1;
            final HashMap props = new HashMap();
            props.put("Item Name", GameData.itemName(id));
            props.put("Item Count", "1");
            props.put("Currency", "Gem");
            props.put("Count", "" + price);
            Analytics.track("Punchbox.LF2 - Transaction", props);
            return true;
        }
        return false;
    }
    /**
     * 1 when fighter id is sold for gems in the game (the ids tryBuyGemItem takes), else 0: the
     * fighter is sold in the store.
     */
    public int getSaleStatus(int id) {
        return id == 6 || id == 7 ? 1 : 0;
    }
    /**
     * Marks ids 0 to 7 as owned and leaves 8 to 12 as they are.
     */
    public void unlockAll() {
        for (int i = 0; i < 8; ++i) {
            this.setOwned(i, true);
        }
    }
    /**
     * Gives the same result as levels[index] for a valid slot, but returns 0 instead of throwing
     * when the index is outside the table.
     */
    public int levelOf(int index) {
        for (int i = 0; i < this.rewardTable.length; ++i) {
            if (i == index) {
                return this.levels[i];
            }
        }
        return 0;
    }
    private String boosterName(int id) {
        switch (id) {
            case 1: {
                return "S Attack";
            }
            case 0: {
                return "Shield";
            }
            case 3: {
                return "Bomb";
            }
            case 4: {
                return "Magnet";
            }
            case 2: {
                return "Coins Multiplier";
            }
            default: {
                return "unknown";
            }
        }
    }
    private boolean isValidIndex(int index) {
        return index >= 0 && index < this.rewardTable.length;
    }
    /**
     * A slot is maxed once its level reaches the number of price columns.
     */
    public boolean isMaxed(int index) {
        return this.levels[index] >= this.maxLevel(index);
    }
    /**
     * Counts the price columns, which is the row length minus the currency and start columns. Row
     * 4 of rewardTableB has length 11, so its maximum is 9.
     */
    public int maxLevel(int index) {
        return this.rewardTable[index].length - 2;
    }
    private boolean canUpgrade(int upgradeIdx) {
        final int currentLevel = this.nextUpgradeColumn(upgradeIdx);
        return currentLevel >= 2 && currentLevel < this.rewardTable[upgradeIdx].length;
    }
    /**
     * Checks the slot index, the level limit and the price column, then looks up the price before
     * incrementing. The charge is therefore the next level's price: slot 3 at level 1 pays column
     * 3, which is 120 gold, and ends at level 2. Analytics is sent before the debit, and the event
     * log after it.
     */
    public boolean tryUpgrade(int upgradeIdx) {
        if (!this.isValidIndex(upgradeIdx)) {
            return false;
        }
        if (this.levels[upgradeIdx] >= this.maxLevel(upgradeIdx)) {
            return false;
        }
        if (!this.canUpgrade(upgradeIdx)) {
            return false;
        }
        final int type = this.rewardTable[upgradeIdx][0];
        final int price = this.nextUpgradePrice(upgradeIdx);
        if (!this.hasCurrency(type, price)) {
            return false;
        }
        this.logTransaction(this.boosterName(upgradeIdx), 1, this.currencyName(type), price);
        this.deductCurrency(type, price);
        this.appendLog(EquipNames.names[upgradeIdx], 1, this.currencyLogName(type), price);
        final int[] levels = this.levels;
        final int index = upgradeIdx;
        ++levels[index];
        return true;
    }
    /**
     * Currency types other than 0 and 1 deduct nothing. hasCurrency returns false for them, so
     * tryUpgrade never reaches this call with such a type.
     */
    private void deductCurrency(int currencyType, int amount) {
        if (currencyType == 0) {
            this.goldWallet.add(-amount);
        } else if (currencyType == 1) {
            this.gemWallet.add(-amount);
        }
    }
    public void resetWallets() {
        this.gemWallet.clear();
        this.goldWallet.clear();
        this.coinWallet.clear();
    }
    private boolean hasCurrency(int currencyType, int amount) {
        return (currencyType == 0 && this.goldWallet.balance() >= amount) || (currencyType == 1 && this.gemWallet.balance() >= amount);
    }
    /**
     * Sends the cost under the "Gems" key, and tryBuyFighterUpgrade uses that key even for a gold
     * cost.
     */
    private void logProductPurchase(String productName, int quantity, int cost) {
        final HashMap props = new HashMap();
        props.put("Product", productName);
        props.put("Count", "" + quantity);
        props.put("Gems", "" + cost);
        Analytics.track("Punchbox.LF2 - Product Bought", props);
    }
    private void logTransaction(String itemName, int itemCount, String costType, int costAmount) {
        final HashMap props = new HashMap();
        props.put("Item Name", itemName);
        props.put("Item Count", "" + itemCount);
        props.put("Currency", costType);
        props.put("Count", "" + costAmount);
        Analytics.track("Punchbox.LF2 - Transaction", props);
    }
    /**
     * Lowers the slot count only when it is above zero, and records the use as a FREE entry with
     * count -1. A count of zero returns false and logs nothing.
     */
    public boolean consume(int index) {
        if (this.levels[index] > 0) {
            this.logFreeItem(EquipNames.names[index], -1);
            final int[] levels = this.levels;
            levels[index]--;
            return true;
        }
        return false;
    }

    /**
     * Reads the row after the current fighter level from GameData.fighterUpgradeTable, with column
     * 1 as the gold cost and column 8 as the item id that must be owned. Returns -1 when that item
     * isn't owned, 0 when gold is short, and 1 after charging. The level raised is the one for
     * GameData.currentFighter, not fighterId. The level reported to Analytics is the new stored
     * level plus one.
     */
    public int tryBuyFighterUpgrade(int fighterId) {
        final int cost = GameData.fighterUpgradeTable[GameData.currentFighterLevel() + 1][1];
        final int ownerIdx = GameData.fighterUpgradeTable[GameData.currentFighterLevel() + 1][8];
        if (!this.isOwned(ownerIdx)) {
            return -1;
        }
        final int currentGold = this.goldWallet.balance();
        if (currentGold < cost || !this.isOwned(ownerIdx)) {
            return 0;
        }
        this.goldWallet.add(-cost);
        final int[] fighterLevels = GameData.fighterLevels;
        final int fighter = GameData.currentFighter;
        ++fighterLevels[fighter];
        this.upgradeLog = this.upgradeLog + fighterId + "yy" + cost + "yy" + GameData.fighterLevels[GameData.currentFighter];
        final HashMap props = new HashMap();
        props.put("Item Name", GameData.itemName(fighterId) + "LV" + (GameData.fighterLevels[GameData.currentFighter] + 1));
        props.put("Item Count", "1");
        props.put("Currency", "Gold");
        props.put("Count", "" + cost);
        Analytics.track("Punchbox.LF2 - Transaction", props);
        final HashMap props2 = new HashMap();
        props2.put("Fighter", GameData.itemName(fighterId));
        props2.put("LV", "" + (GameData.fighterLevels[GameData.currentFighter] + 1));
        props2.put("Currency", "Gold");
        props2.put("Price", "" + cost);
        Analytics.track("Punchbox.LF2 - Fighter Upgrade", props2);
        this.logProductPurchase("Fighter Upgrade " + GameData.itemName(fighterId) + " LV" + (GameData.fighterLevels[GameData.currentFighter] + 1), 1, cost);
        return 1;
    }
    @Override
    public int shieldLevel() {
        return this.levelOf(0);
    }
    @Override
    public int sAttackLevel() {
        return this.levelOf(1);
    }
    /**
     * Writes back a stored level above five times the maximum before reading it, and reports
     * negative levels as 0. For row 0, whose maximum is 3, any value above 15 becomes 15.
     */
    public int currentLevel(int index) {
        if (this.levels[index] > this.maxLevel(index) * 5) {
            this.levels[index] = this.maxLevel(index) * 5;
        }
        return (this.levels[index] < 0) ? 0 : this.levels[index];
    }
    /**
     * A progress level past the end of the active table uses its last entry instead of throwing.
     */
    public int currentCost() {
        final int[] table = this.activeTable();
        if (GameData.progressLevel() >= table.length) {
            return table[table.length - 1];
        }
        return table[GameData.progressLevel()];
    }
    @Override
    public int coinsMultiplierLevel() {
        return this.levelOf(2);
    }
    @Override
    public int bombLevel() {
        return this.levelOf(3);
    }
    @Override
    public int magnetLevel() {
        return this.levelOf(4);
    }
    @Override
    public boolean useShield() {
        return this.consume(0);
    }
    @Override
    public boolean useSAttack() {
        return this.consume(1);
    }
    @Override
    public boolean useCoinsMultiplier() {
        return this.consume(2);
    }
    @Override
    public boolean useBomb() {
        return this.consume(3);
    }
    @Override
    public boolean useMagnet() {
        return this.consume(4);
    }
    public boolean isOwned(int id) {
        return id >= 0 && id < this.owned.length && this.owned[id] == 1;
    }
    /**
     * A maxed slot returns the last price column. Otherwise the column is the clamped level plus
     * 2, so row 0 at level 1 returns 350 and at level 3 returns 400.
     */
    public int nextPriceOrMax(int index) {
        final int nextIdx = this.isMaxed(index) ? (this.rewardTable[index].length - 1) : (this.currentLevel(index) + 2);
        return this.rewardTable[index][nextIdx];
    }
    public int typeAt(int index) {
        return this.rewardTable[index][0];
    }
    /**
     * Type 0 is checked against gold, and any other type against gems. The method returns false
     * when no price column is left.
     */
    public boolean canAffordNext(int index) {
        final int nextIdx = this.levels[index] + 2;
        if (nextIdx >= this.rewardTable[index].length) {
            return false;
        }
        if (this.rewardTable[index][0] == 0) {
            return this.goldWallet.balance() >= this.rewardTable[index][this.levels[index] + 2];
        }
        return this.gemWallet.balance() >= this.rewardTable[index][this.levels[index] + 2];
    }
    /**
     * currentCost is re-read for the check, the debit and the log, so each use reflects the
     * current progress level and difficulty. On success it adds three each of slots 0, 3 and 1,
     * and each unit gets its own FREE log entry.
     */
    @Override
    public boolean buyStarterPack() {
        if (this.gemWallet.balance() < this.currentCost()) {
            return false;
        }
        this.gemWallet.add(-this.currentCost());
        this.appendLog("N/A", 0, "Gems", this.currentCost());
        for (int i = 0; i < 3; ++i) {
            this.logFreeItem(EquipNames.names[0], 1);
            final int[] shieldCounts = this.levels;
            final int shieldIndex = 0;
            ++shieldCounts[shieldIndex];
            this.logFreeItem(EquipNames.names[3], 1);
            final int[] bombCounts = this.levels;
            final int bombIndex = 3;
            ++bombCounts[bombIndex];
            this.logFreeItem(EquipNames.names[1], 1);
            final int[] sAttackCounts = this.levels;
            final int sAttackIndex = 1;
            ++sAttackCounts[sAttackIndex];
        }
        return true;
    }
    public boolean isPromoActive() {
        this.goldCountAt(6);
        return true;
    }
    /**
     * The multiplier in slot 2 goes up only while its count is 3 or less. Then nextInt % 100 picks
     * the prize: below 30 gives slot 4, 30 to 49 gives slot 1, 50 to 74 gives slot 3, and 75 or
     * more gives slot 0. If nextInt is negative, Java's remainder is negative too and lands in the
     * first branch.
     */
    public int rewardVideo() {
        final int[] levels = this.levels;
        final int multiplierIndex = 2;
        final int multiplierCount = levels[multiplierIndex];
        if (multiplierCount <= 3) {
            final int[] multiplierLevels = this.levels;
            final int slot = 2;
            ++multiplierLevels[slot];
            this.appendLog(EquipNames.names[2], 1, "Rewarded Video", 0);
        }
        int reward = 3;
        final int nextInt = RandomSource.getInstance().nextInt();
        if (nextInt % 100 < 30) {
            reward = 4;
        } else if (nextInt % 100 < 50) {
            reward = 1;
        } else if (nextInt % 100 >= 75) {
            reward = 0;
        }
        final int[] rewardLevels = this.levels;
        final int rewardIndex = reward;
        ++rewardLevels[rewardIndex];
        this.appendLog(EquipNames.names[reward], 1, "Rewarded Video", 0);
        return reward;
    }
    public int rewardCount() {
        return this.rewardTable.length;
    }
    /**
     * These accessors read itemTable by column, with 5 as the id, 2 as the tier, 1 as the group, 4
     * as the reward amount, 3 as the cost and 0 as the kind. An invalid index throws.
     */
    public int idAt(int index) {
        return this.itemTable[index][5];
    }
    public int tierAt(int index) {
        return this.itemTable[index][2];
    }
    public int groupAt(int index) {
        return this.itemTable[index][1];
    }
    public int rewardAmountAt(int index) {
        return this.itemTable[index][4];
    }
    public int costAt(int index) {
        return this.itemTable[index][3];
    }
    public int kindAt(int index) {
        return this.itemTable[index][0];
    }
    public int itemCount() {
        return this.itemTable.length;
    }
    private void logFreeItem(String itemName, int itemCount) {
        this.appendLog(itemName, itemCount, "FREE", 0);
    }
    /**
     * Appends without any length limit, so the log grows with every logged spend and grant.
     */
    private void appendLog(String itemName, int itemCount, String costType, int costAmount) {
        this.eventLog = this.eventLog + itemName + "yy" + itemCount + "yy" + costType + "yy" + costAmount + "zzz";
    }

    private int[][] rewardTable;

    /**
     * rewardSets has four entries, so this returns set 1. Set 0 would be returned only if the
     * outer array had a single set.
     */
    public static int[][] defaultRewardTable() {
        if (1 < rewardSets.length) {
            return rewardSets[1];
        }
        return rewardSets[0];
    }

    /**
     * Reads GameData.progressLevel() again for the lookup, and clamps levels past the end to the
     * last cost.
     */
    public int saveMeCost() {
        final int level = GameData.progressLevel();
        if (level >= this.refillCosts.length) {
            return this.refillCosts[this.refillCosts.length - 1];
        }
        return this.refillCosts[GameData.progressLevel()];
    }

    /**
     * saveMeCost is recomputed for the check, the debit, the log and the analytics, so all four
     * use the progress level at that moment.
     */
    @Override
    public boolean trySaveMe() {
        if (this.gemWallet.balance() < this.saveMeCost()) {
            return false;
        }
        this.gemWallet.add(-this.saveMeCost());
        this.appendLog("N/A", 0, "Gems", this.saveMeCost());
        final HashMap props = new HashMap();
        props.put("Item Name", "Saveme");
        props.put("Item Count", "1");
        props.put("Currency", "Gem");
        props.put("Count", "" + this.saveMeCost());
        Analytics.track("Punchbox.LF2 - Transaction", props);
        return true;
    }

    /**
     * The price comes from the caller and is not checked against any table. Analytics is sent
     * before the debit, and the slot then gains three items in one step.
     */
    public boolean tryBuyBoosters(int id, int price) {
        if (this.gemWallet.balance() >= price) {
            final HashMap props = new HashMap();
            props.put("Item Name", this.boosterName(id));
            props.put("Item Count", "3");
            props.put("Currency", "Gem");
            props.put("Count", "" + price);
            Analytics.track("Punchbox.LF2 - Transaction", props);
            this.gemWallet.add(-price);
            this.appendLog(EquipNames.names[id], 3, "Gems", price);
            final int[] levels = this.levels;
            final int slot = id;
            levels[slot] += 3;
            return true;
        }
        return false;
    }

    /**
     * Indexes outside 0 to 12 are ignored without any error.
     */
    public void setOwned(int index, boolean isOwned) {
        if (index < 0 || index >= this.owned.length) {
            return;
        }
        if (isOwned) {
            this.owned[index] = 1;
        } else {
            this.owned[index] = 0;
        }
    }
    @Override
    public void addCoins(int amount) {
        this.coinWallet.add(amount);
    }
    public void addGems(int amount) {
        this.gemWallet.add(amount);
    }
    public void setListener(BaseScreen listener) {
        this.listener = listener;
    }
    /**
     * Indexes 1 to 5 map to levelScales[index-1], so 3 gives 1000. Every other index gives 1.
     */
    public int levelMultiplier(int index) {
        return (index - 1 < this.levelScales.length && index - 1 > -1) ? this.levelScales[index - 1] : 1;
    }
    /**
     * Uses exact equality, so a balance above capacity does not count as full.
     */
    @Override
    public boolean isGoldFull() {
        return this.goldBalance() == this.goldCapacity();
    }
    @Override
    public int goldBalance() {
        return this.goldWallet.balance();
    }
    @Override
    public int goldCapacity() {
        return this.goldWallet.capacity();
    }
    @Override
    public void addGold(int amount) {
        this.goldWallet.add(amount);
    }
    /**
     * Level n reads row n-1 of the default set, and levels past the end reuse the last row. Level
     * 3 reads {3,3,1}, which grants two bombs and one S attack. Ids without a case are skipped, so
     * this method never grants slot 2 or 4.
     */
    @Override
    public void grantRewards(int level) {
        final int setIndex = level - 1;
        int position = 0;
        final int[][] defaultRewardTable = defaultRewardTable();
        final int row = (setIndex >= defaultRewardTable.length) ? (defaultRewardTable.length - 1) : setIndex;
        while (position < defaultRewardTable[row].length) {
            switch (defaultRewardTable[row][position]) {
                case 0: {
                    this.logFreeItem(EquipNames.names[0], 1);
                    final int[] levels = this.levels;
                    final int slot = 0;
                    ++levels[slot];
                    break;
                }
                case 1: {
                    this.logFreeItem(EquipNames.names[1], 1);
                    final int[] levels = this.levels;
                    final int slot = 1;
                    ++levels[slot];
                    break;
                }
                case 3: {
                    this.logFreeItem(EquipNames.names[3], 1);
                    final int[] levels = this.levels;
                    final int slot = 3;
                    ++levels[slot];
                    break;
                }
            }
            ++position;
        }
    }
    /**
     * Counts above 10000 are added in one step with no log entries. Smaller counts add one unit at
     * a time, and each unit gets a FREE entry, so a count of 3 writes three entries.
     */
    public void grantItems(int index, int count) {
        if (count > 10000) {
            final int[] levels = this.levels;
            levels[index] += count;
            return;
        }
        for (int i = 0; i < count; ++i) {
            this.logFreeItem(EquipNames.names[index], 1);
            final int[] levels = this.levels;
            levels[index]++;
        }
    }
    /**
     * Passes RandomSource a fixed sequence of constants, tables, arrays, the three wallet
     * balances, the owned flags and GameData.shopState. The balances and flags are read at call
     * time, so they reflect the state when this runs.
     */
    public void registerAll() {
        RandomSource.registerInt(0);
        RandomSource.registerInt(1);
        RandomSource.registerInt(2);
        RandomSource.registerInt(20);
        RandomSource.registerInt(50);
        RandomSource.registerInt(2000);
        RandomSource.registerInt(15000);
        RandomSource.registerInt(0);
        RandomSource.registerInt(1);
        RandomSource.registerInt(2);
        RandomSource.registerInt(3);
        RandomSource.registerInt(4);
        RandomSource.registerInt(5);
        RandomSource.registerInt(1000);
        RandomSource.registerInt(1001);
        RandomSource.registerInt(1002);
        RandomSource.registerInt(1003);
        RandomSource.registerInt(2000);
        RandomSource.registerInt(2001);
        RandomSource.registerInt(2002);
        RandomSource.registerInt(2003);
        RandomSource.registerString("lf2.new.smallgemspack");
        RandomSource.registerString("lf2.new.mediumgemspack");
        RandomSource.registerString("lf2.new.largegemspack");
        RandomSource.registerString("lf2.new.xlargegemspack");
        RandomSource.registerString("lf2.new.smallcoinspack");
        RandomSource.registerString("lf2.new.mediumcoinspack");
        RandomSource.registerString("lf2.new.largecoinspack");
        RandomSource.registerString("lf2.new.xlargecoinspack");
        RandomSource.registerString("lf2.new.cosmospack");
        RandomSource.registerTable(priceTableMain);
        RandomSource.registerTable(priceTableExtended);
        RandomSource.registerTable(priceTableCoins);
        RandomSource.registerInt(20001);
        RandomSource.registerInt(20002);
        RandomSource.registerInt(20003);
        RandomSource.registerInt(20004);
        RandomSource.registerInt(20005);
        RandomSource.registerInt(20006);
        RandomSource.registerInt(30001);
        RandomSource.registerInt(30002);
        RandomSource.registerInt(30003);
        RandomSource.registerInt(30004);
        RandomSource.registerInt(30005);
        RandomSource.registerInt(30006);
        RandomSource.registerTable(upgradeTableFull);
        RandomSource.registerInt(0);
        RandomSource.registerInt(1);
        RandomSource.registerInt(2);
        RandomSource.registerInt(3);
        RandomSource.registerInt(4);
        RandomSource.registerArray(levelScales);
        RandomSource.registerInt(0);
        RandomSource.registerInt(1);
        RandomSource.registerInt(2);
        RandomSource.registerTable(rewardTable);
        RandomSource.registerArray(refillAmounts);
        RandomSource.registerArray(refillCosts);
        RandomSource.registerArray(costTable);
        RandomSource.registerArray(goldCosts);
        RandomSource.registerArray(goldCounts);
        RandomSource.registerArray(gemCosts);
        RandomSource.registerArray(gemCounts);
        RandomSource.registerInt(goldWallet.balance());
        RandomSource.registerInt(gemWallet.balance());
        RandomSource.registerInt(coinWallet.balance());
        RandomSource.registerArray(owned);
        RandomSource.registerInt(GameData.shopState);
    }

    /**
     * Returns the length of the difficulty-selected table, and each of the four tables has 24
     * entries.
     */
    @Override
    public int itemTypeCount() {
        return this.activeTable().length;
    }
}
