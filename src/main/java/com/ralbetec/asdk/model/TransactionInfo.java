package com.ralbetec.asdk.model;

/**
 * Details of one transaction; an empty message means they were read. Only the part named by type
 * is set.
 */
public class TransactionInfo {

	private String type;
	private boolean status;
	private String time;
	private String userName;
	private String message;
	private TypeBuyItem buyItem;
	private TypeTopup topup;
	private TypeInApp inApp;
	private TypeCharge charge;

	public void setType(String type) {
		this.type = type;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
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

	public void setBuyItem(TypeBuyItem buyItem) {
		this.buyItem = buyItem;
	}

	public TypeTopup getTopup() {
		return topup;
	}

	public void setTopup(TypeTopup topup) {
		this.topup = topup;
	}

	public void setInApp(TypeInApp inApp) {
		this.inApp = inApp;
	}

	public void setCharge(TypeCharge charge) {
		this.charge = charge;
	}

	/**
	 * Item purchase part.
	 */
	public static class TypeBuyItem {

		private int cost;
		private String itemId;
		private String itemName;
		private int quantity;

		public void setCost(int cost) {
			this.cost = cost;
		}

		public void setItemId(String itemId) {
			this.itemId = itemId;
		}

		public void setItemName(String itemName) {
			this.itemName = itemName;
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

		private String amount;
		private String currency;
		private String method;

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public void setMethod(String method) {
			this.method = method;
		}
	}

	/**
	 * Charge part.
	 */
	public static class TypeCharge {

		private int tym;

		public void setTym(int tym) {
			this.tym = tym;
		}
	}
}
