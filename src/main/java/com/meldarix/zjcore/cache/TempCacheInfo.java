/*
 * Holds a cached value with its key, creation time and expiry time in epoch milliseconds, where an
 * expiry of -1 means it never expires. TempCache reads the expiry through getBolishTime when an
 * entry is fetched, and equals and hashCode both work from the same four fields.
 */
package com.meldarix.zjcore.cache;

import java.util.Date;

/**
 * 临时存储对象信息,包括创建时间，生存时间和value
 * */
public class TempCacheInfo {
	// 键值
	private String		key;
	// 存储对象
	private Object		value;
	// 创建时间
	private Long		createTime;
	// 失效时间，-1表示永不失效
	private Long		bolishTime;


	public TempCacheInfo(String key, Object value, long createTime,
			long bolishTime) {
		this.key = key;
		this.value = value;
		this.createTime = createTime;
		this.bolishTime = bolishTime;
	}
	
	public TempCacheInfo(String key, Object value, long validMillisecond) {
		this.key = key;
		this.value = value;
		this.createTime = System.currentTimeMillis();
		// Expiry is creation time plus lifetime: created at 10000 with a lifetime of 5000 gives
		// 15000. A lifetime of -1 is replaced below by the -1 sentinel instead of becoming
		// creation time minus one.
		this.bolishTime = this.createTime + validMillisecond;
		if(validMillisecond == -1){
			this.bolishTime = -1L;
		}
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getBolishTime() {
		return bolishTime;
	}

	public void setBolishTime(Long bolishTime) {
		this.bolishTime = bolishTime;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof TempCacheInfo)) {
			return false;
		} else {
			TempCacheInfo tci = (TempCacheInfo) o;
			// The same instance returns true at once; otherwise every field is compared with
			// equals.
			if (tci.hashCode() == this.hashCode() && tci == this) {
				return true;
			} else {
				// 检查映射对象
				if (!tci.bolishTime.equals(this.bolishTime)
						|| !tci.createTime.equals(this.createTime)
						|| !tci.key.equals(this.key) || !tci.value.equals(this.value)) {
					return false;
				} else {
					return true;
				}
			}
		}

	}

	@Override
	public int hashCode() {
		// Weighted sum key + 13*value + 3*createTime + 2*bolishTime, where int overflow simply
		// wraps. Objects that equals accepts get the same code, since both methods use the same
		// four fields.
		int v_code = 0;
		v_code += key.hashCode();
		v_code += value.hashCode() * 13;
		v_code += createTime.hashCode() * 3;
		v_code += bolishTime.hashCode() * 2;
		return v_code;
	}

	@Override
	public String toString() {
		return "key=" + key + ",createTime=" + new Date(createTime) + ",bolishTime="
				+ new Date(bolishTime) ;
	}
}
