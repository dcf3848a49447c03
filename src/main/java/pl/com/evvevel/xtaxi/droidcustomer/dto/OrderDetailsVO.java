/*
 * Mutable order details: the order id, route, comment, cechy, the original date and the asap and
 * nextDay flags. Fields start at Java defaults: 0, null and false.
 */
package pl.com.evvevel.xtaxi.droidcustomer.dto;

import java.util.GregorianCalendar;

public class OrderDetailsVO {
	private int idZamowienie;
	private String route;
	private String comment;
	private String cechy;
	private GregorianCalendar originalDate;
	
	private boolean asap;
	private boolean nextDay;

	public void setIdZamowienie(int idZamowienie) {
		this.idZamowienie = idZamowienie;
	}

	public int getIdZamowienie() {
		return this.idZamowienie;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Unlike the other accessors, the cechy getter and setter carry an underscore after "get" and
	 * "set".
	 */
	public String get_Cechy() {
		return this.cechy;
	}

	public void set_Cechy(String cechy) {
		this.cechy = cechy;
	}

	public GregorianCalendar getOriginalDate() {
		return originalDate;
	}

	/**
	 * Stores the given calendar reference without copying, so later changes to that
	 * GregorianCalendar show through this object.
	 */
	public void setOriginalDate(GregorianCalendar originalDate) {
		this.originalDate = originalDate;
	}

	public boolean isNextDay() {
		return nextDay;
	}

	public void setNextDay(boolean nextDay) {
		this.nextDay = nextDay;
	}

	public boolean isAsap() {
		return asap;
	}

	public void setAsap(boolean asap) {
		this.asap = asap;
	}

	@Override
	public String toString() {
		// Leaves out idZamowienie and cechy.
		return "OrderDetailsVO [route=" + route + ", comment=" + comment + ", originalDate=" + originalDate + ", asap=" + asap + ", nextDay=" + nextDay + "]";
	}

	
	
}
