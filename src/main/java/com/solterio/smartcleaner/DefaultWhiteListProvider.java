/*
 * Supplies a built-in white list that is built on the first call and returned as the same list
 * afterwards. It holds "//" comment lines plus "*" prefix patterns for platform, own-product and
 * vendor packages.
 */
package com.solterio.smartcleaner;

import java.util.ArrayList;

public class DefaultWhiteListProvider implements IWhiteListProvider {

	private ArrayList<String> s_DefaultWhiteList = null;

	@Override
	public ArrayList<String> GetWhiteList() {
		// The list is built once per instance, so a caller that modifies the returned list changes
		// it for later calls too.
		if (s_DefaultWhiteList == null) {
			// 创建白名单
			s_DefaultWhiteList = new ArrayList<String>();

			// Android核心进程
			s_DefaultWhiteList.add("// *ANDROID CORE PROCESS*");
			s_DefaultWhiteList.add("com.android.*");
			// With no dot before the "*", this entry matches any target starting with "android",
			// such as a label lowercased to "android system".
			s_DefaultWhiteList.add("android*");

			// 本公司产品进程
			s_DefaultWhiteList.add("// *OWN PRODUCTS PROCESS (Such as this APP)*");
			s_DefaultWhiteList.add("com.solterio.*");

			// 厂商定制进程
			s_DefaultWhiteList.add("// *MANUFACTURER CUSTOMIZED PROCESS*");
			s_DefaultWhiteList.add("com.htc.*");
			s_DefaultWhiteList.add("com.sec.*");
			s_DefaultWhiteList.add("com.motorola.*");
			s_DefaultWhiteList.add("com.yulong.*");
			s_DefaultWhiteList.add("com.miui.*");
			s_DefaultWhiteList.add("miui.*");
			s_DefaultWhiteList.add("com.huawei.*");
			s_DefaultWhiteList.add("com.zte.*");
			s_DefaultWhiteList.add("com.meizu.*");

			// 其它进程

			s_DefaultWhiteList.add("// *OTHER PROCESS*");
		}
		return s_DefaultWhiteList;
	}

}
