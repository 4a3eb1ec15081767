/*
 * Holds one address-book contact as an immutable name and phone number pair.
 */
package com.meldarix.nationwidesecurepay.entity;

/**
 * 通讯录联系人：姓名和手机号
 */
public class ContactItem {
	private String name;
	private String phone;

	public ContactItem(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
