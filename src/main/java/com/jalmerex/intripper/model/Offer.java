/*
 * Immutable offer record: id, title, description, image URL, store name, store id and expiry, set
 * once by the constructor.
 */
package com.jalmerex.intripper.model;

/**
 * Offer Object
 * 
 */
public class Offer {

	private String offerId;
	
	private String title;
	
	private String description;
	
	private String imageUrl;
	
	private String storeName;

	private String storeId;

	private long expires;

	/**
	 * Parameter names map as offertext to title, sectionName to storeName and externalid to
	 * storeId. The boxed expire is unboxed, so passing null throws NullPointerException.
	 */
	public Offer(String id, String offertext, String desc, String offerimage, String sectionName, String externalid, Long expire) {
		this.offerId = id;
		this.title = offertext;
		this.description = desc;
		this.imageUrl = offerimage;
		this.storeName=sectionName;
		this.storeId=externalid;
		this.expires=expire;
	}

	public String getOfferId() {
		return this.offerId;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public String getImageUrl() {
		return this.imageUrl;
	}

	public String getStoreName() {
		return this.storeName;
	}

	public String getStoreId() {
		return this.storeId;
	}

	public long getExpires() {
		return this.expires;
	}

}
