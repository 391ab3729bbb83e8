// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
// A product of the selling room's shelf.
package com.baijiayun.livecore.models;

public class LPLiveProductModel {
    private String id;
    private String name;
    private String imgUrl;
    private String buyUrl;
    private double price;
    private double discountPrice;
    private int order;
    private boolean onShelf;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getImgUrl() { return imgUrl; }
    public String getBuyUrl() { return buyUrl; }
    public double getPrice() { return price; }
    public double getDiscountPrice() { return discountPrice; }
    public int getOrder() { return order; }
    public boolean isOnShelf() { return onShelf; }

    public void setOnShelf(boolean onShelf) {
        this.onShelf = onShelf;
    }
}
