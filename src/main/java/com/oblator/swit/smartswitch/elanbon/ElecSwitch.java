/*
 * Serializable holder for one switch's reading: the mac, float readings named kWh, W and price,
 * and a long time. The four-argument constructor leaves elecPrice at 0.0f, and the no-argument one
 * leaves every field at its default.
 */
package com.oblator.swit.smartswitch.elanbon;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ElecSwitch implements Serializable{
	private String switchMac;
	private float elecKwh;
	private float elecW;
	private float elecPrice;
	private long elecTime;
	public ElecSwitch(){
		
	}
	public ElecSwitch(String mac,float kwh,float w,long time,float price){
		this.switchMac = mac;
		this.elecKwh = kwh;
		this.elecW = w;
		this.elecTime = time;
		this.elecPrice = price;
	}
	/**
	 * elecPrice is not set here and stays 0.0f until setElecPrice is called.
	 */
	public ElecSwitch(String mac,float kwh,float w,long time){
		this.switchMac = mac;
		this.elecKwh = kwh;
		this.elecW = w;
		this.elecTime = time;
	}
	public String getSwitchMac() {
		return switchMac;
	}
	public void setSwitchMac(String switchMac) {
		this.switchMac = switchMac;
	}
	public float getElecKwh() {
		return elecKwh;
	}
	public void setElecKwh(float elecKwh) {
		this.elecKwh = elecKwh;
	}
	public float getElecW() {
		return elecW;
	}
	public void setElecW(float elecW) {
		this.elecW = elecW;
	}
	public long getElecTime() {
		return elecTime;
	}
	public void setElecTime(long elecTime) {
		this.elecTime = elecTime;
	}
	public float getElecPrice() {
		return elecPrice;
	}
	public void setElecPrice(float elecPrice) {
		this.elecPrice = elecPrice;
	}
}
