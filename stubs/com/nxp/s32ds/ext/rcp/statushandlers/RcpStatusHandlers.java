package com.nxp.s32ds.ext.rcp.statushandlers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.IStatusHandler;

/**
 * Stand-in for the vendor's RcpStatusHandlers, which can't be had: hands the status and its data to the
 * handler registered under the id on org.eclipse.debug.core.statusHandlers and returns its answer.
 */
public class RcpStatusHandlers {

	public static Object handleStatus(String id, IStatus status, Object data) throws CoreException {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.debug.core.statusHandlers")) {
			if (id.equals(element.getAttribute("id"))) {
				return ((IStatusHandler) element.createExecutableExtension("class")).handleStatus(status, data);
			}
		}
		return null;
	}
}
