/*
 * Callbacks provided by the screen hosting VowTab; VowTab calls vowforge$rebuild on it to rebuild
 * widgets.
 */
package com.drabetro.vowforge.client;

import java.util.List;

public interface VowTabHost {
	void vowforge$rebuild();

	void vowforge$selectVowTab();

	boolean vowforge$isVowTabActive();

	List<String> vowforge$visibleTabs();

	boolean vowforge$selectTabNamed(String titleKey);

	void vowforge$ensureLast();

	int vowforge$moved();
}
