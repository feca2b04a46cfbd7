/*
 * Wraps a launch configuration delegate so that the user is warned before launching when a session
 * for the same configuration is still running. Every delegate method is forwarded unchanged except
 * preLaunchCheck. That method first defers to the wrapped delegate, then gathers live launches of
 * the same configuration from the debug launch manager. If any exist, it asks through the Action
 * enum which sessions to keep, and the chosen Action decides whether the old launches are
 * terminated and whether the new launch goes ahead.
 */
package com.elnerix.s32ds.cdt.debug.ui;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class LaunchConfigurationDelegate2Wrapper implements ILaunchConfigurationDelegate2 {
	
	// Member variable(s)
	private final ILaunchConfigurationDelegate2 delegate;
	
	public LaunchConfigurationDelegate2Wrapper(final ILaunchConfigurationDelegate2 delegate) {
		this.delegate = delegate;
	}
	@Override
	public void launch(final ILaunchConfiguration configuration, final String mode, final ILaunch launch, final IProgressMonitor monitor) throws CoreException {
		delegate.launch(configuration, mode, launch, monitor);
	}
	@Override
	public ILaunch getLaunch(final ILaunchConfiguration configuration, final String mode) throws CoreException {
		return delegate.getLaunch(configuration, mode);
	}
	@Override
	public boolean buildForLaunch(final ILaunchConfiguration configuration, final String mode, final IProgressMonitor monitor) throws CoreException {
		return delegate.buildForLaunch(configuration, mode, monitor);
	}
	@Override
	public boolean finalLaunchCheck(final ILaunchConfiguration configuration, final String mode, final IProgressMonitor monitor) throws CoreException {
		return delegate.finalLaunchCheck(configuration, mode, monitor);
	}
	@Override
	public boolean preLaunchCheck(final ILaunchConfiguration configuration, final String mode, final IProgressMonitor monitor) throws CoreException {
		// A false from the wrapped check vetoes the launch before any prompt is shown.
		if(delegate.preLaunchCheck(configuration, mode, monitor)) {
			final Collection<ILaunch> launches = new ArrayList<ILaunch>() {{
					for(ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
						// Launches with no processes are skipped, so they never trigger the
						// prompt.
						if(launch != null
							&& launch.getLaunchConfiguration() != null
							&& launch.getLaunchConfiguration().equals(configuration)
							&& launch.getProcesses().length > 0) { add(launch); }
					}
			}};
			if(launches.isEmpty()) { return true; }
			final Action action = Action.ask();
			if(action.killOld) {
				for(ILaunch launch : launches) { launch.terminate(); }
			}
			// With NONE both flags are true, so old launches are terminated and the new one is
			// vetoed; with OLD nothing is terminated and the new one is still vetoed.
			return !action.killNew;
		}
		return false;
	}
	
	// Nested type(s)
	enum Action {
		OLD ("Old", false, true) // Keep the old launch; do not launch a new instance
		,NEW ("New", true, false) // Kill the old launch; launch the new instance
		,NONE ("None", true, true) // Kill the old launch; do not launch a new instance
		;
		public static final Action defaultAction = OLD;
		public final String label;
		public final boolean killOld;
		public final boolean killNew;
		private Action(final String label, final boolean killOld, final boolean killNew) {
			this.label = label;
			this.killOld = killOld;
			this.killNew = killNew;
		}
		/**
		 * Labels come out in declaration order, so a button index in the dialog equals the ordinal
		 * of the matching Action.
		 */
		static String[] labels() {
			return new ArrayList<String>() {{
				for(Action action : values()) { add(action.label); }
			}}.toArray(new String[values().length]);
		}
		public static Action ask() {
			return new ArrayList<Action>() {{
				// syncExec blocks the calling thread until the dialog on the UI thread closes, so
				// the list holds exactly one Action by the time next() reads it.
				Display.getDefault().syncExec(new Runnable() {
					@Override public void run() {
						final int result = new MessageDialog(null, "Warning", null, "Another debug session already exists for this configuration. Which session would you like to continue with?", MessageDialog.WARNING, Action.labels(), defaultAction.ordinal()).open();
						// open() returns -1 when the dialog is dismissed without pressing a
						// button, which falls back to OLD.
						add(values()[result==-1 ? defaultAction.ordinal() : result]);
					}
				});
			}}.iterator().next();
		}
	}
}
