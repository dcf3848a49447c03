/*
 * Mutable result of an order. It holds the order id, the vehicle's nrWozu, kolorWozu, markaWozu
 * and integer wozGpsE/wozGpsN, the original and updated dates, an int result, an OrderStatus, cost
 * values and the selected address. Accessors only store and return values, with no validation,
 * conversion or copying.
 */
package pl.com.evvevel.xtaxi.droidcustomer.dto;

import java.util.GregorianCalendar;

import pl.com.evvevel.xtaxi.droidcustomer.enums.OrderStatus;

public class OrderResultVO {
	private String id;
	private int nrWozu;
	private String kolorWozu;
	private String markaWozu;
	/**
	 * Kept as int, while DroidAdressVO stores coordinates as double; no conversion between the two
	 * happens in this class.
	 */
	private int wozGpsE;
	private int wozGpsN;
	
	private GregorianCalendar originalDate;
	private GregorianCalendar updatedDate;
	/**
	 * Plain int code with no values defined in this class; it defaults to 0 until set.
	 */
	private int result;
	private OrderStatus orderStatus;
	private int totalCost;
	private int costPerKM;
	/**
	 * Held by reference; DroidAdressVO.clone gives a separate shallow copy when one is needed.
	 */
	private DroidAdressVO selectedAdress;

	public GregorianCalendar getOriginalDate() {
		return originalDate;
	}

	public void setOriginalDate(GregorianCalendar originalDate) {
		this.originalDate = originalDate;
	}

	public GregorianCalendar getUpdatedDate() {
		return this.updatedDate;
	}

	public void setUpdatedDate(GregorianCalendar updatedDate) {
		this.updatedDate = updatedDate;
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getTotalCost(){
		return totalCost;
	}

	public void setTotalCost(int totalCost){
		this.totalCost = totalCost;
	}

	public int getCostPerKM() {
		return this.costPerKM;
	}

	public void setCostPerKM(int costPerKM) {
		this.costPerKM = costPerKM;
	}

	public int getResult() {
		return this.result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public DroidAdressVO getSelectedAdress() {
		return selectedAdress;
	}

	public void setSelectedAdress(DroidAdressVO selectedAdress) {
		this.selectedAdress = selectedAdress;
	}

	@Override
	public String toString() {
		// Leaves out id and every vehicle field; selectedAdress appears through its own toString,
		// or as "null" when unset.
		return "OrderResultVO [originalDate=" + originalDate + ", updatedDate=" + updatedDate + ", result=" + result + ", orderStatus=" + orderStatus + ", totalCost=" + totalCost + ", costPerKM=" + costPerKM
				+ ", selectedAdress=" + selectedAdress + "]";
	}

	/**
	 * The parameter is named orderId, but it sets the id field returned by getId.
	 */
	public void setId(String orderId) {
		this.id = orderId;		
	}

	public String getId() {
		return this.id;
	}

	public void setNrWozu(int nrWozu) {
		this.nrWozu = nrWozu;
	}

	public int getNrWozu() {
		return nrWozu;
	}

	public void setKolorWozu(String kolorWozu) {
		this.kolorWozu = kolorWozu;
	}

	public String getKolorWozu() {
		return kolorWozu;
	}

	public void setMarkaWozu(String markaWozu) {
		this.markaWozu = markaWozu;
	}

	public String getMarkaWozu() {
		return markaWozu;
	}

	public void setWozGpsE(int wozGpsE) {
		this.wozGpsE = wozGpsE;
	}

	public int getWozGpsE() {
		return this.wozGpsE;
	}

	public void setWozGpsN(int wozGpsN) {
		this.wozGpsN = wozGpsN;
	}

	public int getWozGpsN() {
		return this.wozGpsN;
	}

	
}
