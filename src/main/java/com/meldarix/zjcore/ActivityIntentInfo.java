/*
 * Carries one page-jump request: the source context, a target name, a fallback target class, an
 * optional Bundle of extras and a description. SystemHandler receives it as the obj of a
 * SYS_INTENT message. It resolves the name through its manifest-built map and falls back to the
 * class. Equality and hashing take all five fields into account.
 */
package com.meldarix.zjcore;

import android.content.Context;
import android.os.Bundle;

/**
 * Activity页面跳转信息
 */
public class ActivityIntentInfo {
	private Context fromContext;
	private String toName;
	private Class<?> toClass;
	private Bundle toBundle;
	private String description;

	public ActivityIntentInfo(Context from, String name, Class<?> cls, Bundle bundle, String desc) {
		this.fromContext = from;
		this.toBundle = bundle;
		this.toClass = cls;
		this.toName = name;
		this.description = desc;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Context getFromContext() {
		return fromContext;
	}

	public void setFromContext(Context fromContext) {
		this.fromContext = fromContext;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public Class<?> getToClass() {
		return toClass;
	}

	public void setToClass(Class<?> toClass) {
		this.toClass = toClass;
	}

	public Bundle getToBundle() {
		return toBundle;
	}

	public void setToBundle(Bundle toBundle) {
		this.toBundle = toBundle;
	}

	@Override
	public boolean equals(Object o) {
		// Two infos count as equal whenever their hash codes match, so different infos whose sums
		// collide also compare equal.
		if (o != null && o instanceof ActivityIntentInfo && o.hashCode() == hashCode()) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Starts at 2014 and adds each non-null field's hash times a weight, with int overflow
		// wrapping. Example: only toName "a" set gives 2014 + 97*21 = 4051. Context and Bundle
		// keep Object's identity hash, so two separate Bundle objects give different codes.
		int v_code = 2014;

		if (fromContext != null) {
			v_code += (fromContext.hashCode() * 11);
		}

		if (toName != null) {
			v_code += (toName.hashCode() * 21);
		}

		if (toClass != null) {
			v_code += (toClass.hashCode() * 31);
		}

		if (toBundle != null) {
			v_code += (toBundle.hashCode() * 31);
		}

		if (description != null) {
			v_code += (description.hashCode() * 31);
		}

		return v_code;
	}

	@Override
	public String toString() {
		// Joins each non-null field with a trailing comma; all fields null gives an empty string,
		// and the context shows only its class name.
		String out = "";
		if (fromContext != null) {
			out += "context=" + fromContext.getClass().getName() + ",";
		}

		if (toName != null) {
			out += "toName=" + toName + ",";
		}

		if (toClass != null) {
			out += "toClass=" + toClass.getName() + ",";
		}
		if (toBundle != null) {
			out += "toBundle=" + toBundle + ",";
		}
		if (description != null) {
			out += "description=" + description + ",";
		}

		return out;
	}

}
