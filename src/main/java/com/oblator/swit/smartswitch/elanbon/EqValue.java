/*
 * Serializable holder for a time label, a price and two float readings named elecDeg and
 * elecPower.
 */
package com.oblator.swit.smartswitch.elanbon;

import java.io.Serializable;

public class EqValue implements Serializable{
	private String time;
	private float price,elecPower,elecDeg;
	/**
	 * The argument order is time, price, deg, power, which differs from the field declaration
	 * order.
	 */
	public EqValue(String time,float price,float deg,float power){
		this.time = time;
		this.price = price;
		this.elecDeg = deg;
		this.elecPower = power;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public float getElecPower() {
		return elecPower;
	}
	public void setElecPower(float elecPower) {
		this.elecPower = elecPower;
	}
	public float getElecDeg() {
		return elecDeg;
	}
	public void setElecDeg(float elecDeg) {
		this.elecDeg = elecDeg;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
}
