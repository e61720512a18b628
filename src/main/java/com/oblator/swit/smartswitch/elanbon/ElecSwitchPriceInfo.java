/*
 * Serializable price record that EQPriceSetting passes to EQSPecialPriceSetting as the "info"
 * extra. price is the normal price shown on the first screen and sprice the special one.
 * EQSPecialPriceSetting treats a start or end of 0 as disabled and reads the last two digits of
 * each as an hour.
 */
package com.oblator.swit.smartswitch.elanbon;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ElecSwitchPriceInfo implements Serializable{
	private String switchMac;
	private long startTime,endTime;
	private float price,sprice;
	public ElecSwitchPriceInfo(){
		
	}
	public ElecSwitchPriceInfo(String mac,long start,long end,float price,float spPrice){
		this.switchMac = mac;
		this.startTime = start;
		this.endTime = end;
		this.price = price;
		this.sprice = spPrice;
	}
	public String getSwitchMac() {
		return switchMac;
	}
	public void setSwitchMac(String switchMac) {
		this.switchMac = switchMac;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public float getSprice() {
		return sprice;
	}
	public void setSprice(float sprice) {
		this.sprice = sprice;
	}
}
