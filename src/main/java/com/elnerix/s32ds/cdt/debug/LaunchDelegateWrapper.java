/*
 * Passes each ILaunchDelegate query straight to the wrapped delegate, except getDelegate, which
 * hands back a LaunchConfigurationDelegate2Wrapper around the configuration delegate when it
 * implements ILaunchConfigurationDelegate2.
 */
package com.elnerix.s32ds.cdt.debug;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;

public class LaunchDelegateWrapper implements ILaunchDelegate {

	  private final ILaunchDelegate delegate;
	
	  /**
	   * Cache for getDelegate; stays null until the first call fetches a configuration delegate.
	   */
	  private ILaunchConfigurationDelegate configDelegate = null;
		
	  public LaunchDelegateWrapper(ILaunchDelegate delegate) {
	    this.delegate = delegate;
	  }
	
	  @Override
	  public String getId() {
	    return delegate.getId();
	  }
	
	  @Override
	  public String getName() {
	    return delegate.getName();
	  }
	
	  @Override
	  public String getDescription() {
	    return  delegate.getDescription();
	  }
	
	  @Override
	  public String getContributorName() {
	    return delegate.getContributorName();
	  }
	
	  @Override
	  public ILaunchConfigurationDelegate getDelegate() throws CoreException {
	    // Later calls reuse the cached object, so one wrapper is built per instance; if the
	    // wrapped delegate returns null, the next call tries again.
	    if (configDelegate == null) {
	    	configDelegate = delegate.getDelegate();
	    	// Delegates that lack the ILaunchConfigurationDelegate2 interface are returned
	    	// unwrapped, because the wrapper's constructor only takes that type.
	    	if (configDelegate instanceof ILaunchConfigurationDelegate2) {
	    		configDelegate = new LaunchConfigurationDelegate2Wrapper( (ILaunchConfigurationDelegate2) configDelegate);
	    	}
	    }
	    return configDelegate;
	  }
	
	  @Override
	  public List<Set<String>> getModes() {
	    return delegate.getModes();
	  }
	
	  @Override
	  public String getPluginIdentifier() {
	    return delegate.getPluginIdentifier();
	  }
	
	  @Override
	  public String getPerspectiveId(Set<String> modes) {
	    return delegate.getPerspectiveId(modes);
	  }
}
