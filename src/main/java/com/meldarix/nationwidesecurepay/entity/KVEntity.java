/*
 * Maps one row of a local key/value table, with the key marked as the row's Id field. The
 * no-argument constructor lets the persistence layer build instances, and only the value has a
 * getter.
 */
package com.meldarix.nationwidesecurepay.entity;

import com.meldarix.zjcore.db.annotation.Entity;
import com.meldarix.zjcore.db.annotation.Id;

/**
 * 本地键值表的一行
 */
@Entity(tableName = "KVEntity")
public class KVEntity {
	@Id(auoIncreateMent = false)
	private String key;
	private String value;

	public KVEntity() {
	}

	public KVEntity(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
