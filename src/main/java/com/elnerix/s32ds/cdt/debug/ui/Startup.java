/*
 * At workbench start, visits each launch configuration type and, for those LaunchCore reports as
 * protected, swaps the launch delegates in the type's fDelegates map for LaunchDelegateWrapper
 * instances. It reads that field by reflection and replaces each map value in place, so the launch
 * manager's own type object then hands out the wrappers. Any failure for one type is logged and
 * the loop goes on with the next type.
 */
package com.elnerix.s32ds.cdt.debug.ui;

import com.elnerix.s32ds.cdt.debug.LaunchDelegateWrapper;
import com.nxp.s32ds.ext.ide.launch.core.LaunchCore;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

	/**
	 * Executed at workbench start up and it looks for protected launch configuration types and wraps
	 * their launch delegates to enable run parallel in case of existing debug session
	 * {@link org.eclipse.ui.IStartup#earlyStartup()}
	 */
	@Override
	public void earlyStartup() {

		DebugPlugin plugin = DebugPlugin.getDefault();

		ILaunchManager manager = plugin.getLaunchManager();
		for (ILaunchConfigurationType config : manager.getLaunchConfigurationTypes()) {
			wrapLaunchConfigDelegate(config.getIdentifier());
		}
	}

	private void wrapLaunchConfigDelegate(String typeId) {
		try {
			if (LaunchCore.isLaunchConfigurationProtected(typeId)) {
				ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager()
						.getLaunchConfigurationType(typeId);
				// Each key is a set of launch modes and each value is the delegates registered for
				// that mode combination.
				Map<Set<String>, Set<ILaunchDelegate>> delegates = get(type, "fDelegates");
				for (Map.Entry<Set<String>, Set<ILaunchDelegate>> entry : delegates.entrySet()) {
					// setValue during entrySet iteration only swaps values, not keys, so the
					// iteration stays valid; running this twice would wrap the wrappers again.
					entry.setValue(new HashSet<ILaunchDelegate>() {	{
						for (ILaunchDelegate delegate: entry.getValue()) {
						      this.add(new LaunchDelegateWrapper(delegate));
						    }
					}});
				}
			}
		} catch (Throwable e) {
			// Catches Throwable so a missing field or refused access for one type does not stop
			// earlyStartup; entries already replaced stay replaced.
			CdtDebugActivator.log(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name, String... nextNames) throws NoSuchFieldException, SecurityException,
			IllegalArgumentException, IllegalAccessException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// Follows a chain of field names, reading each from the previous value: get(o, "a", "b")
		// returns o.a.b; only fields declared on the exact runtime class are found.
		return nextNames.length == 0 ? (T) f.get(o) : get(f.get(o), nextNames[0], Arrays.copyOfRange(nextNames, 1, nextNames.length));
	}

}
