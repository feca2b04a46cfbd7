package com.elnerix.s32ds.cdt.debug.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Asks on the UI thread whether the earlier session of the configuration given as source should end.
 * The answer is the pressed button's index: 1 ends the earlier session and starts the new one; closing
 * the dialog gives -1.
 */
public class DebugSessionStatusHandler implements IStatusHandler {

	@Override
	public Object handleStatus(IStatus status, final Object source) {
		final int[] choice = { -1 };
		Display.getDefault().syncExec(new Runnable() {
			@Override public void run() {
				choice[0] = new MessageDialog(null, "Debug Session", null, "A debug session of '"
						+ ((ILaunchConfiguration) source).getName() + "' is still running. Which session would you like to continue with?",
						MessageDialog.QUESTION, new String[] { "Keep the earlier session", "End it and start the new one" }, 0).open();
			}
		});
		return choice[0];
	}
}
