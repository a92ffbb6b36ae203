/*
 * Wraps a list of BannerItem objects in a Serializable holder, set through the constructor or the
 * setter. The list is kept by reference, and Java serialization of this holder also requires every
 * BannerItem in it to be serializable.
 */
package id.pelvetia.com.model;

import java.io.Serializable;
import java.util.List;

public class ListBannerItem implements Serializable {
	private List<BannerItem> bannerList;
	
	public ListBannerItem() {
	}	
	public List<BannerItem> getBannerList() {
		return bannerList;
	}
	public void setBannerList(List<BannerItem> bannerList) {
		this.bannerList = bannerList;
	}
	
	public ListBannerItem(List<BannerItem> bannerList) {
		super();
		this.bannerList = bannerList;
	}


	
}
