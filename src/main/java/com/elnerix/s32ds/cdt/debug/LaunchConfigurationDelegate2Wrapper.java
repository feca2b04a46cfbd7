package com.elnerix.s32ds.cdt.debug;

import com.nxp.s32ds.ext.rcp.statushandlers.RcpStatusHandlers;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;

/**
 * Passes every call through to the wrapped delegate unchanged; only preLaunchCheck adds behaviour.
 */
public class LaunchConfigurationDelegate2Wrapper implements ILaunchConfigurationDelegate2 {

	
	  private final ILaunchConfigurationDelegate2 delegate;
	
	  public LaunchConfigurationDelegate2Wrapper(ILaunchConfigurationDelegate2 delegate) {
	    this.delegate = delegate;
	  }
	
	  @Override
	  public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch,
	      IProgressMonitor monitor) throws CoreException {
		delegate.launch(configuration, mode, launch, monitor);
	  }
	
	  @Override
	  public ILaunch getLaunch(ILaunchConfiguration configuration, String mode)
	      throws CoreException {
		return delegate.getLaunch(configuration, mode);
	  }
	
	  @Override
	  public boolean buildForLaunch(ILaunchConfiguration configuration, String mode,
	      IProgressMonitor monitor) throws CoreException {
		return delegate.buildForLaunch(configuration, mode, monitor);
	  }
	
	  @Override
	  public boolean finalLaunchCheck(ILaunchConfiguration configuration, String mode,
	      IProgressMonitor monitor) throws CoreException {
		return delegate.finalLaunchCheck(configuration, mode, monitor);
	  }

	private static final int USE_NEW_SESSION = 1;
	private static final String DEBUG_SESSION_STATUS_HANDLER_ID = "com.elnerix.s32ds.cdt.debug.debugSessionStatusHandler";	
		  
		
	@Override
	public boolean preLaunchCheck(final ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
			throws CoreException {
	    // The wrapped delegate's check runs first; if it vetoes, the user is never asked about
	    // existing sessions.
	    if (!delegate.preLaunchCheck(configuration, mode, monitor)) {
	    	return false;
	    }
	    // Only launches of this same configuration that still have at least one process count as
	    // existing sessions.
	    Collection<ILaunch> launches = new ArrayList<ILaunch>() {{
	      for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
	        if (launch != null && launch.getLaunchConfiguration() != null
	            && launch.getLaunchConfiguration().equals(configuration)) {
	          if (launch.getProcesses().length <= 0) {
	            continue;
	          }
	          add(launch);
	        }
	      }
	    }};
	    // No existing session for this configuration: proceed without prompting.
	    if (launches.isEmpty()) {
	      return true;
	    }
	    
	    IStatus status = new Status(IStatus.OK, "dummy value", "");
		// User question saying there is existing debug session saying clean up
		// or run in parallel
		int userChoice = (Integer) RcpStatusHandlers.handleStatus(DEBUG_SESSION_STATUS_HANDLER_ID,status,configuration);
		// Any answer other than USE_NEW_SESSION (1) makes this method return false, so this launch
		// does not go ahead and the existing sessions keep running.
		boolean newSession = userChoice == USE_NEW_SESSION;
		if (newSession) {
			// Clean up opened debug sessions if run in parallel is not desired
			for (ILaunch l : launches) {
				l.terminate();
				// Waits for each old launch to report termination, polling every 100 ms, so the
				// new session only starts once the old ones are gone; cancelling or interrupting
				// the launch stops the wait and the new session does not start.
				while (!l.isTerminated()) {
					if (monitor != null && monitor.isCanceled()) {
						return false;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return false;
					}
				}
			}
		}
	    
		return newSession;
	}
	  

}
