/*
 * Holds one int count, total, which is zero until set.
 */
package com.galrotro.happy_freight_good.entity;

/**
 * 待评价数量
 */
public class EvaluateNumber {

	private int total;

	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
