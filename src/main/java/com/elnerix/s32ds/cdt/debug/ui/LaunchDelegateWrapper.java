/*
 * Forwards every ILaunchDelegate call to the wrapped delegate, except that getDelegate substitutes
 * a LaunchConfigurationDelegate2Wrapper for any ILaunchConfigurationDelegate2, so launches made
 * through it get the running-session prompt.
 */
package com.elnerix.s32ds.cdt.debug.ui;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;

public class LaunchDelegateWrapper implements ILaunchDelegate {
	
	// Member variable(s)
	private final ILaunchDelegate delegate;
	/**
	 * Cached result of getDelegate; stays null until a call obtains a non-null delegate.
	 */
	private ILaunchConfigurationDelegate configDelegate = null;
	
	public LaunchDelegateWrapper(final ILaunchDelegate delegate) {
		this.delegate = delegate;
	}
	@Override public String getId  () { return delegate.getId  (); }
	@Override public String getName() { return delegate.getName(); }
	@Override public String getDescription() { return delegate.getDescription(); }
	@Override public String getContributorName() { return delegate.getContributorName(); }
	@Override
	public ILaunchConfigurationDelegate getDelegate() throws CoreException {
		// The wrapped delegate is fetched and wrapped once, and later calls return that same
		// wrapper instance; a null result is fetched again on the next call.
		if(configDelegate == null) {
			configDelegate = delegate.getDelegate();
			if(configDelegate instanceof ILaunchConfigurationDelegate2) {
				configDelegate = new LaunchConfigurationDelegate2Wrapper((ILaunchConfigurationDelegate2)configDelegate);
			}
		}
		return configDelegate;
	}
	@Override public List<Set<String>> getModes() { return delegate.getModes(); }
	@Override public String getPluginIdentifier  () { return delegate.getPluginIdentifier(); }
	@Override public String getPerspectiveId(Set<String> modes) { return delegate.getPerspectiveId(modes); }
}
