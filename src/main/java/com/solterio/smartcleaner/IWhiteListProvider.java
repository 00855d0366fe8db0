package com.solterio.smartcleaner;

import java.util.ArrayList;

/**
 * Gives the white list entries, lowercased, that spare a package or label from cleaning.
 */
public interface IWhiteListProvider {
	ArrayList<String> GetWhiteList();
}
