package game;

public class UnitCard {
	private int id;
	private int category;
	private int subIndex;
	public static int sortMode;
	/**
	 * Rows are indexed by id and hold {rank, price}. Valid ids are 0 to 24.
	 */
	public static final int[][] unitStats = {
		//{Rank, Price}
		{0,0},//ID#    0, 
		{1,300},//ID#    1, 
		{3,1250},//ID#    2, 
		{1,350},//ID#    3, 
		{4,1800},//ID#    4, 
		{2,600},//ID#    5, 
		{5,3000},//ID#    6, 
		{3,1200},//ID#    7, 
		{2,700},//ID#    8, 
		{4,1700},//ID#    9, 
		{2,800},//ID#   10, 
		{2,750},//ID#   11, 
		{3,1100},//ID#   12, 
		{3,1300},//ID#   13, 
		{5,1800},//ID#   14, 
		{2,500},//ID#   15, 
		{3,1100},//ID#   16, 
		{4,1600},//ID#   17, 
		{4,1100},//ID#   18, 
		{4,1600},//ID#   19, 
		{4,1500},//ID#   20, 
		{5,2400},//ID#   21, 
		{4,1200},//ID#   22, 
		{5,2300},//ID#   23, 
		{5,2200},//ID#   24, 
	};
	/**
	 * Indexed by the same ids as unitStats.
	 */
	public static final int[][] unitExtras = {
		{0,0},//ID#    0
		{220,0},//ID#    1
		{30,136},//ID#    2
		{230,0},//ID#    3
		{0,60},//ID#    4
		{80,0},//ID#    5
		{0,6},//ID#    6
		{30,136},//ID#    7
		{80,0},//ID#    8
		{0,60},//ID#    9
		{80,0},//ID#   10
		{80,0},//ID#   11
		{30,136},//ID#   12
		{30,136},//ID#   13
		{0,0},//ID#   14
		{80,0},//ID#   15
		{30,136},//ID#   16
		{0,60},//ID#   17
		{0,0},//ID#   18
		{0,60},//ID#   19
		{0,60},//ID#   20
		{0,7},//ID#   21
		{0,0},//ID#   22
		{0,7},//ID#   23
		{0,0},//ID#   24
	};

	/**
	 * 构造一个新的 UnitCard 实例
	 * @param Id
	 * @param category
	 * @param subType
	 */
	public UnitCard(int Id, int category, int subType) {
		this.id = Id;
		this.category = category;
		this.subIndex = subType;
		// Any category outside 0 to 3 becomes 0.
		if (category!=0
			&&category!=1
			&&category!=3
			&&category!=2
		) {
			this.category=0;
		}
		// Ids 0 and 999 are special. The getters return these category and subIndex values for
		// them whatever the fields hold.
		if (Id==0) {
			this.category=98;
			this.subIndex=-1;
		}
		else if (Id==999) {
			this.category=99;
			this.subIndex=-2;
		}
	}

	/**
	 * Id 0 costs 1, while id 999 and ids outside the table cost 0.
	 */
	public static int costOf(int Id) {
		if (Id==0) {
			return 1;
		}
		else if (Id==999) {
			return 0;
		}
		// The bounds check keeps negative or too-large ids from indexing the table.
		if (Id>-1&&unitStats.length>Id) {
			return unitStats[Id][1];
		}
		return 0;
	}
	
	public static int rankOf(int Id) {
		if (Id==0) {
			return 0;
		}
		else if (Id==999) {
			return 0;
		}
		if (Id>-1&&unitStats.length>Id) {
			return unitStats[Id][0];
		}
		return 0;
	}
	public int getSubIndex() {
		if (id==0) {
			return -1;
		}
		else if (id==999) {
			return -2;
		}
		return subIndex;
	}

	/**
	 * 回传价格
	 * @return int
	 */
	public int getPrice() {
		return costOf(id);
	}

	/**
	 * 回传等级
	 * @return int
	 */
	public int getRank() {
		if (id==0) {
			return 0;
		}
		else if (id==999) {
			return 0;
		}
		if (id>-1&&unitStats.length>id) {
			return unitStats[id][0];
		}
		return 0;
	}

	public int getCategory() {
		if (id==0) {
			return 98;
		}
		else if (id==999) {
			return 99;
		}
		return category;
	}

	/**
	 * 回传编号
	 * @return int
	 */
	public int getId() {
		return id;
	}
}
