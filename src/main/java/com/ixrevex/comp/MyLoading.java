package com.ixrevex.comp;

import com.ipaynow.plugin.view.IpaynowLoading;

/**
 * The waiting indicator handed to the ipaynow plugin: it wraps the plugin's own default loading
 * (IpaynowPlugin.getDefaultLoading()) and closes it when the payment ends.
 */
public class MyLoading implements IpaynowLoading {
	private IpaynowLoading loading;

	public MyLoading(IpaynowLoading loading) {
		this.loading = loading;
	}

	@Override
	public void dismiss() {
		// With a null wrapped loading, dismiss does nothing.
		if (loading != null) {
			loading.dismiss();
		}
	}
}
