/*
 * Keeps the started plug-in instance in a static field so static callers can write error entries
 * to its log under the plug-in id.
 */
package com.elnerix.s32ds.cdt.debug.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator; log writes an error to the plug-in's log.
 */
public class CdtDebugActivator extends Plugin {

	public static final String PLUGIN_ID = "com.elnerix.s32ds.cdt.debug";

	private static CdtDebugActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// log depends on this assignment, so start must have run before any call to log.
		plugin = this;
	}

	public static void log(Throwable e) {
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}
}
