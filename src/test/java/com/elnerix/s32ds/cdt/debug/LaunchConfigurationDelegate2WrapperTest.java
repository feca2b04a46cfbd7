/*
 * Tests, with Mockito, how the wrapper around an ILaunchConfigurationDelegate2 gates a new launch
 * while a launch of the same configuration that has processes is still listed by the launch
 * manager. DebugPlugin.getDefault and RcpStatusHandlers.handleStatus are mocked statically in
 * setUp and released in tearDown, so the manager reports one earlier launch and each test sets the
 * question's answer through answer. The wrapped delegate's preLaunchCheck passes by default; tests
 * that need a veto or other launches override these stubs before calling check or wrapper.
 */
package com.elnerix.s32ds.cdt.debug;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.*;

import com.nxp.s32ds.ext.rcp.statushandlers.RcpStatusHandlers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.debug.core.model.IProcess;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class LaunchConfigurationDelegate2WrapperTest {

	final ILaunchConfiguration configuration = mock(ILaunchConfiguration.class);
	final ILaunchConfigurationDelegate2 delegate = mock(ILaunchConfigurationDelegate2.class);
	final ILaunchManager manager = mock(ILaunchManager.class);
	/**
	 * A launch of the tested configuration with one process, the kind of launch that makes the
	 * wrapper ask.
	 */
	final ILaunch earlier = launch(configuration, 1);
	/**
	 * Opened in setUp and closed in tearDown; a static mock left open would carry over into the
	 * next test on this thread.
	 */
	MockedStatic<DebugPlugin> debug;
	MockedStatic<RcpStatusHandlers> handlers;

	@BeforeEach
	void setUp() throws CoreException {
		DebugPlugin plugin = mock(DebugPlugin.class);
		when(plugin.getLaunchManager()).thenReturn(manager);
		debug = mockStatic(DebugPlugin.class);
		debug.when(DebugPlugin::getDefault).thenReturn(plugin);
		handlers = mockStatic(RcpStatusHandlers.class);
		when(delegate.preLaunchCheck(any(), any(), any())).thenReturn(true);
		when(manager.getLaunches()).thenReturn(new ILaunch[] { earlier });
	}

	@AfterEach
	void tearDown() {
		debug.close();
		handlers.close();
	}

	@Test
	void answerOneEndsTheEarlierLaunchAndTheNewOneRuns() throws Exception {
		answer(1);
		// The first poll reports it running and the second reports it ended, so the wait is
		// expected to poll exactly twice.
		when(earlier.isTerminated()).thenReturn(false, true);
		ILaunchConfigurationDelegate2 wrapper = wrapper();
		assertTrue(wrapper.preLaunchCheck(configuration, "run", null));
		verify(earlier).terminate();
		verify(earlier, times(2)).isTerminated();
		ILaunch launch = mock(ILaunch.class);
		wrapper.launch(configuration, "run", launch, null);
		verify(delegate).launch(configuration, "run", launch, null);
	}

	@Test
	void cancellingOrInterruptingTheWaitCancelsTheNewLaunch() throws Exception {
		answer(1);
		// Enough running polls that the wait is still going when the cancelled monitor, and later
		// the interrupt, is seen.
		when(earlier.isTerminated()).thenReturn(false, false, true);
		IProgressMonitor cancelled = mock(IProgressMonitor.class);
		when(cancelled.isCanceled()).thenReturn(true);
		assertFalse(wrapper().preLaunchCheck(configuration, "run", cancelled));
		// The interrupt flag is set before the check; the wrapper must give up and leave the flag
		// set, which Thread.interrupted both verifies and clears for later tests.
		Thread.currentThread().interrupt();
		assertFalse(check());
		assertTrue(Thread.interrupted());
	}

	@Test
	void anyOtherAnswerCancelsTheNewLaunchAndKeepsTheEarlierOne() throws Exception {
		answer(0);
		assertFalse(check());
		verify(earlier, never()).terminate();
	}

	@Test
	void theWrappedDelegatesVetoStandsWithoutAsking() throws Exception {
		when(delegate.preLaunchCheck(any(), any(), any())).thenReturn(false);
		assertFalse(check());
		handlers.verifyNoInteractions();
	}

	@Test
	void launchesWithoutAProcessOrOfAnotherConfigurationDoNotAsk() throws Exception {
		// A null entry, a launch without a configuration, one without processes and one of another
		// configuration: none of these may lead to a question.
		ILaunch[] launches = { null, launch(null, 1), launch(configuration, 0), launch(mock(ILaunchConfiguration.class), 1) };
		when(manager.getLaunches()).thenReturn(launches);
		assertTrue(check());
		handlers.verifyNoInteractions();
	}

	@Test
	void getDelegateWrapsADelegate2OnceAndReturnsOthersUnchanged() throws Exception {
		LaunchDelegateWrapper wrapper = new LaunchDelegateWrapper(launchDelegate(delegate));
		assertInstanceOf(LaunchConfigurationDelegate2Wrapper.class, wrapper.getDelegate());
		// Repeated calls return the same instance, so the delegate is wrapped only once.
		assertSame(wrapper.getDelegate(), wrapper.getDelegate());
		ILaunchConfigurationDelegate plain = mock(ILaunchConfigurationDelegate.class);
		assertSame(plain, new LaunchDelegateWrapper(launchDelegate(plain)).getDelegate());
	}

	void answer(int choice) {
		// Only a call with this handler id and the configuration as data gets the answer; any
		// other call returns the static mock's default, null.
		handlers.when(() -> RcpStatusHandlers.handleStatus(eq("com.elnerix.s32ds.cdt.debug.debugSessionStatusHandler"), any(),
				eq(configuration))).thenReturn(choice);
	}

	boolean check() throws CoreException {
		return wrapper().preLaunchCheck(configuration, "run", null);
	}

	ILaunchConfigurationDelegate2 wrapper() throws CoreException {
		return (ILaunchConfigurationDelegate2) new LaunchDelegateWrapper(launchDelegate(delegate)).getDelegate();
	}

	static ILaunchDelegate launchDelegate(ILaunchConfigurationDelegate configDelegate) throws CoreException {
		ILaunchDelegate launchDelegate = mock(ILaunchDelegate.class);
		when(launchDelegate.getDelegate()).thenReturn(configDelegate);
		return launchDelegate;
	}

	static ILaunch launch(ILaunchConfiguration configuration, int processes) {
		ILaunch launch = mock(ILaunch.class);
		when(launch.getLaunchConfiguration()).thenReturn(configuration);
		// The array holds null entries; the process count is what each caller varies.
		when(launch.getProcesses()).thenReturn(new IProcess[processes]);
		return launch;
	}
}
