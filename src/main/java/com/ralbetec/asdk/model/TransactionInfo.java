/*
 * Holds one transaction: shared fields for type, status, time, user and message, plus four nested
 * holders, one for each kind of transaction. The nested classes are static, so each can be built
 * on its own and attached with its setter.
 */
package com.ralbetec.asdk.model;

/**
 * Details of one transaction; an empty message means they were read. Only the part named by type
 * is set.
 */
public class TransactionInfo {

	/**
	 * Nothing here checks type against the part that is set, and setting a part does not change
	 * type.
	 */
	private String type;
	/**
	 * A plain boolean that is false until set, so a transaction that was never read and a failed
	 * one look the same.
	 */
	private boolean status;
	private String time;
	private String userName;
	private String message;
	private TypeBuyItem buyItem;
	private TypeTopup topup;
	private TypeInApp inApp;
	private TypeCharge charge;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public TypeBuyItem getBuyItem() {
		return buyItem;
	}

	public void setBuyItem(TypeBuyItem buyItem) {
		this.buyItem = buyItem;
	}

	public TypeTopup getTopup() {
		return topup;
	}

	public void setTopup(TypeTopup topup) {
		this.topup = topup;
	}

	public TypeInApp getInApp() {
		return inApp;
	}

	public void setInApp(TypeInApp inApp) {
		this.inApp = inApp;
	}

	public TypeCharge getCharge() {
		return charge;
	}

	public void setCharge(TypeCharge charge) {
		this.charge = charge;
	}

	/**
	 * Item purchase part.
	 */
	public static class TypeBuyItem {

		/**
		 * cost and quantity are ints, and itemId is a string here, unlike the long itemId of
		 * ItemTransactionInfo.
		 */
		private int cost;
		private String itemId;
		private String itemName;
		private int quantity;

		public int getCost() {
			return cost;
		}

		public void setCost(int cost) {
			this.cost = cost;
		}

		public String getItemId() {
			return itemId;
		}

		public void setItemId(String itemId) {
			this.itemId = itemId;
		}

		public String getItemName() {
			return itemName;
		}

		public void setItemName(String itemName) {
			this.itemName = itemName;
		}

		public int getQuantity() {
			return quantity;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}
	}

	/**
	 * Top-up part.
	 */
	public static class TypeTopup {

		private String method;
		private int tym;

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public int getTym() {
			return tym;
		}

		public void setTym(int tym) {
			this.tym = tym;
		}
	}

	/**
	 * In-app payment part.
	 */
	public static class TypeInApp {

		/**
		 * amount is text paired with its currency, unlike the int tym amounts of the top-up and
		 * charge parts, so it has to be parsed before any arithmetic.
		 */
		private String amount;
		private String currency;
		private String method;

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getCurrency() {
			return currency;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}
	}

	/**
	 * Charge part.
	 */
	public static class TypeCharge {

		/**
		 * Carries only the tym count, with no method or time of its own; time and user come from
		 * the outer object.
		 */
		private int tym;

		public int getTym() {
			return tym;
		}

		public void setTym(int tym) {
			this.tym = tym;
		}
	}
}
