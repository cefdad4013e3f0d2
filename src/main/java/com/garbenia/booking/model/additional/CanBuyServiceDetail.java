/*
 * Pairs the string fields of an offered item with mutable selection state: isSelected,
 * selectedAmount and alreadyBuyAmount, plus a canEdit flag. The class stores these values but
 * enforces no relation between them.
 */
package com.garbenia.booking.model.additional;

public class CanBuyServiceDetail {

	private String imagedetailkey; // 显示内容
	private String desc; // 显示内容
	private String price; // 价格
	/**
	 * Kept as a string while selectedAmount and alreadyBuyAmount are ints, so comparing a
	 * selection against this limit needs parsing first. No code here makes that comparison.
	 */
	private String maxamount; // 最多购买的“个数”
	private String name; // 标题
	private String imagekey;
	private String code; // 货号
	
	/**
	 * Defaults to false, and the two int counts default to 0, so a new instance reads as
	 * unselected with both counts at zero.
	 */
	private boolean isSelected;
	private int selectedAmount;
	
	private int alreadyBuyAmount;
	
	/**
	 * The only field with an explicit default: it stays true until setCanEdit(false) is called.
	 */
	private boolean canEdit = true;

	public int getAlreadyBuyAmount() {
		return alreadyBuyAmount;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getImagedetailkey() {
		return imagedetailkey;
	}

	public String getImagekey() {
		return imagekey;
	}

	public String getMaxamount() {
		return maxamount;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public int getSelectedAmount() {
		return selectedAmount;
	}

	public boolean isCanEdit() {
		return canEdit;
	}


	/**
	 * The field isSelected gives the bean accessor pair isSelected/setSelected, so the bean
	 * property name is selected, not isSelected.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setAlreadyBuyAmount(int alreadyBuyAmount) {
		this.alreadyBuyAmount = alreadyBuyAmount;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setImagedetailkey(String imagedetailkey) {
		this.imagedetailkey = imagedetailkey;
	}

	public void setImagekey(String imagekey) {
		this.imagekey = imagekey;
	}

	public void setMaxamount(String maxamount) {
		this.maxamount = maxamount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setSelectedAmount(int selectedAmount) {
		this.selectedAmount = selectedAmount;
	}

	@Override
	public String toString() {
		return "CanBuyServiceDetail [imagedetailkey=" + imagedetailkey
				+ ", desc=" + desc + ", price=" + price + ", maxamount="
				+ maxamount + ", name=" + name + ", imagekey=" + imagekey
				+ ", code=" + code + ", isSelected=" + isSelected
				+ ", selectedAmount=" + selectedAmount + ", alreadyBuyAmount="
				+ alreadyBuyAmount + ", canEdit=" + canEdit + "]";
	}

}
