/*
 * Checks that Startup.earlyStartup replaces the run-mode delegates with LaunchDelegateWrapper only
 * for launch configuration types whose ids are listed in the protectedLaunchConfigurationTypes
 * system property, and that a type failing along the way is logged while the rest are still
 * processed. The launch manager and the activator's static log are mocked; guarded and plain are
 * real LaunchConfigurationType objects whose delegates the test reads back afterwards.
 */
package com.elnerix.s32ds.cdt.debug.ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.elnerix.s32ds.cdt.debug.LaunchDelegateWrapper;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.internal.core.LaunchConfigurationType;
import org.eclipse.debug.internal.core.LaunchDelegate;
import org.eclipse.debug.internal.core.LaunchManager;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class StartupTest {

	static final Set<String> RUN = Set.of("run");

	@Test
	void wrapsTheDelegatesOfProtectedTypesOnlyAndLogsATypeThatFails() throws Exception {
		// Listing broken before guarded shows that a failure on one type does not stop the next
		// one.
		System.setProperty("protectedLaunchConfigurationTypes", "broken,guarded");
		// Deep stubs keep calls on the plug-in that are not stubbed here from returning null.
		DebugPlugin plugin = mock(DebugPlugin.class, RETURNS_DEEP_STUBS);
		try (MockedStatic<DebugPlugin> debug = mockStatic(DebugPlugin.class);
				MockedStatic<CdtDebugActivator> activator = mockStatic(CdtDebugActivator.class)) {
			debug.when(DebugPlugin::getDefault).thenReturn(plugin);
			LaunchManager manager = mock(LaunchManager.class);
			when(plugin.getLaunchManager()).thenReturn(manager);
			LaunchDelegate delegate = mock(LaunchDelegate.class);
			when(delegate.getModes()).thenReturn(List.of(RUN));
			when(manager.getLaunchDelegates(any())).thenReturn(new LaunchDelegate[] { delegate });
			ILaunchConfigurationType broken = mock(ILaunchConfigurationType.class);
			when(broken.getIdentifier()).thenReturn("broken");
			// broken is a bare mock with nothing but its id stubbed; startup is expected to log a
			// NullPointerException for it.
			ILaunchConfigurationType guarded = type("guarded"), plain = type("plain");
			when(manager.getLaunchConfigurationTypes()).thenReturn(new ILaunchConfigurationType[] { broken, guarded, plain });
			// Only guarded and plain can be looked up by id; a lookup of broken returns the mock
			// default, null.
			when(manager.getLaunchConfigurationType("guarded")).thenReturn(guarded);
			when(manager.getLaunchConfigurationType("plain")).thenReturn(plain);

			new Startup().earlyStartup();

			activator.verify(() -> CdtDebugActivator.log(any(NullPointerException.class)));
			assertInstanceOf(LaunchDelegateWrapper.class, guarded.getDelegates(RUN)[0]);
			assertSame(delegate, plain.getDelegates(RUN)[0]);
		}
	}

	static ILaunchConfigurationType type(String id) throws Exception {
		IConfigurationElement element = mock(IConfigurationElement.class);
		when(element.getAttribute("id")).thenReturn(id);
		// This constructor is not public, so reflection opens it; the element needs nothing but an
		// id.
		Constructor<LaunchConfigurationType> constructor = LaunchConfigurationType.class.getDeclaredConstructor(IConfigurationElement.class);
		constructor.setAccessible(true);
		return constructor.newInstance(element);
	}
}
