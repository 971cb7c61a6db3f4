package app.data;

/**
 * One currency amount of the shop. The balance and the last amount set are kept masked with a key
 * derived from the seed, so they never sit in memory as plain numbers; refresh() masks them again
 * under a new key.
 */
public class Wallet {
	private int key;
	private int maskedBalance;
	private int maskedCapacity;

	public Wallet(int seed) {
		this.key = seed * 0x9E3779B1;
		setCapacity(0);
	}

	/** Sets the amount: both the balance and the amount last set. */
	public void setCapacity(int amount) {
		this.maskedCapacity = amount ^ this.key;
		this.maskedBalance = amount ^ this.key;
	}

	/** The amount last set through setCapacity. */
	public int capacity() {
		return this.maskedCapacity ^ this.key;
	}

	public int balance() {
		return this.maskedBalance ^ this.key;
	}

	public void add(int amount) {
		this.maskedBalance = (balance() + amount) ^ this.key;
	}

	public void refresh() {
		int balance = balance();
		int capacity = capacity();
		this.key = this.key * 0x5DEECE6D + 11;
		this.maskedBalance = balance ^ this.key;
		this.maskedCapacity = capacity ^ this.key;
	}

	/** Shop.resetWallets runs this every tick (GameScreen.releaseResources2): the amounts stay, masked anew. */
	public void clear() {
		refresh();
	}
}
